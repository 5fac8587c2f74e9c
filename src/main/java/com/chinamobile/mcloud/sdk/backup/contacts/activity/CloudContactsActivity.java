/*
 * Lists the user's contacts backed up in the cloud, grouped by first letter, with a letter bar for
 * jumping between groups. onCreate binds the views and gets the contacts logic. It fetches only
 * when a count stored on an earlier run is above zero; otherwise it shows the empty state. Results
 * arrive as handler messages: one stores a fresh count, one asks the logic to sort, one shows the
 * sorted list, and one shows a retry state. showContactsList rebuilds groupPositionList and
 * mContactsMap, which the adapter, the letter jumps and child clicks all index into, and tapping a
 * child opens CloudContactDetailActivity.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.adapter.CloudContactListAdapter;
import com.chinamobile.mcloud.sdk.backup.contacts.IContactsLogic;
import com.chinamobile.mcloud.sdk.backup.contacts.model.SysAccountMgr;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.contacts.view.CommonMultiStatusLayout;
import com.chinamobile.mcloud.sdk.backup.contacts.view.ConfigurableLetterBar;
import com.chinamobile.mcloud.sdk.backup.contacts.view.MyExpandableListView;
import com.chinamobile.mcloud.sdk.backup.contacts.view.TouchView;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * 类CloudContactsActivity的功能描述：联系人的主页
 */
public class CloudContactsActivity extends CloudSdkBaseActivity implements View.OnTouchListener {

    private TextView mTitle;
    private LinearLayout mNoticeLayout;
    private CommonMultiStatusLayout mStatusLayout;
    private MyExpandableListView mListView;              //自定义可扩展ListView
    private ConfigurableLetterBar mLetterBar;            //通讯录快速索引条
    /**
     * Evaluated at construction, before onCreate runs; it prefixes the key under which the last
     * cloud count is stored, so a separate count is kept for each number.
     */
    private String phoneNumber = ConfigUtil.getPhoneNumber(this);        //手机号码
    /**
     * Read from local config in initData and overwritten when a count message carries a value of
     * zero or more; both the first fetch and the retry button skip fetching while it is zero.
     */
    private int mCloudContactCount;                      //云空间个人通讯录数
    private List<SysAccountMgr.ContactEntity> mContactsList = new ArrayList<SysAccountMgr.ContactEntity>();         //联系人列表
    private IContactsLogic mContactsLogic;               //通讯录 Logic
    /**
     * Sorted, de-duplicated uppercase first letters shown on the letter bar; rebuilt on every list
     * refresh.
     */
    protected TreeSet<String> firstWords;                //排序首字母
    private CloudContactListAdapter listAdapter;
    /**
     * Group keys in display order; group position i of the list maps to
     * mContactsMap.get(groupPositionList.get(i)).
     */
    private List<String> groupPositionList = new ArrayList<String>();//结构列表的group分组
    private Map<String, List<SysAccountMgr.ContactEntity>> mContactsMap = new HashMap<String, List<SysAccountMgr.ContactEntity>>();//手机联系人结构map


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_contacts_layout);

        initView();

        initLogic();

        initData();

        initListener();

		ImageButton back = (ImageButton) findViewById(R.id.ib_back);
		if(back != null){
			back.setOnClickListener(item -> finish());
		}

        // Registers the same handler with MessageCenter, in addition to the registration with the
        // logic in initLogic.
        MessageCenter.getInstance().addHandler(mHandler);
        initTranslucenceProgress();
        // initData has already started a fetch when the count is positive, so the progress overlay
        // is shown only then; with a zero count the empty page is already up.
        if (mCloudContactCount > 0) {
            showProgress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 创建联系人数据结构
     *
     * @param contactList
     */
    private void createContactsMap(List<SysAccountMgr.ContactEntity> contactList) {
        // Rebuilds both structures from scratch on every call; the first group is always the empty
        // key with an empty list, so real groups start at position 1.
        groupPositionList.clear();
        mContactsMap.clear();
        groupPositionList.add("");
        mContactsMap.put("", new ArrayList<SysAccountMgr.ContactEntity>());
        char key = '#';
        for (int index = 0, size = contactList.size(); index < size; index++) {
            if (contactList.get(index) != null) {
                // Any first character whose code is above 90 ('Z'), lowercase letters included,
                // goes under '#'; a character at or below 90 gets its own group.
                if (contactList.get(index).getFirstPinyin() > 90)//排在26个英文字母之后的都放到'#'中
                {
                    key = '#';
                } else {
                    key = contactList.get(index).getFirstPinyin();
                }
                // A key is appended to groupPositionList the first time it is seen, so groups
                // follow the first-appearance order of the incoming list. For example, first
                // letters A, B, A, z give the groups "", A, B, # with two contacts under A.
                if (mContactsMap.get(String.valueOf(key)) == null) {
                    mContactsMap.put(String.valueOf(key), new ArrayList<SysAccountMgr.ContactEntity>());
                    groupPositionList.add(String.valueOf(key));
                }
                mContactsMap.get(String.valueOf(key)).add(contactList.get(index));
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // Negative counts are ignored and the previous value is kept; accepted counts are
            // saved under phoneNumber plus "contacts_last_cloud_num", the key initData reads on
            // the next launch.
            case 1342177284:
                //已备份联系人数
                if (msg.arg1 >= 0) {
                    mCloudContactCount = msg.arg1;
                    ConfigUtil.LocalConfigUtil.putInt(CloudContactsActivity.this, phoneNumber + "contacts_last_cloud_num", mCloudContactCount);
                }
                break;
            // The page is not touched here; showContactsList runs only on its own separate
            // message.
            case 1342177289:
                //排序联系人，分组，切字母
                mContactsLogic.sortContacts(mContactsLogic.getContactsList());
                break;
            case 1342177288:
                showContactsList();
                break;
            case 1342177290:
                getContactFailed();
                break;

        }
    }

    /**
     * On failure, shows the refresh status with its retry button, hides the list and letter bar,
     * and clears the progress overlay.
     */
    private void getContactFailed() {
        mStatusLayout.setStatus(CommonMultiStatusLayout.Status.REFRESH);
        mStatusLayout.setVisibility(View.VISIBLE);

        mListView.setVisibility(View.GONE);
        mLetterBar.setVisibility(View.GONE);

        hideProgress();
    }

    /**
     * 界面初始化
     */
    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(R.string.cloud_contact_title);
        findViewById(R.id.top_bar).setBackgroundColor(this.getResources().getColor(R.color.background_grey));
        mTitle.setTextColor(this.getResources().getColor(R.color.black));
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mNoticeLayout = ((LinearLayout) this.findViewById(R.id.ll_cloud_contact_notice));
        mStatusLayout = (CommonMultiStatusLayout) this.findViewById(R.id.status_layout);
        mStatusLayout.setVisibility(View.VISIBLE);

        mListView = (MyExpandableListView) findViewById(R.id.lv_cloud_contact);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnTouchListener(this);
        mLetterBar = (ConfigurableLetterBar) findViewById(R.id.lb_cloud_contact);

    }

    private void initLogic() {
        mContactsLogic = (IContactsLogic) LogicBuilder.getInstance(this)
                .getLogicByInterfaceClass(IContactsLogic.class);
        // the logic's load and sort messages go to the handlers added to it
        mContactsLogic.addHandler(mHandler);
    }

    private void initData() {
        mContactsList = new ArrayList<>();
        mCloudContactCount = ConfigUtil.LocalConfigUtil.getInt(this, phoneNumber + "contacts_last_cloud_num");
        if (mCloudContactCount > 0) {
            //获取云空间的个人通讯录，根据条数
            mContactsLogic.getCloudContacts(mCloudContactCount);
        } else {
            //显示空页面
            showEmptey();
        }
    }

    private void initListener() {
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Resolves the clicked contact through the same key list and map given to the
                // adapter, so both must come from the latest createContactsMap call.
                SysAccountMgr.ContactEntity contactEntity = mContactsMap.get(groupPositionList.get(groupPosition)).get(childPosition);
                Logger.d("", "onChildClick: contact" + contactEntity.toString());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The key "cloud_contact" must match the one CloudContactDetailActivity reads.
                bundle.putSerializable("cloud_contact", contactEntity);
                intent.setClass(CloudContactsActivity.this, CloudContactDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            }
        });

        //设置字母监听
        mLetterBar.setOnTouchLeterChangeListener(new TouchView.OnTouchLeterChangeListener() {
            // Start, move and end all jump the list the same way, so dragging along the bar
            // scrolls the list group by group.
            @Override
            public void onTouchLeterStart(String letter) {
                jumpToSelected(letter);
            }

            @Override
            public void onTouchLeterMove(String letter) {
                jumpToSelected(letter);
            }

            @Override
            public void onTouchLeterEnd(String letter) {
                jumpToSelected(letter);
            }
        });

        //重试
        mStatusLayout.setRefreshBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current count, which a count message may have changed since
                // initData ran.
                if (mCloudContactCount > 0) {
                    //获取云空间的个人通讯录，根据条数
                    mContactsLogic.getCloudContacts(mCloudContactCount);
                } else {
                    //显示空页面
                    showEmptey();
                }
            }
        });
    }

    /**
     * 设置特定字母被选中时所在分组的位置(分组功能所独有的)
     *
     * @param str 被选中的字母
     */
    private void jumpToSelected(String str) {
        if (str == null) {
            return;
        }
        // getIndexPos returns -1 for a letter with no group, and in that case the list stays where
        // it is.
        if (listAdapter.getIndexPos(str) != -1) {
            mListView.setSelectedGroup(listAdapter.getIndexPos(str));
        }
    }

    /**
     * 显示联系人列表
     */
    private void showContactsList() {
        mContactsList = mContactsLogic.getContactsList();
        // An empty result shows the empty page instead; both branches end by hiding the progress
        // overlay.
        if (mContactsList.size() > 0) {
            createContactsMap(mContactsList);
            // The adapter is created and attached only once; later refreshes just pass it new
            // data.
            if (listAdapter == null) {
                listAdapter = new CloudContactListAdapter(this, mListView);
                mListView.setAdapter(listAdapter);
            }
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.adapter_cloud_contact_group_item_layout, mListView, false);
            mListView.setHeaderView(view);
            listAdapter.setList(mContactsMap, groupPositionList);
            listAdapter.notifyDataSetChanged();
            // All groups are expanded, so every contact is visible without tapping a header.
            mListView.expandAllGroups();

            //展示快捷字母列表
            firstWords = new TreeSet<>();
            ArrayList<String> charList = new ArrayList<>();
            for (SysAccountMgr.ContactEntity contact : mContactsList) {
                // Locale.ENGLISH keeps the upper-casing the same on every device locale; the
                // TreeSet sorts the letters and drops repeats, so contacts starting with A, c and
                // a give the bar A, C.
                firstWords.add(("" + contact.getFirstPinyin()).toUpperCase(Locale.ENGLISH));
            }
            charList.addAll(firstWords);
            mLetterBar.setWords(charList);

            mListView.setVisibility(View.VISIBLE);
            mLetterBar.setVisibility(View.VISIBLE);
            mStatusLayout.setVisibility(View.GONE);
            mNoticeLayout.setVisibility(View.VISIBLE);
        } else {
            //显示获取联系人空
            showEmptey();
        }
        hideProgress();
    }

    /**
     * 显示获取联系人空
     */
    private void showEmptey() {
        // Also hides the list, letter bar and notice banner and clears the progress overlay, so it
        // covers both the zero-count start and an empty fetch result.
        mStatusLayout.setStatus(CommonMultiStatusLayout.Status.EMPTY);
        mStatusLayout.setEmptyImageResource(R.drawable.groupempty_img);
        mStatusLayout.setEmptyText(getString(R.string.cloud_contact_without_contact_prompt));
        mStatusLayout.setEmptyTextVisible(View.VISIBLE);
        mStatusLayout.setVisibility(View.VISIBLE);

        mListView.setVisibility(View.GONE);
        mLetterBar.setVisibility(View.GONE);
        mNoticeLayout.setVisibility(View.GONE);
        hideProgress();
    }


    /**
     * Returning false leaves the touch to the list's own handling, so scrolling and clicks still
     * work.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
