/*
 * Shows the device's local SMS/MMS conversation threads, lets the user pick whole threads or
 * single messages inside a thread, and starts a backup of the picks. onCreate registers mHandler
 * and gets the backup logic. init builds the views, and initListView asks CloudSMSManager for the
 * first page. Replies arrive in handleMessage, which calls setListView and refershData to refill
 * the static threadList and the adapter. Picks are kept in the adapter (whole threads),
 * selectThreadList, selectSMSMap (partial threads) and selectSMSListsPos, and they are mirrored in
 * mBackupThreadCount and mBackupSMSCount; changeBackupBtn turns those counters into the title,
 * bottom panel and select-all label. A backup hands the picks to IBackupLogic on a Timer task and
 * closes the screen.
 */
package com.chinamobile.mcloud.sdk.backup.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.adapter.SMSThreadShowAdapter;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.backup.bean.VersionControl;
import com.chinamobile.mcloud.sdk.backup.bean.sms.GetCountSMSTask;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.IBackupLogic;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.manager.CloudSMSManager;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.PassValueUtil;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.backup.widget.ShowSmsSelectDialog;
import com.chinamobile.mcloud.sdk.backup.widget.sms.SmsItem;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.huawei.mcs.base.config.McsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ShowLocThreadActivity extends CloudSdkBaseActivity implements AbsListView.OnScrollListener {

    private static final String TAG = "ShowLocThreadActivity";
    public ListView lvContainer;
    public View loadingTip;
    private LinearLayout llAddPrompt;
    private SMSThreadShowAdapter mAdapter;
    private LinearLayout llBackupLayout;
    private LinearLayout llRestoreLayout;
    // 本地或云端短彩信数据
    private static Map<Integer, List<SMSModel>> selectSMSMap = new HashMap<>();
    /**
     * Indexes match adapter positions; refershData clears it and refills it from
     * smsManager.getThreadLists(), and the static getThreadList exposes it.
     */
    private static List<SMSThreads> threadList = new ArrayList<SMSThreads>();
    /**
     * Positions of threads whose every message was picked in the detail screen; onActivityResult
     * passes it to the adapter with setSelectedList.
     */
    private static List<Integer> selectThreadList = new ArrayList<>();
    private LinearLayout llbottomLayout;
    public LinearLayout mBackBtn;
    public TextView title;
    private TextView mBtnBackup;
    public LinearLayout btnSelectAllLayout;
    /**
     * Message count from the count task; -1 means unknown or failed, and checkBtnStatus resets it
     * before each new count.
     */
    public int mCount;
    public ShowSmsSelectDialog restorSelectDialog;
    public ShowSmsSelectDialog.SMSSelectCallback smsSelectCallback;
    public IBackupLogic mBackupLogic;
    public CloudSMSManager smsManager;
    public LinearLayout tvFootViewLoadmore;
    public TextView tvFooterView;
    /**
     * Index just past the last visible thread row, footer excluded; onScrollStateChanged compares
     * it with the adapter count to decide when to load the next page.
     */
    public int lastVisiableItem;
    private boolean showAuto;  // 定时备份
    private boolean showBox = true;  // 修改
    /**
     * Set true when the thread list finished loading and false when loading failed; refershData
     * uses it to choose between the empty prompt and the list.
     */
    public boolean isGetNet;
    // 是否获取到云端的数据
    public boolean isGetNetSMS;
    private Timer timer;
    private TextView btnSelectAll = null;
    /**
     * Cleared by handler code -2147483628; if still true at onDestroy, the stored
     * last_sms_backup_time is reset to 0.
     */
    private boolean isClickBackup = true;

    private boolean isThreadSelected = false;
    public boolean isGettingMessage = false;
    public boolean isScreenPuase = false;
    public boolean isScreenOpen = false;
    public boolean isSelectAll = false;
    public boolean selectedPart = false;
    /**
     * Whole threads counted as selected; changeBackupBtn compares it with the adapter count to
     * label the select-all button.
     */
    private int mBackupThreadCount;
    /**
     * Messages counted as selected, whole threads and partial picks together, so a thread must
     * never be added to both.
     */
    private int mBackupSMSCount;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<Integer>> selectSMSListsPos = new HashMap<>();
    /**
     * Sent with startActivityForResult in clickItem; onActivityResult does not test it.
     */
    public final static int REQUEST_CODE = 100;

    public final static String SMS_PERSON_NAME = "person_name";//联系人
    public final static String SMS_FROM_THREAD_SELECT_ALL = "sms_from_thread_select_all";//短彩信话题全部选中
    public final static String SMS_FROM_THREAD = "sms_from_thread";//短彩信话题
    public final static String SMS_LIST_SELECTED = "sms_list_selected";//某话题下短彩信的选择情况
    public final static String SMS_LIST_SELECTED_POS = "sms_list_selected_pos";//短彩信的选中位置
    public final static String SMS_LIST_ALL = "sms_list_all";//短彩信备份列表
    public final static String SMS_SELECTED_ALL = "sms_selected_all";//短彩信全选传值
    public final static String THREAD_ID = "thread_id";//话题id
    public final static String THREAD_POSITION = "thread_position";//话题的位置
    public final static String THREAD_SELECTED_ALL = "thread_selected_all";//已选话题id
    public final static String THREAD_HAS_SELECTED = "thread_has_selected";//话题是否选中
    public final static String THREAD_SHOWBOX = "thread_showbox";//是否显示复选框
    public final static String SMS_COUNT_THREAD = "sms_count_thread";//短彩信数目

    /**
     * Returns the partial pick stored for a thread position, or null when that thread has none or
     * the map has been nulled by onDestroy.
     */
    public List<SMSModel> getSMSSelected(int threadPosition) {
        if (selectSMSMap != null && selectSMSMap.containsKey(threadPosition)) {
            return selectSMSMap.get(threadPosition);
        }
        return null;
    }

    /**
     * Flattens every partial pick into one new list; e.g. {2:[a,b], 5:[c]} gives three items in
     * HashMap order. A null map gives an empty list.
     */
    public List<SMSModel> getSMSListAll() {
        List<SMSModel> smsList = new ArrayList<>();
        if (selectSMSMap != null) {
            for (Map.Entry<Integer, List<SMSModel>> entry : selectSMSMap.entrySet()) {
                smsList.addAll(entry.getValue());
            }
        }
        return smsList;
    }

    /**
     * Converts each thread's numeric id to a string, keeping list order; an empty list gives an
     * empty array.
     */
    private String[] getThreadIds(List<SMSThreads> selectedThreadList) {
        String[] threadIds = new String[selectedThreadList.size()];
        for (int i = 0; i < selectedThreadList.size(); i++) {
            threadIds[i] = String.valueOf(selectedThreadList.get(i).getThreadId());
        }
        return threadIds;
    }

    /**
     * Returns the SMSModel objects themselves from all entries of the given map, like
     * getSMSListAll but for any map; null gives an empty list.
     */
    private List<SMSModel> getSMSIds(Map<Integer, List<SMSModel>> selectSMSListsMap) {
        List<SMSModel> smsIds = new ArrayList<>();
        if (selectSMSListsMap != null) {
            Iterator<Map.Entry<Integer, List<SMSModel>>> it = selectSMSListsMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, List<SMSModel>> entry = it.next();
                List<SMSModel> smsList = entry.getValue();
                for (SMSModel SMSModel : smsList) {
                    smsIds.add(SMSModel);
                }
            }
        }
        return smsIds;
    }

    /**
     * A partial pick, or the normal version type, backs up at once and resets selectedPart;
     * otherwise a confirm dialog runs backupSelected only when its right button is pressed.
     */
    private void backupSMS() {
        if (selectedPart || VersionControl.VersionType.isNormalVer()) {
            backupSelected();
            selectedPart = false;
        } else {
            new CloudSdkBaseDialog.Builder(this)
                    .canBack(false)
                    .setTouchOutside(false)
                    .setTitle(getResources().getString(R.string.dialog_title_info))
                    .setMessage(getResources().getString(R.string.confirm_recover_sms_local))
                    .setOnRightClickListener((view) -> {
                        backupSelected();
                    })
                    .setWidthScale(0.7f)
                    .create()
                    .show();

        }
    }

    /**
     * Broadcasts an all-messages backup item, then schedules backupMMSCallback 500 ms later on the
     * Timer and finishes the activity at once.
     */
    private void backupSMSAll() {
        SmsItem smsItem = new SmsItem();
        smsItem.setBackup(true);
        smsItem.setAuto(false);
        smsItem.setAll(true);
        if (!ShowSMSUtil.isBackground(this)) {
            MessageCenter.getInstance().sendMessage(-2147483607, smsItem);
        }
        if (timer == null) {
            timer = new Timer();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public synchronized void run() {
                mBackupLogic.backupMMSCallback(null, null, false,
                        "com.chinamobile.mcloud.sdk.backup.activity.mainsmsactivity");
                mBackupLogic.showToast(true);
                if (timer != null) {
                    timer.cancel();
                }
            }
        };
        timer.schedule(timerTask, 500);
        finish();
    }

    /**
     * Without backup logic nothing can be queued, so the user only gets a failure toast.
     */
    private void backupSelected() {
        if (mBackupLogic == null) {
            showToast("操作失败");
            return;
        }
        LogUtil.d(TAG, "本地选择要备份的短彩信总条数为：" + mBackupSMSCount);
        final SmsItem smsItem = new SmsItem();
        smsItem.setBackup(true);
        smsItem.setAll(false);
        // Hides the checkboxes and select-all button before the backup is queued.
        setShow(showAuto, false);
        // The backup item is broadcast only when ShowSMSUtil.isBackground reports false.
        if (!ShowSMSUtil.isBackground(this)) {
            MessageCenter.getInstance().sendMessage(-2147483607, smsItem);
        }
        if (timer == null) {
            timer = new Timer();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public synchronized void run() {
                // Arguments are read when the task runs: whole threads from the adapter, partial
                // picks from selectSMSMap, and the full threadList.
                mBackupLogic.backupMsgBySession(getThreadIds(mAdapter.getSelect()), getSMSIds(selectSMSMap),
                        threadList, "com.chinamobile.mcloud.sdk.backup.activity.mainsmsactivity");
                mBackupLogic.showToast(true);
                if (timer != null) {
                    timer.cancel();
                }
            }
        };
        // Delay 0 queues the work right away so that finish() on the next line can close the
        // screen without waiting.
        timer.schedule(timerTask, 0);
        finish();
    }

    /**
     * Used by checkNetwork when the Wi-Fi-only setting is on and the device is not on WLAN; its
     * right button has no action.
     */
    private void showWifiDialog() {
        new CloudSdkBaseDialog.Builder(this)
                .setWidthScale(0.7f)
                .canBack(false)
                .setTouchOutside(false)
                .setTitle(getResources().getString(R.string.wifi_set_title))
                .setMessage(getResources().getString(R.string.wifi_remind))
                .setLeft(getResources().getString(R.string.wifi_not_do))
                .setRight(getResources().getString(R.string.wifi_set_now))
                .setOnRightClickListener(view -> {
                })
                .create()
                .show();
    }

    /**
     * The count dialog may not exist, so null is skipped; an mCount of -1 is passed with the flag
     * false so the dialog treats the count as unknown.
     */
    private void getCloudNumSucc() {
        if (restorSelectDialog != null) {
            restorSelectDialog.isShosProgress(false);
            restorSelectDialog.isShosTotalNum(true);
            if (mCount != -1) {
                restorSelectDialog.setAllNum(true, mCount);
            } else {
                restorSelectDialog.setAllNum(false, mCount);
            }
        }
    }

    /**
     * Shown for the three handler codes grouped at the end of handleMessage.
     */
    private void hintNoWIfi() {
        new CloudSdkBaseDialog.Builder(this)
                .canBack(false)
                .setTouchOutside(false)
                .setTitle(getResources().getString(R.string.dialog_title_info))
                .setMessage(getResources().getString(R.string.mms_oprating_net_2g3g))
                .setWidthScale(0.7f)
                .create()
                .show();
    }

    private void getCloudNumFail() {
        if (restorSelectDialog != null) {
            restorSelectDialog.isShosProgress(false);
            restorSelectDialog.isShosTotalNum(true);
            restorSelectDialog.setAllNum(false, mCount);
        }
    }

    /**
     * initBackupLogic runs before init so mHandler is registered before init starts the count task
     * and the first page load that report back to it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_show_net);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        SystemUtil.resizeTitleBar(findViewById(R.id.ll_title));
        initBackupLogic();
        init();
        getLocalSMSCount();
        String authorization = CloudSdkAccountManager.getUserInfo().getToken();
        McsConfig.setString("user_token", authorization);
    }

    private void initBackupLogic() {
        mBackupLogic = (IBackupLogic) LogicBuilder.getInstance(this).getLogicByInterfaceClass(IBackupLogic.class);
        MessageCenter.getInstance().addHandler(mHandler);
    }

    /**
     * Each call starts a new thread; it runs from onCreate and from every checkBtnStatus, so
     * several counts may run at start-up.
     */
    public void getLocalSMSCount() {
        new Thread() {
            @Override
            public void run() {
                GetCountSMSTask getCountSMSTask = new GetCountSMSTask(getApplicationContext(), mHandler);
                getCountSMSTask.execute(-2147483644);
                super.run();
            }
        }.start();
    }

    /**
     * Inflated without a parent, so it is attached later with addFooterView; its text starts as
     * the loading-more message.
     */
    public LinearLayout createFooterView() {
        tvFootViewLoadmore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_sms_footer, null);
        tvFooterView = (TextView) tvFootViewLoadmore.findViewById(R.id.tv_footer_view);
        tvFooterView.setText(R.string.common_loadmore_ing);
        return tvFootViewLoadmore;
    }

    /**
     * Counters start at zero and the loading tip stays up until handleMessage hides it.
     * checkBtnStatus(false) runs before the adapter exists and only resets mCount and starts a
     * count.
     */
    private void init() {
        mBackupThreadCount = 0;
        mBackupSMSCount = 0;
        isGetNetSMS = false;
        smsManager = new CloudSMSManager(this, mHandler, "1", null, true);
        llAddPrompt = findViewById(R.id.ll_cloud_add_prompt);
        mBtnBackup = findViewById(R.id.btn_backup);
        llbottomLayout = findViewById(R.id.ll_bottom_button);
        llRestoreLayout = findViewById(R.id.ll_bottom_restore);
        llBackupLayout = findViewById(R.id.ll_bottom_back);
        btnSelectAllLayout = findViewById(R.id.btn_select_layout);
        btnSelectAll = findViewById(R.id.btn_select);
        loadingTip = findViewById(R.id.loadingTip);
        showLoadingTip(true);
        mBackBtn = findViewById(R.id.btn_back);
        title = findViewById(R.id.tv_title);
        title.setText(R.string.sms_local_sms);
        setOnNoDoubleClickListener(new int[]{R.id.btn_select_layout, R.id.btn_select, R.id.btn_back, R.id.btn_backup});
        checkBtnStatus(false);
        lvContainer = findViewById(R.id.lv_container);
        lvContainer.setOnItemClickListener((parent, view, position, id) -> clickSelect(position));
        tvFootViewLoadmore = createFooterView();
        // The footer is added before initListView sets the adapter and is not selectable, so a tap
        // on it does not reach clickSelect.
        lvContainer.addFooterView(tvFootViewLoadmore, null, false);
        tvFootViewLoadmore.setVisibility(View.GONE);
        initListView();
    }

    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
        int id = v.getId();
        if (id == R.id.btn_select_layout || id == R.id.btn_select) {
            // Passing true makes onSelectAll toggle: it selects every thread unless all are
            // already selected.
            onSelectAll(true);
            changeBackupBtn();
        } else if (id == R.id.btn_backup) {
            // checkNetwork shows its own toast or dialog when it refuses, so the click just stops
            // here.
            if (!checkNetwork(false)) {
                return;
            }
            if (ShowSMSUtil.isOperateing() || ShowSMSUtil.isPendding()) {
                showToast(getResources().getString(R.string.please_wait));
                return;
            } else if (mBackupThreadCount <= 0 && getSMSListAll().size() <= 0) {
                showToast(getResources().getString(R.string.please_select_sms));
                return;
            } else {
                GlobalConfig.getInstance().setSmsBackupStatus(-2147483636);
                backupSMS();
            }
        } else if (id == R.id.btn_back) {
            finish();
        }
    }

    /**
     * WLAN always passes. On mobile data a manual backup passes unless the Wi-Fi-only setting is
     * on. With no network the toast blocks it. The auto branch returns true when checkNetwork
     * reports no network and falls through to true when the setting is off.
     */
    protected boolean checkNetwork(boolean isAutoBackup) {
        int netType = NetworkUtil.getNetworkType(this);
        // 335544325: WLAN 已连接
        if (netType == 335544325) {
            return true;
        } else if (isAutoBackup) {
            if (!NetworkUtil.checkNetwork(this)) {
                return true;
            } else if (ConfigUtil.getWifiSet(this)) {
                showWifiDialog();
                return false;
            }
        } else if (netType == 335544326) {
            // 335544326: 无网络
            showToast(getResources().getString(R.string.check_net));
            return false;
        } else if (ConfigUtil.getWifiSet(this)) {
            showWifiDialog();
            return false;
        }
        return true;
    }

    /**
     * Toggles a whole thread. Any partial pick for it is dropped first so its messages are not
     * counted twice. Example: 10 messages with 3 picked gives 3 − 3 = 0, then selecting adds 10
     * and one thread. Deselecting also clears the stored positions. Positions at or past the
     * adapter count are ignored.
     */
    private void clickSelect(int position) {
        try {
            if (position >= mAdapter.getCount()) {
                return;
            }
            threadList.get(position).setSelectHalf(false);
            threadList.get(position).setSelectAll(false);
            if (selectSMSMap != null && selectSMSMap.containsKey(position)) {
                mBackupSMSCount = mBackupSMSCount - selectSMSMap.get(position).size();
                selectSMSMap.remove(position);
            }
            if (mAdapter.setSelect(position)) {
                mBackupThreadCount++;
                mBackupSMSCount += threadList.get(position).getMessageCount();
            } else {
                if (selectSMSListsPos != null) {
                    selectSMSListsPos.remove(position);
                }
                mBackupThreadCount--;
                mBackupSMSCount = mBackupSMSCount - threadList.get(position).getMessageCount();
            }
            changeBackupBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list reloads only when asked, the last operation succeeded and no load is running;
     * mCount is always reset and a fresh local count started.
     */
    public void checkBtnStatus(boolean isUpdateList) {
        if (mBtnBackup != null && ShowSMSUtil.isOperateSucess() && !isGettingMessage && isUpdateList) {
            if (tvFootViewLoadmore != null) {
                tvFootViewLoadmore.setVisibility(View.GONE);
            }
            isGetNetSMS = false;
            setListView();
            onSelectClear();
        }
        mCount = -1;
        getLocalSMSCount();
    }

    public void onSelectClear() {
        if (mAdapter != null) {
            // The adapter's return value is overwritten a few lines below, so both counters always
            // end at zero.
            mBackupThreadCount = mAdapter.setSelectAll(false);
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
        mBackupThreadCount = 0;
        mBackupSMSCount = 0;
        changeBackupBtn();
    }

    /**
     * isShow true is the button toggle; false forces all selected, as refershData does after new
     * pages load. Partial picks are cleared first. Example: 5 threads with 2 selected leads to
     * setSelectAll(true) returning 5, so every thread's messages are summed. An empty list with
     * isShow only toasts.
     */
    public void onSelectAll(boolean isShow) {
        if (selectSMSMap != null) {
            selectSMSMap.clear();
        }
        if (selectThreadList != null) {
            selectThreadList.clear();
        }
        if (selectSMSListsPos != null) {
            selectSMSListsPos.clear();
        }
        if (mAdapter.getCount() == 0 && isShow) {
            ToastUtil.showDefaultToast(this, R.string.backup_image_no_items);
        } else {
            if (!isShow) {
                mBackupThreadCount = mAdapter.setSelectAll(true);
            } else {
                // Selects all unless the count already equals the adapter count; the return value
                // is taken as the new thread count.
                mBackupThreadCount = mAdapter.setSelectAll(mBackupThreadCount != mAdapter.getCount());
            }
            if (mBackupThreadCount == mAdapter.getCount()) {
                isSelectAll = true;
                mBackupSMSCount = 0;
                for (SMSThreads thread : threadList) {
                    mBackupSMSCount += thread.getMessageCount();
                }
            } else {
                isSelectAll = false;
                mBackupSMSCount = 0;
            }
            changeBackupBtn();
        }
    }

    /**
     * The detail screen returns through PassValueUtil. A full pick becomes a whole selected
     * thread, and a subset goes into selectSMSMap with the half mark. Example: a thread of 10
     * returning 10 is whole, returning 3 is partial, and either way mBackupSMSCount grows by the
     * returned size.
     */
    @Override
    @SuppressLint("UseSparseArrays")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset before the result check, so a cancelled detail screen also clears the flag
        // clickItem may have set.
        isThreadSelected = false;
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            if (data.getBooleanExtra("isBackup", false)) {
                finish();
            } else {

                List<SMSModel> selectSMS = (List<SMSModel>) PassValueUtil.getValue(SMS_FROM_THREAD);
                Bundle extras = data.getExtras();
                int position = extras.getInt(THREAD_POSITION);
                // Positions are stored even when no message came back, so the next visit to that
                // thread sees the same checks.
                selectSMSListsPos.put(position, (List<Integer>) PassValueUtil.getValue(SMS_LIST_SELECTED_POS));
                PassValueUtil.clearValue(SMS_LIST_SELECTED_POS);
                // An empty result or empty thread list only drops the half mark; counters are
                // untouched.
                if (selectSMS == null || selectSMS.size() <= 0 || threadList == null || threadList.size() <= 0) {
                    if (threadList != null && threadList.size() > 0) {
                        threadList.get(position).setSelectHalf(false);
                    }
                } else {
                    if (selectSMS.size() == threadList.get(position).getMessageCount()) {
                        threadList.get(position).setSelectHalf(false);
                        selectThreadList.add(position);
                        mAdapter.setSelectedList(selectThreadList);
                        mBackupThreadCount++;
                    } else {
                        if (selectSMSMap == null) {
                            selectSMSMap = new HashMap<>();
                        }
                        selectSMSMap.put(position, selectSMS);
                        threadList.get(position).setSelectAll(false);
                        threadList.get(position).setSelectHalf(true);
                    }
                    mBackupSMSCount += selectSMS.size();
                }
                changeBackupBtn();
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The panel slides only on a real change thanks to the isShown checks, and it appears only
     * when ShowSMSUtil.isOperateSucess is true; the title always shows the whole-thread count.
     */
    private void changeBackupBtn() {
        if (mBackupThreadCount <= 0 && mBackupSMSCount <= 0) {
            if (llbottomLayout != null && llbottomLayout.isShown()) {
                llbottomLayout.setVisibility(View.GONE);
                llbottomLayout
                        .startAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_slide_panel_down));
            }
            title.setText(R.string.sms_local_sms);
        } else {
            if (llbottomLayout != null && !llbottomLayout.isShown()) {
                if (ShowSMSUtil.isOperateSucess()) {
                    llbottomLayout.setVisibility(View.VISIBLE);
                    llRestoreLayout.setVisibility(View.GONE);
                    llBackupLayout.setVisibility(View.VISIBLE);
                    llbottomLayout.startAnimation(
                            AnimationUtils.loadAnimation(this, R.anim.menu_slide_panel_up));
                }
            }
            title.setText("已选中" + mBackupThreadCount + "项");
        }
        mBtnBackup.setText("备份");
        // The non-zero test keeps an empty list from being labelled as all selected.
        if (mBackupThreadCount != 0 && mBackupThreadCount == mAdapter.getCount()) {
            isSelectAll = true;
            btnSelectAll.setText(R.string.select_none);
        } else {
            isSelectAll = false;
            btnSelectAll.setText(R.string.file_manager_selector_all);
        }
    }

    /**
     * isScreenOpen is raised before refershData so that pass skips re-applying select-all and then
     * lowers the flag.
     */
    @Override
    protected void onResume() {
        isScreenPuase = false;
        isScreenOpen = true;
        checkBtnStatus(false);
        changeBackupBtn();
        mAdapter.notifyDataSetChanged();
        refershData();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The static collections are nulled here; the null checks elsewhere guard against this.
        selectThreadList = null;
        selectSMSMap = null;
        selectSMSListsPos = null;
        if (isClickBackup) {
            SharePreferencesUtil.putLong("last_sms_backup_time", 0L);
        }
        // The reference is dropped without cancel, so a queued backup task still runs and cancels
        // the timer itself.
        if (timer != null) {
            timer = null;
        }
        MessageCenter.getInstance().removeHandler(mHandler);
        super.onDestroy();
    }

    /**
     * Copies the loaded threads from smsManager, then picks one of three states: empty before
     * loading, empty after loading, or a list with a footer. The footer shows the finished text
     * once there is no next page.
     */
    protected void refershData() {
        if (threadList != null) {
            threadList.clear();
            threadList.addAll(smsManager.getThreadLists());
        }
        int threadSize = 0;
        if (threadList != null) {
            threadSize = threadList.size();
        }
        // Before any load, having no network shows the footer text and hides select-all.
        if (!isGetNet) {
            if (!NetworkUtil.checkNetwork(this)) {
                tvFooterView.setVisibility(View.VISIBLE);
                btnSelectAllLayout.setVisibility(View.INVISIBLE);
            }
        }
        if (threadSize < 1 && !isGetNet && !isGettingMessage) {
            llAddPrompt.setVisibility(View.VISIBLE);
            tvFootViewLoadmore.setVisibility(View.GONE);
            btnSelectAllLayout.setVisibility(View.INVISIBLE);
        } else if (isGetNet && threadSize < 1) {
            tvFootViewLoadmore.setVisibility(View.GONE);
            llAddPrompt.setVisibility(View.VISIBLE);
            tvFootViewLoadmore.setVisibility(View.GONE);
            llAddPrompt.setVisibility(View.VISIBLE);
            tvFootViewLoadmore.setVisibility(View.GONE);
            btnSelectAllLayout.setVisibility(View.INVISIBLE);
        } else {
            llAddPrompt.setVisibility(View.GONE);
            lvContainer.setBackgroundDrawable(null);
            if (threadSize > 0) {
                tvFootViewLoadmore.setVisibility(View.VISIBLE);
            }
            if (!smsManager.hasNextPage()) {
                setSMSGetFinish(true);
            }

            if (!showBox || threadList.size() <= 0) {
                btnSelectAllLayout.setVisibility(View.INVISIBLE);
            } else {
                btnSelectAllLayout.setVisibility(View.VISIBLE);
            }
        }
        mAdapter.setThreadLists(threadList);
        // If the user had selected all, threads from a newly loaded page are selected too, except
        // on the pass that follows onResume.
        if (isSelectAll && !isScreenOpen) {
            onSelectAll(false);
        } else {
            isScreenOpen = false;
        }
        changeBackupBtn();
    }

    /**
     * Until the first load reply, it fetches page "1" and marks loading; afterwards it only
     * refreshes from the loaded data, unless paused.
     */
    private void setListView() {
        if (!isGetNetSMS && !isFinishing()) {
            smsManager.getNetSMS("1");
            isGettingMessage = true;
        } else {
            if (isScreenPuase) {
                return;
            }
            refershData();
        }
    }

    /**
     * Only checkbox clicks are forwarded, to clickSelect; row taps reach clickSelect through the
     * item click listener set in init.
     */
    private void initListView() {
        mAdapter = new SMSThreadShowAdapter(getApplicationContext(), null,
                new ShowCloudThreadActivity.OnClickEvent() {
                    @Override
                    public void clickCheckBox(int position) {
                        clickSelect(position);
                    }

                    @Override
                    public void clickCheckBoxBefore(int position) {
                    }

                    @Override
                    public void clickThread(int position, SMSThreads smsThreads) {
                    }
                }, showBox, true);
        lvContainer.setAdapter(mAdapter);
        setListView();
        lvContainer.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first 10, 8 visible, one footer gives 17, which equals the adapter count when
        // the last thread row is on screen.
        lastVisiableItem = firstVisibleItem + visibleItemCount - lvContainer.getFooterViewsCount();

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging waits for the scroll to stop, so one fling asks for at most one next page.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (lastVisiableItem == mAdapter.getCount()) {
                smsManager.getNextNetSMS("1");
                setSMSGetFinish(false);
            }
            if (!smsManager.hasNextPage()) {
                setSMSGetFinish(true);
            }
        }
    }

    /**
     * The footer is put back if the list lost it, and it is shown only after scrolling has set
     * lastVisiableItem above zero.
     */
    public void setSMSGetFinish(boolean finish) {
        if (lvContainer != null && lvContainer.getFooterViewsCount() < 1) {
            lvContainer.addFooterView(tvFootViewLoadmore, null, false);
        }
        if (lastVisiableItem > 0) {
            tvFootViewLoadmore.setVisibility(View.VISIBLE);
        }
        if (finish) {
            tvFooterView.setVisibility(View.VISIBLE);
            tvFooterView.setText(R.string.sms_load_net_succeed);
        } else {
            tvFooterView.setVisibility(View.VISIBLE);
            tvFooterView.setText(R.string.common_loadmore_ing);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // 短彩信数量获取成功
            case -2147483643:
                mCount = (Integer) msg.obj;
                getCloudNumSucc();
                break;
            // 短彩信数量获取失败
            case -2147483642:
                mCount = -1;
                getCloudNumFail();
                break;
            // Both codes clear every selection through backupSucce.
            case -2147483635:
            case -2147483611:
                backupSucce();
                break;
            // 会话列表加载完成
            case -2147483631:
                // isGetNetSMS is set before setListView so that call refreshes the list instead of
                // fetching page "1" again.
                isGettingMessage = false;
                isGetNet = true;
                isGetNetSMS = true;
                showLoadingTip(false);
                setListView();
                break;
            // 会话列表加载失败，继续执行下一分支刷新列表
            case -2147483610:
                isGettingMessage = false;
                isGetNet = false;
                showLoadingTip(false);
                llAddPrompt.setVisibility(View.VISIBLE);
                tvFootViewLoadmore.setVisibility(View.GONE);
            case -2147483630:
                mAdapter.notifyDataSetChanged();
                break;
            case -2147483629:
                finish();
                break;
            case -2147483628:
                isClickBackup = false;
                break;
            // These three codes show the mobile-network hint dialog.
            case 335544321:
            case 335544324:
            case 335544330:
                hintNoWIfi();
                break;

            default:
                break;
        }
    }

    /**
     * Linear scan; each element is unboxed for the compare, and null entries are skipped.
     */
    public boolean isThreadSelected(List<Integer> selectThread, int position) {
        boolean isSelected = false;
        if (selectThread != null) {
            for (int i = 0; i < selectThread.size(); i++) {
                if (selectThread.get(i) != null && selectThread.get(i) == position) {
                    isSelected = true;
                }
            }
        }
        return isSelected;
    }

    /**
     * The select-all visibility uses the new show value before showBox is assigned, so both follow
     * the same flag.
     */
    public void setShow(boolean auto, boolean show) {
        changeBackupBtn();
        if (!show || threadList.size() <= 0) {
            btnSelectAllLayout.setVisibility(View.INVISIBLE);
        } else {
            btnSelectAllLayout.setVisibility(View.VISIBLE);
        }
        showBox = show;
        showAuto = auto;
        mAdapter.isShowCheck(show);
        if (!isScreenPuase) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void backupSucce() {
        onSelectClear();
    }

    protected void showLoadingTip(boolean show) {
        if (loadingTip != null) {
            loadingTip.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public static List<SMSThreads> getThreadList() {
        return threadList;
    }

    /**
     * Opens the detail screen for one thread. A whole-selected thread is deselected here and its
     * count removed; the screen gets THREAD_HAS_SELECTED true. Otherwise any partial pick is
     * dropped from the map and the count. Lists travel through PassValueUtil, and the count and
     * flags travel in the bundle.
     */
    protected void clickItem(int position) {
        try {
            SMSThreads thread = threadList.get(position);
            selectThreadList = mAdapter.getSelectPostion();
            if (selectThreadList != null) {
                for (int i = 0; i < selectThreadList.size(); i++) {
                    if (selectThreadList.get(i) == position) {
                        isThreadSelected = true;
                        isSelectAll = false;
                        mBackupThreadCount--;
                        mBackupSMSCount = mBackupSMSCount - threadList.get(position).getMessageCount();
                        selectThreadList.remove(i);
                    }
                }
            }
            Intent intent = new Intent();
            intent.setAction("com.chainmobile.mcloud.client.ui.backup.sms.showthreaddetailactivity");
            Bundle bundle = new Bundle();
            String nick = thread.getPersonName();
            // Falls back to the address when the thread has no contact name.
            if (nick == null) {
                nick = thread.getAddress();
            }
            bundle.putString(SMS_PERSON_NAME, nick);
            bundle.putInt(THREAD_ID, threadList.get(position).getThreadId());
            bundle.putBoolean("is_from_locthread", true);
            // The old partial pick and positions are stored before the map entry is removed below,
            // so the detail screen can restore them.
            PassValueUtil.putValue(SMS_LIST_SELECTED, getSMSSelected(position));
            PassValueUtil.putValue(SMS_LIST_SELECTED_POS, selectSMSListsPos.get(position));
            bundle.putBoolean(THREAD_HAS_SELECTED, isThreadSelected);
            bundle.putBoolean(THREAD_SHOWBOX, showBox);
            if (selectSMSMap != null && !isThreadSelected) {
                if (selectSMSMap.containsKey(position)) {
                    mBackupSMSCount = mBackupSMSCount - selectSMSMap.get(position).size();
                    selectSMSMap.remove(position);
                }
            }
            bundle.putBoolean("auto", showAuto);
            bundle.putInt(SMS_COUNT_THREAD, mBackupSMSCount);
            PassValueUtil.putValue(THREAD_SELECTED_ALL, getThreadIds(mAdapter.getSelect()));
            PassValueUtil.putValue(SMS_SELECTED_ALL, getSMSIds(selectSMSMap));
            bundle.putInt(THREAD_POSITION, position);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
