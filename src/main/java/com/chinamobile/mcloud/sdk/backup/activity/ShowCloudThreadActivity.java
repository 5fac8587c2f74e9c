/*
 * Lists the SMS conversation threads stored in the cloud, page by page, and lets the user select
 * them in order to restore them to the phone or delete them from the cloud. A CloudSMSManager
 * bound to mHandler fetches pages and reports each result as a Message. handleMessage updates
 * flags from that Message and usually calls setListView, which either starts a fetch or rebuilds
 * the list through refershData. Selection is kept in step across the adapter's selected rows,
 * selectThreadList, the position-keyed maps of partial picks returned by a detail screen, and the
 * counters mRestoreThreadCount and mRestroeCount; changeRestoreBtn turns those counters into the
 * title and bottom bar. Restoring may first pass through the system default-SMS chooser and then
 * resumes in onActivityResult.
 */
package com.chinamobile.mcloud.sdk.backup.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.adapter.SMSThreadShowAdapter;
import com.chinamobile.mcloud.sdk.backup.bean.VersionControl;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.IBackupLogic;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.manager.CloudSMSManager;
import com.chinamobile.mcloud.sdk.backup.manager.SmsProgressManager;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.PassValueUtil;
import com.chinamobile.mcloud.sdk.backup.util.SMSUtil;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.backup.widget.sms.SmsItem;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.huawei.mcs.base.config.McsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the scroll listener so that scrolling the list drives paging through onScroll and
 * onScrollStateChanged.
 */
public class ShowCloudThreadActivity extends CloudSdkBaseActivity implements AbsListView.OnScrollListener {

  private CloudSdkTitleBar mTitleBar;
  private CloudSMSManager smsManager;
  private ListView lvContainer;
  private LinearLayout tvFootViewLoadmore;
  private TextView tvFooterView;
  private TextView mBtnRestore;
  private TextView mBtnDel;

  private SMSThreadShowAdapter mAdapter;

  /**
   * Recomputed by changeRestoreBtn; refershData reads it after a reload to decide whether
   * select-all must be applied again.
   */
  private boolean isSelectAll = false;
  /**
   * True while a fetch started by setListView is pending; checkBtnStatus returns early and
   * refershData will not show the no-network state.
   */
  private boolean isGettingMessage = false;
  /**
   * Starts true and is cleared by a single message code in handleMessage; onDestroy resets the
   * stored restore time only while it stays true.
   */
  private boolean isClickRestore = true;
  /**
   * Count of thread rows selected as a whole; changeRestoreBtn writes it into the title.
   */
  private int mRestoreThreadCount;
  /**
   * Count of messages selected, including whole threads and partial picks; the delete button needs
   * it above zero.
   */
  private int mRestroeCount;

  /**
   * False means the next setListView call starts a network fetch; handleMessage sets it true so
   * that its trailing setListView refreshes from the manager's list instead.
   */
  private boolean isGetNetSMS;
  private ImageView emptyViewBg;
  private LinearLayout llAddPrompt;
  /**
   * Set true by a successful fetch; refershData uses it to tell an empty cloud from a missing
   * network.
   */
  private boolean isGetNet;
  private LinearLayout llbottomLayout;
  private List<SMSThreads> threadList = new ArrayList<SMSThreads>();
  /**
   * Controls the checkboxes and the select-all title action; setShow rewrites it.
   */
  private boolean showBox = true;
  private boolean showAuto;

  /**
   * Positions that a detail screen returned fully selected; onActivityResult passes this list to
   * adapter.setSelectedList.
   */
  private List<Integer> selectThreadList = new ArrayList<Integer>();
  /**
   * Static, so it is shared by every instance of this activity, and onDestroy sets it to null.
   * Keys are list positions, so an entry only matches its thread while threadList keeps the same
   * order. Only partially selected threads get an entry.
   */
  @SuppressLint("UseSparseArrays")
  private static Map<Integer, List<SMSModel>> selectSMSMap = new HashMap<>();//每个thread对应选中的短信集合
  /**
   * Per position, the selected message indices that a detail screen returned through
   * PassValueUtil.
   */
  @SuppressLint("UseSparseArrays")
  private Map<Integer, List<Integer>> selectSMSListsPos = new HashMap<>();//每个thread对应选中的短信集合

  /**
   * Set in onPause and cleared in onResume. While it is set, setListView skips the refresh,
   * deleteSucc defers clearing the adapter, and setShow skips notifyDataSetChanged.
   */
  private boolean isScreenPuase = false;//屏幕是否熄屏

  /**
   * Set in onResume so that the refershData call there does not apply select-all again;
   * refershData clears it afterwards.
   */
  private boolean isScreenOpen = false;
  private static final String TAG = "ShowCloudThreadActivity";

  /**
   * Request codes for the default-SMS chooser; onActivityResult dispatches on them before it
   * handles detail-screen results.
   */
  private static final int RESTORE_ALL_REQUEST = 1101;
  private static final int RESTORE_SELECT_REQUEST = 1102;

  /**
   * Intent extra and PassValueUtil keys shared with screens that exchange thread and selection
   * data with this one.
   */
  public static final String SMS_OF_THREADID = "cloud_thread_id";
  public static final String SMS_PERSON_NAME = "cloud_person_name";

  public static final String SMS_LIST_SELECTED_POS = "sms_list_selected_pos";
  public static final String SMS_LIST_ALL = "sms_list_all";
  public static final String SMS_LIST_SELECTED = "sms_list_selected";
  public static final String SMS_SELECTED_ALL = "sms_selected_all";

  public static final String SMS_COUNT_THREAD = "sms_count_thread";
  public static final String THREAD_SHOWBOX = "thread_showbox";
  public static final String THREAD_SELECTED_ALL = "thread_selected_all";
  public static final String THREAD_POSITION = "thread_position";

  public static final String SMS_FROM_THREAD = "sms_from_thread";
  public static final String THREAD_ID = "thread_id";//threadId
  public static final String THREAD_HAS_SELECTED = "thread_has_selected";
  public static final String SMS_FROM_THREAD_SELECT_ALL = "sms_from_thread_select_all";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_show_cloud_thread);
    initView();
    initLogic();
    // Writes the signed-in user's token into the shared config under "user_token" once the views
    // and logic exist.
    McsConfig.setString("user_token", CloudSdkAccountManager.getUserInfo().getToken());
  }

  private void initLogic() {
    // The backup logic is used for restore and delete; deleteSMS checks it for null, but the
    // restore paths call it directly.
    mBackupLogic = (IBackupLogic) LogicBuilder.getInstance(this).getLogicByInterfaceClass(
        IBackupLogic.class);
    // Registers mHandler so that messages sent through MessageCenter reach handleMessage;
    // onDestroy removes it.
    MessageCenter.getInstance().addHandler(mHandler);
  }

  private void initView() {
    mTitleBar = (CloudSdkTitleBar) findViewById(R.id.titleBar);
    SystemUtil.translucentStatusBar(this);
    SystemUtil.refreshStatusBarTextColor(this, true);
    SystemUtil.resizeTitleBar(mTitleBar);
    mRestoreThreadCount = 0;
    mRestroeCount = 0;
    isGetNetSMS = false;
    loadingTip = findViewById(R.id.loadingTip);
    // The manager reports its fetch results to mHandler, so every page load comes back through
    // handleMessage.
    smsManager = new CloudSMSManager(this, mHandler, "1", null, false);
    mBtnRestore = (TextView) findViewById(R.id.btn_restore);
    mBtnDel = (TextView) findViewById(R.id.btn_delete);
    checkBtnStatus(false);// 刚进入页面操作按钮需要禁用
    emptyViewBg = (ImageView) findViewById(R.id.img_no_data_bg_prompt);
    llAddPrompt = (LinearLayout) findViewById(R.id.ll_cloud_add_prompt);
    llbottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_button);
    mTitleBar.setTitle(getResources().getString(
        R.string.sms_cloud_sms_title));
    // showBox is still true here, so the bar is left as laid out; changeRestoreBtn shows or hides
    // it later.
    if (!showBox) {
      llbottomLayout.setVisibility(View.GONE);
    }
    // Clicks on both buttons go through the base class's no-double-click path into
    // onClickNoDouble.
    setOnNoDoubleClickListener(R.id.btn_restore, R.id.btn_delete);
    mTitleBar.setBackClickListener(v -> finish());
    // Passing true makes onSelectAll toggle between selecting all rows and selecting none.
    mTitleBar.setRightTextClickListener(v -> {
      onSelectAll(true);
      changeRestoreBtn();
    });
    initListView();
  }

  private void initListView() {
    lvContainer = (ListView) findViewById(R.id.lv_container);
    lvContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row tap toggles the selection only when ShowSMSUtil reports no unfinished operation.
        if (ShowSMSUtil.isOperateSucess()) {
          clickSelectBoxEvent(position);
        }
      }
    });
    tvFootViewLoadmore = createFooterView();
    // The footer is added as non-selectable and starts hidden; onScroll subtracts footer rows so
    // lastVisiableItem counts adapter rows only.
    lvContainer.addFooterView(tvFootViewLoadmore, null, false);
    tvFootViewLoadmore.setVisibility(View.GONE);
    lvContainer.setOnScrollListener(this);
    setTitle(getString(R.string.sms_mms_cloud));
    // The adapter starts without data, and refershData supplies threadList later; only the
    // checkbox callback does anything, the other two are empty.
    mAdapter = new SMSThreadShowAdapter(getApplicationContext(), null,
        new OnClickEvent() {
          @Override
          public void clickThread(int position, SMSThreads smsThreads) {
          }

          @Override
          public void clickCheckBox(int position) {
            clickSelectBoxEvent(position);
          }

          @Override
          public void clickCheckBoxBefore(int position) {
          }

        }, showBox, false);
    lvContainer.setAdapter(mAdapter);
    setListView();
  }

  private void setListView() {
    // The first call, and any call after deleteSucc or checkBtnStatus(true) resets isGetNetSMS,
    // fetches page "1" and shows the loading tip. Later calls hide the tip and rebuild the list
    // from the manager's data, unless the screen is paused.
    if (isGetNetSMS == false && !isFinishing()) {
      smsManager.getNetSMS("1");
      isGettingMessage = true;
      showLoadingTip(true);
    } else {
      showLoadingTip(false);
      if (!isScreenPuase)
        refershData();
    }
  }

  /**
   * Toggles the whole-thread selection of one row. Any partial pick for that row is removed first
   * and its size subtracted, then adapter.setSelect reports the new state and the thread's full
   * message count is added or removed. Example: a thread with 10 messages and 3 partial picks
   * gives 3 − 3 = 0, and selecting it adds 10, so mRestroeCount becomes 10.
   */
  private void clickSelectBoxEvent(int position) {
    try {
      // Ignores positions past the adapter rows, such as the footer.
      if (position >= mAdapter.getCount()) {
        return;
      }
      threadList.get(position).setSelectHalf(false);//全选半选互斥
      threadList.get(position).setSelectAll(false);
      if (selectSMSMap != null && selectSMSMap.containsKey(position)) {
        mRestroeCount = mRestroeCount - selectSMSMap.get(position).size();
        selectSMSMap.remove(position);
      }
      if (mAdapter.setSelect(position)) {
        mRestoreThreadCount = mRestoreThreadCount + 1;
        mRestroeCount = mRestroeCount + threadList.get(position).getMessageCount();
      } else {
        // Deselecting one row clears the stored message positions for every thread, not only this
        // one.
        if (selectSMSListsPos != null) {
          selectSMSListsPos.clear();
        }
        mRestoreThreadCount = mRestoreThreadCount - 1;
        mRestroeCount = mRestroeCount - threadList.get(position).getMessageCount();
      }
      changeRestoreBtn();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onClickNoDouble(View v) {
    super.onClickNoDouble(v);
    String msg;
    int id = v.getId();
    if (id == R.id.btn_restore) {
      if (NetworkUtil.isActiveNetworkConnected(this)) {
        if (ShowSMSUtil.isOperateing() || ShowSMSUtil.isDeling() || ShowSMSUtil.isPendding()) {
          showToast(getString(R.string.please_wait));
          return;
        }
        if (mRestoreThreadCount > 0 || getSMSListAll().size() > 0) {//恢复
          doRestoring();
          return;
        } else {
          showToast(getString(R.string.please_select_sms));
          return;
        }
      } else {
        msg = getResources().getString(R.string.net_error_tip);
        showToast(msg);
        return;
      }
    } else if (id == R.id.btn_delete) {
      if (NetworkUtil.isActiveNetworkConnected(this)) {
        if (ShowSMSUtil.isOperateing()) {
          showToast(getString(R.string.please_wait));
          return;
        }
        if (ShowSMSUtil.isDeling() || ShowSMSUtil.isPendding()) {
          showToast(getString(R.string.please_wait));
          return;
        }
        if (mRestroeCount > 0) {
          deleteSMS();
        } else {
          showToast(getString(R.string.please_select_sms));
        }
      } else {
        msg = getResources().getString(R.string.net_error_tip);
        showToast(msg);
        return;
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void doRestoring() {
    SmsProgressManager.getInstance().clearProgress();
    restoreSMS();
  }

  /**
   * Asks for confirmation and then hands the addresses of the whole selected threads, plus message
   * nodes for the partial picks, to the backup logic. It also hides the checkboxes and the bottom
   * bar. The outcome arrives later as a message that leads to deleteSucc or deleteFailed.
   */
  private void deleteSMS() {
    new CloudSdkBaseDialog.Builder(this).canBack(false).setTouchOutside(false)
        .setTitle(getResources().getString(R.string.sms_delete_net_dialog_title))
        .setMessage(getResources().getString(R.string.sms_delete_dialog_info_select))
        .setOnRightClickListener(view -> {
          if (mBackupLogic != null) {
            // Marks the deletion as unfinished; deleteSucc sets this back to true, and onResume
            // reads it.
            isAfterDel = false;
            // The shared backup status gets this value while the deletion runs; both the success
            // and the failure paths later replace it.
            GlobalConfig.getInstance().setSmsBackupStatus(-2147483615);
            mAdapter.notifyDataSetChanged();
            mBackupLogic.deleteMsgCallback(getThreadIds(mAdapter.getSelect()), ShowSMSUtil.getMsgNodes(this, getSMSList(selectSMSMap), false),
                getSMSList(selectSMSMap));
            setShow(showAuto, false);
            isSelectAll = false;
            llbottomLayout.setVisibility(View.GONE);
            llbottomLayout.startAnimation(AnimationUtils.loadAnimation(ShowCloudThreadActivity.this,
                R.anim.menu_slide_panel_down));
          } else {
            showToast("操作失败");
          }
        })
        .create().show();
  }

  /**
   * Flattens every partial pick into one list, in HashMap iteration order, so there is no fixed
   * thread order. A null map gives an empty list.
   */
  private List<SMSModel> getSMSList(Map<Integer, List<SMSModel>> selectSMS) {
    List<SMSModel> smsModels = new ArrayList<>();
    if (selectSMS != null) {
      for (Map.Entry<Integer, List<SMSModel>> entry : selectSMS.entrySet()) {
        List<SMSModel> smsList = entry.getValue();
        for (SMSModel smsModel : smsList) {
          smsModels.add(smsModel);
        }
      }
    }
    return smsModels;
  }

  /**
   * The thread address serves as the identifier sent to the backup logic; an empty thread list
   * gives an empty array.
   */
  private String[] getThreadIds(List<SMSThreads> threads) {
    String[] threadIds = new String[threads.size()];
    for (int i = 0; i < threads.size(); i++) {
      threadIds[i] = threads.get(i).getAddress();
    }
    return threadIds;
  }

  /**
   * Linear scan; comparing Integer with int unboxes, so values are compared. A null list gives
   * false.
   */
  public boolean isThreadSelected(List<Integer> selected, int position) {
    boolean isThreadSelected = false;
    if (selected != null) {
      for (int i = 0; i < selected.size(); i++) {
        if (selected.get(i) == position) {
          isThreadSelected = true;
        }
      }
    }
    return isThreadSelected;
  }

  /**
   * Clears every selection and counter and sets isGetNetSMS to false, so the setListView call
   * below starts a fresh fetch; the checkboxes are then shown again. While the screen is paused
   * the adapter keeps its rows and isdeleted asks the next refershData to clear them.
   */
  private void deleteSucc() {
    isAfterDel = true;
    ShowSMSUtil.mhasDeleted = true;
    GlobalConfig.getInstance().setSmsBackupStatus(-2147483614);
    isGetNetSMS = false;
    if (tvFootViewLoadmore != null) {
      tvFootViewLoadmore.setVisibility(View.GONE);
    }
    mRestoreThreadCount = 0;
    mRestroeCount = 0;
    if (!isScreenPuase) {
      if (threadList != null) {
        threadList.clear();
      }
      if (mAdapter != null) {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
      }
    } else {
      isdeleted = true;
    }
    if (selectSMSMap != null) {
      selectSMSMap.clear();
    }
    if (selectSMSListsPos != null) {
      selectSMSListsPos.clear();
    }
    setListView();
    setShow(showAuto, true);
  }

  /**
   * Set by deleteSucc while the screen is paused; refershData consumes it.
   */
  private boolean isdeleted = false;

  /**
   * Shows the checkboxes again; mhasDeleted is set on failure as well as on success.
   */
  private void deleteFailed() {
    setShow(showAuto, true);
    ShowSMSUtil.mhasDeleted = true;
  }

  @Override
  protected void handleMessage(Message msg) {
    // Set for every incoming message, including codes that fall to default, so later setListView
    // calls refresh rather than fetch unless something resets it.
    isGetNetSMS = true;
    // Cases ending in break fall through to setListView at the bottom; cases that return, and
    // unknown codes, skip it.
    switch (msg.what) {
      case -2147483647:
        isGettingMessage = false;
        this.isGetNet = true;
        break;
      case -2147483646:
        this.isGetNet = false;
        isGettingMessage = false;
        return;
      case -2147483635:
        // Only shows the checkboxes again.
        setShow(showAuto, true);
        return;
      case -2147483633:
        // Drops every selection before rebuilding the list.
        this.onSelectClear();
        setListView();
        setShow(showAuto, true);
        return;
      case -2147483627:
      // Both codes are treated as a completed deletion.
      case -2147483620:
        isGettingMessage = false;
        showToast(getString(R.string.sms_delete_sucess));
        deleteSucc();
        return;
      case -2147483626:
        isClickRestore = false;
        break;
      case -2147483625:
        break;
      case -2147483623:
        GlobalConfig.getInstance().setSmsBackupStatus(-2147483614);
        deleteFailed();
        return;
      case -2147483622:
        isGettingMessage = false;
        showToast(getString(R.string.sms_batch_delete_success));
        deleteSucc();
        return;
      case -2147483617:
        // Stops the paging indicator: hides the footer and tells the manager that no fetch is
        // running.
        if (lvContainer != null && lvContainer.getFooterViewsCount() > 0) {
          tvFootViewLoadmore.setVisibility(View.GONE);
        }
        smsManager.setGetting(false);
        isGettingMessage = false;
        isGetNet = false;
        tvFooterView.setVisibility(View.GONE);
        break;
      case 335544321:
      case 335544324:
      case 335544330:
        // These three codes open an information dialog and then refresh the list.
        hintNoWIfi();
        break;
      default:
        return;
    }
    setListView();
  }

  private void hintNoWIfi() {
    new CloudSdkBaseDialog.Builder(this).canBack(false).setTouchOutside(false)
        .setTitle(getString(R.string.dialog_title_info))
        .setMessage(getString(R.string.mms_oprating_net_2g3g))
        .setWidthScale(0.7f)
        .create()
        .show();
  }

  /**
   * Same flattening as getSMSList on the static map; the restore button uses it so that partial
   * picks alone are enough to restore.
   */
  public List<SMSModel> getSMSListAll() {
    List<SMSModel> sMSModels = new ArrayList<>();
    if (selectSMSMap != null) {
      for (Map.Entry<Integer, List<SMSModel>> entry : selectSMSMap.entrySet()) {
        List<SMSModel> smsList = entry.getValue();
        sMSModels.addAll(smsList);
      }
    }
    return sMSModels;
  }

  /**
   * 获取选中的短信集合
   *
   * @param position
   * @return
   */
  public List<SMSModel> getSMSSelected(int position) {
    // Returns the stored list itself, not a copy; gives null when the position has no partial
    // pick.
    if (selectSMSMap != null && selectSMSMap.containsKey(position)) {
      List<SMSModel> smsList = selectSMSMap.get(position);
      return smsList;
    } else {
      return null;
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
      if (lastVisiableItem == mAdapter.getCount()) {
        smsManager.getNextNetSMS("1");
        setSMSGetFinish(false);
      }
      if (!this.smsManager.hasNextPage()) {
        setSMSGetFinish(true);
      }
    }
  }

  private int lastVisiableItem;

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    // Example: first visible 12, 9 visible including the footer, and 1 footer gives 12 + 9 − 1 =
    // 20, which matches an adapter of 20 rows and triggers paging.
    lastVisiableItem = firstVisibleItem + visibleItemCount
        - lvContainer.getFooterViewsCount();
  }

  /**
   * Adds the footer back if it was removed. It stays hidden before the first scroll and while
   * fewer than 20 rows are loaded; otherwise it shows the finished or the loading text.
   */
  private void setSMSGetFinish(boolean finish) {
    if (lvContainer != null && lvContainer.getFooterViewsCount() < 1) {//判断是否addlistview.footView
      lvContainer.addFooterView(tvFootViewLoadmore, null, false);
    }

    if (lastVisiableItem <= 0 || mAdapter.getCount() < 20) {
      return;
    }

    tvFootViewLoadmore.setVisibility(View.VISIBLE);
    if (finish) {
      tvFooterView.setVisibility(View.VISIBLE);
      tvFooterView.setText(R.string.sms_load_net_succeed);
    } else {
      tvFooterView.setVisibility(View.VISIBLE);
      tvFooterView.setText(R.string.common_loadmore_ing);
    }
  }

  /**
   * Also fills the tvFootViewLoadmore and tvFooterView fields, which handleMessage and
   * setSMSGetFinish use later.
   */
  private LinearLayout createFooterView() {
    tvFootViewLoadmore = (LinearLayout) LayoutInflater.from(this)
        .inflate(R.layout.view_sms_footer, null);
    tvFooterView = (TextView) tvFootViewLoadmore.findViewById(R.id.tv_footer_view);
    tvFooterView.setText(R.string.common_loadmore_ing);
    return tvFootViewLoadmore;
  }

  /**
   * Callbacks that the adapter calls from row interactions.
   */
  public interface OnClickEvent {

    void clickThread(int position, SMSThreads smsThreads);

    void clickCheckBoxBefore(int position);

    void clickCheckBox(int position);
  }

  /**
   * onResume hides the loading tip only while a deletion runs that deleteSucc has not yet
   * completed.
   */
  private boolean isAfterDel = false;

  /**
   * With checkNet true, and when the buttons exist, no operation runs and no fetch is pending, it
   * drops the footer and the cached threads, forces a fetch through setListView and clears every
   * selection. Calls with false pass the guards without changing anything.
   */
  public void checkBtnStatus(boolean checkNet) {
    if (mBtnDel == null || mBtnRestore == null) {
      return;
    }
    if ( !ShowSMSUtil.isOperateSucess() ) {
      return;
    }
    if (isGettingMessage) {
      return;
    }
    if (checkNet) {
      if (tvFootViewLoadmore != null) {
        tvFootViewLoadmore.setVisibility(View.GONE);
      }
      isGetNetSMS = false;
      if (threadList != null) {
        threadList.clear();
      }
      setListView();
      onSelectClear();
    }
  }

  /**
   * 跳转页面后返回，选中状态保持
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    LogUtil.d(TAG, "paramInt1 = " + requestCode);
    // Results from the default-SMS chooser continue the restore only when the result is OK and
    // this app is now the default SMS package; otherwise a toast is shown.
    if (requestCode == RESTORE_ALL_REQUEST) {
      LogUtil.d(TAG, "paramInt2 = " + resultCode);
      if (resultCode == RESULT_OK && SMSUtil.isDefaultSmsPackage()) {
        restoreSMSAll();
        return;
      } else {
        showToast(getResources().getString(R.string.sms_restore_defaultapp));
      }
      return;
    } else if (requestCode == RESTORE_SELECT_REQUEST) {
      LogUtil.d(TAG, "paramInt2 = " + resultCode);

      if (resultCode == RESULT_OK && SMSUtil.isDefaultSmsPackage()) {
        restoreSelected();
        return;
      } else {
        showToast(getResources().getString(R.string.sms_restore_defaultapp));
      }
      return;
    }
    // Any other OK result with data comes from a thread detail screen: isRestore closes this
    // screen, otherwise the picked messages and the position are applied.
    if (resultCode == RESULT_OK && data != null) {
      try {
        boolean isRestore = data.getBooleanExtra("isRestore", false);
        if (isRestore) {
          finish();
          return;
        }
        List<SMSModel> smsList = (List<SMSModel>) PassValueUtil.getValue(SMS_FROM_THREAD);
        int pos = data.getExtras().getInt(THREAD_POSITION);
        boolean isSelectAll = data.getBooleanExtra(SMS_FROM_THREAD_SELECT_ALL, false);
        List<Integer> smsListPos = (List<Integer>) PassValueUtil.getValue(
            SMS_LIST_SELECTED_POS);
        // The positions are stored before both PassValueUtil entries are cleared, so a later
        // result cannot pick up stale values.
        selectSMSListsPos.put(pos, smsListPos);
        PassValueUtil.clearValue(SMS_FROM_THREAD);
        PassValueUtil.clearValue(SMS_LIST_SELECTED_POS);
        // Subtracts the previous partial pick for this position, so returning to the same thread
        // does not count it twice.
        if (selectSMSMap != null && selectSMSMap.containsKey(pos)) {
          mRestroeCount = mRestroeCount - selectSMSMap.get(pos).size();
          selectSMSMap.remove(pos);
        }
        if (smsList != null && smsList.size() > 0 && threadList != null && threadList.size() > 0) {
          // Example: a thread with 10 messages that returns 10 picks counts as a whole thread (+1
          // thread, +10 messages); returning 4 picks stores them as a partial pick (+4 messages).
          if (smsList.size() == threadList.get(pos).getMessageCount() || isSelectAll) {//是否部分选中
            threadList.get(pos).setSelectHalf(false);
            if (selectThreadList != null) {//全选
              selectThreadList.add(pos);
            }
            if (selectThreadList != null) {
              mAdapter.setSelectedList(selectThreadList);
            }
            mRestoreThreadCount = mRestoreThreadCount + 1;
          } else {
            // Since onDestroy sets the static map to null, it is created again here.
            if (selectSMSMap == null) {
              selectSMSMap = new HashMap<>();
            }
            selectSMSMap.put(pos, smsList);
            threadList.get(pos).setSelectAll(false);
            threadList.get(pos).setSelectHalf(true);
          }
          if (isSelectAll) {
            mRestroeCount = mRestroeCount + threadList.get(pos).getMessageCount();
          } else {
            mRestroeCount = mRestroeCount + smsList.size();
          }
        } else if (threadList != null && threadList.size() > 0) {
          threadList.get(pos).setSelectHalf(false);
        }
        changeRestoreBtn();
        mAdapter.notifyDataSetChanged();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Copies the manager's threads into threadList in place, then chooses the empty-without-network
   * state, the empty-after-fetch state or the data state. Afterwards it applies any deferred clear
   * and passes the list to the adapter. Select-all is applied again so that newly loaded pages are
   * included, except straight after a resume.
   */
  protected void refershData() {
    if (threadList != null) {
      threadList.clear();
      threadList.addAll(smsManager.getThreadLists());
    }
    int threadSize = threadList != null ? threadList.size() : 0;
    if (!isGetNet && !com.chinamobile.mcloud.sdk.base.util.NetworkUtil.checkNetwork(this)) {
      tvFooterView.setVisibility(View.VISIBLE);
      mTitleBar.setRightTextVisibility(View.GONE);
    }
    if (threadSize < 1 && !isGetNet && !isGettingMessage) {
      // 无网络
      mTitleBar.setRightTextVisibility(View.GONE);
      llAddPrompt.setVisibility(View.VISIBLE);
      emptyViewBg.setImageResource(R.mipmap.home_page_no_network_background);
      tvFootViewLoadmore.setVisibility(View.GONE);
      mAdapter.setThreadLists(threadList);
      mAdapter.notifyDataSetChanged();
    } else {
      if (isGetNet && threadSize < 1) {
        // 暂无信息
        emptyViewBg.setImageResource(R.mipmap.category_empty_file_icon);
        llAddPrompt.setVisibility(View.VISIBLE);
        tvFootViewLoadmore.setVisibility(View.GONE);
        mTitleBar.setRightTextVisibility(View.GONE);
      } else { // 有数据
        llAddPrompt.setVisibility(View.GONE);
        lvContainer.setBackgroundDrawable(null);
        if (!smsManager.hasNextPage()) {
          setSMSGetFinish(true);
        }
        // The select-all action is shown only when checkboxes are enabled and rows exist.
        mTitleBar.setRightTextVisibility(showBox && threadList.size() > 0 ? View.VISIBLE : View.GONE);
      }
    }
    if (isdeleted && mAdapter != null) {
      isdeleted = false;
      mAdapter.clear();
    }
    mAdapter.setThreadLists(threadList);
    if (isSelectAll && !isScreenOpen) {
      onSelectAll(false);//设置全选
    }else{
      isScreenOpen = false;
    }
    changeRestoreBtn();
  }

  private View loadingTip;

  protected void showLoadingTip(boolean isShow) {
    if (loadingTip != null) {
      loadingTip.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
  }

  private IBackupLogic mBackupLogic;

  @Override
  protected void onResume() {
    isScreenPuase = false;
    isScreenOpen = true;
    checkBtnStatus(false);
    changeRestoreBtn();
    if (!ShowSMSUtil.isOperateSucess()) {
      setShow(showAuto, false);
    }
    refershData();
    if (ShowSMSUtil.isDeling() && !isAfterDel) {
      showLoadingTip(false);
    }
    super.onResume();
  }

  @Override
  protected void onPause() {
    isScreenPuase = true;
    super.onPause();
  }

  @Override
  public void finish() {
    super.finish();
  }

  @Override
  protected void onDestroy() {
    // Every selection holder, including the static map, is set to null; the other methods check
    // for null before use.
    selectThreadList = null;
    selectSMSMap = null;
    selectSMSListsPos = null;
    super.onDestroy();
    if (isClickRestore) {
      SharePreferencesUtil.putLong("last_sms_restore_time", 0L);
    }
    // Unregisters mHandler so this finished screen stops receiving messages.
    MessageCenter.getInstance().removeHandler(mHandler);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back always finishes the screen and returns false.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
      return false;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Stores the flags and toggles the checkboxes and the select-all action; while paused it skips
   * notifyDataSetChanged.
   */
  public void setShow(boolean auto, boolean show) {
    changeRestoreBtn();
    mTitleBar.setRightTextVisibility(show && threadList.size() > 0 ? View.VISIBLE : View.GONE);
    this.showBox = show;
    this.showAuto = auto;
    mAdapter.isShowCheck(show);
    if (!isScreenPuase) {
      this.mAdapter.notifyDataSetChanged();
    }
  }

  private void changeRestoreBtn() {
    // Any selection slides the bottom bar up, but only when no operation is unfinished, and puts
    // the thread count in the title; no selection slides the bar down and restores the default
    // title.
    if (mRestoreThreadCount > 0 || mRestroeCount > 0) {
      if (llbottomLayout != null && !llbottomLayout.isShown() && ShowSMSUtil.isOperateSucess()) {
        llbottomLayout.setVisibility(View.VISIBLE);
        llbottomLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_slide_panel_up));
      }
      mTitleBar.setTitle("已选中" + mRestoreThreadCount + "项");
    } else {
      if (llbottomLayout != null && llbottomLayout.isShown()) {
        llbottomLayout.setVisibility(View.GONE);
        llbottomLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_slide_panel_down));
      }
      mTitleBar.setTitle(getResources().getString(
          R.string.sms_cloud_sms_title));
    }

    // Example: 5 rows with 5 selected sets isSelectAll and offers select-none; 0 rows with 0
    // selected stays false because of the zero check.
    if (mRestoreThreadCount != 0 && mRestoreThreadCount == mAdapter.getCount()) {
      isSelectAll = true;
      mTitleBar.setRightText(getResources().getString(R.string.select_none));
    } else {
      isSelectAll = false;
      mTitleBar.setRightText(getResources().getString(R.string.file_manager_selector_all));
    }

  }

  // 恢复全部
  private void restoreSMSAll() {
    // The item marks a restore (not a backup) of everything. It is broadcast only while the app is
    // in the foreground, and the screen then closes.
    final SmsItem item = new SmsItem();
    item.setBackup(false);
    item.setAll(true);

    // 全部恢复
    mBackupLogic.restoreMsg(null, null, "com.chinamobile.mcloud.client.ui.backup.sms.shownetthreadactivity");
    mBackupLogic.showToast(true);

    if (!ShowSMSUtil.isBackground(this)) {
      MessageCenter.getInstance().sendMessage(-2147483607, item);
    }
    finish();
  }

  // 恢复部分 选中的
  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void restoreSMS() {
    if (VersionControl.VersionType.isNormalVer()) {
      if (SMSUtil.isNotDefaultSmsPackage()) {
        SMSUtil.jumpSelectDefaultSmsPackage(this, RESTORE_SELECT_REQUEST, true);
        return;
      } else {
        restoreSelected();
      }
    } else {
      new CloudSdkBaseDialog.Builder(this).canBack(false).setTouchOutside(false)
          .setWidthScale(0.7f)
          .setTitle(getResources().getString(R.string.sms_restore_dialog_title))
          .setMessage(getResources().getString(R.string.sms_restore_dialog_info_select))
          .setOnRightClickListener(view -> {
            if (SMSUtil.isNotDefaultSmsPackage()) {
              SMSUtil.jumpSelectDefaultSmsPackage(this, RESTORE_SELECT_REQUEST, true);
            } else {
              restoreSelected();
            }
          }).create().show();
    }
  }

  /**
   * Sends the partial picks as message nodes together with the addresses of whole threads. It then
   * clears the selection, broadcasts the item when in the foreground, and closes the screen.
   */
  private void restoreSelected() {
    final SmsItem item = new SmsItem();
    item.setBackup(false);
    item.setAll(false);

    mBackupLogic.restoreMsg(ShowSMSUtil.getMsgNodes(this, getSMSList(selectSMSMap), false),
        getThreadIds(mAdapter.getSelect()),
        "com.chinamobile.mcloud.client.ui.backup.sms.shownetthreadactivity");
    mBackupLogic.showToast(true);
    setShow(showAuto, false);
    onSelectClear();
    if (!ShowSMSUtil.isBackground(this)) {
      MessageCenter.getInstance().sendMessage(-2147483607, item);
    }
    finish();
  }

  /**
   * 全选
   */
  public void onSelectAll(boolean isRightSelectedClick) {
    if (selectSMSMap != null) {
      selectSMSMap.clear();
    }
    if (selectSMSListsPos != null) {
      selectSMSListsPos.clear();
    }
    selectThreadList.clear();
    // An empty list reached from the title action only shows a toast.
    if (mAdapter.getCount() == 0 && isRightSelectedClick) {
      ToastUtil.showDefaultToast(this, R.string.backup_image_no_items);
    } else {
      if (isRightSelectedClick) {
        mRestoreThreadCount = mAdapter.setSelectAll(mRestoreThreadCount != mAdapter.getCount());
      } else {
        mRestoreThreadCount = mAdapter.setSelectAll(true);
      }
      if (mRestoreThreadCount == mAdapter.getCount()) {
        isSelectAll = true;
        mRestroeCount = 0;
        for (SMSThreads thread : threadList) {
          mRestroeCount = mRestroeCount + thread.getMessageCount();
        }
      } else {
        isSelectAll = false;
        mRestroeCount = 0;
      }
      changeRestoreBtn();
    }
  }

  /**
   * 全不选
   */
  public void onSelectClear() {
    if (mAdapter != null) {
      mRestoreThreadCount = mAdapter.setSelectAll(false);
    }

    if (selectSMSMap != null) {
      selectSMSMap.clear();
    }
    if (selectThreadList != null) {
      selectThreadList.clear();
    }

    if (selectSMSListsPos != null) {
      selectSMSListsPos.clear();
    }

    mRestoreThreadCount = 0;
    mRestroeCount = 0;
    changeRestoreBtn();
  }
}
