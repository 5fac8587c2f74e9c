/*
 * Renders the read-only detail page for one cloud contact, taken from the serializable extra
 * "cloud_contact" that the contact list puts in its Intent. onCreate inflates the layout, binds
 * the views, then calls one method per field. Each method appends one CloudContactItemView per
 * value to the same container, so the call order is the on-screen order: mobile, home, work and
 * other numbers, then work, home and other mails, then the department. Phone rows are built with
 * the extra true flag and also receive setPhone; mail and department rows get only a title and
 * text.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.contacts.model.SysAccountMgr;
import com.chinamobile.mcloud.sdk.backup.contacts.view.CloudContactItemView;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;

import java.util.List;

public class CloudContactDetailActivity extends CloudSdkBaseActivity {

    /**
     * Filled once in onCreate from the Intent extra; every section method reads it without a null
     * check, so the extra must be present before they run.
     */
    private SysAccountMgr.ContactEntity mContactEntity;
    private TextView mTitle;
    private TextView mTvName;
    private LinearLayout mContainer;

    @Override
    protected void handleMessage(Message message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_contacts_detail_layout);
        mContactEntity = (SysAccountMgr.ContactEntity) getIntent().getSerializableExtra("cloud_contact");
        // initView has to run first, because it sets mTvName and mContainer, which setDisplayName
        // and every section method write to.
        initView();
        setDisplayName();
        // Rows are appended, never inserted, so reordering these calls reorders the page.
        friendMobile();
        homeTel();
        workTel();
        otherTel();
        workMail();
        homeMail();
        otherMail();
        orgPosition();
    }

    /**
     * 界面初始化
     */
    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(R.string.cloud_contact_detail_title);
        findViewById(R.id.top_bar).setBackgroundColor(this.getResources().getColor(R.color.background_grey));
        mTitle.setTextColor(this.getResources().getColor(R.color.black));
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);

        mTvName = (TextView) findViewById(R.id.tv_contact_name);
        mContainer = (LinearLayout) findViewById(R.id.ll_container);
        ImageButton back = (ImageButton)findViewById(R.id.ib_back);
        // Guarded because findViewById returns null when the layout has no view with that id.
        if(back != null){
			back.setOnClickListener(item -> finish());
		}
    }

    /**
     * 设置联系人姓名
     */
    private void setDisplayName() {
        String name = mContactEntity.getDisplayName();
        // When the entity has no name, the text view keeps whatever text the layout gives it.
        if (name != null) {
            mTvName.setText(name);
        }
    }

    /**
     * home电话
     */
    private void homeTel() {
        List<String> homeTel = mContactEntity.getHomeTel();
        // A null or empty list adds no rows; otherwise one row is added per number, in list order,
        // with duplicates included.
        if (homeTel != null && homeTel.size() > 0) {
            for (String phone : homeTel) {
                // The true flag marks a phone row, and the same number goes to both setPhone and
                // setContent, so the shown text and the phone value are the same string.
                CloudContactItemView contactItemView = new CloudContactItemView(this, true);
                contactItemView.setTitle("住宅号码");
                contactItemView.setPhone(phone);
                contactItemView.setContent(phone);
                mContainer.addView(contactItemView);
            }
        }
    }

    /**
     * 手机电话
     */
    private void friendMobile() {
        List<String> moblieTel = mContactEntity.getFriendMobile();
        if (moblieTel != null && moblieTel.size() > 0) {
            for (String phone : mContactEntity.getFriendMobile()) {
                CloudContactItemView contactItemView = new CloudContactItemView(this, true);
                contactItemView.setPhone(phone);
                contactItemView.setTitle("手机");
                contactItemView.setContent(phone);
                mContainer.addView(contactItemView);
            }
        }
    }

    /**
     * 工作电话
     */
    private void workTel() {
        List<String> workTel = mContactEntity.getworkTel();
        if (workTel != null && workTel.size() > 0) {
            for (String phone : workTel) {
                CloudContactItemView contactItemView = new CloudContactItemView(this, true);
                contactItemView.setTitle("工作号码");
                contactItemView.setPhone(phone);
                contactItemView.setContent(phone);
                mContainer.addView(contactItemView);
            }
        }
    }

    /**
     * 其他电话
     */
    private void otherTel() {
        List<String> otherTel = mContactEntity.getotherTel();
        if (otherTel != null && otherTel.size() > 0) {
            for (String phone : otherTel) {
                CloudContactItemView contactItemView = new CloudContactItemView(this, true);
                contactItemView.setTitle("其他号码");
                contactItemView.setPhone(phone);
                contactItemView.setContent(phone);
                mContainer.addView(contactItemView);
            }
        }
    }

    /**
     * 工作邮箱
     */
    private void workMail() {
        List<String> workMail = mContactEntity.getworkMail();
        if (workMail != null && workMail.size() > 0) {
            for (String mail : workMail) {
                // Built with the one-argument constructor and with no setPhone call, unlike the
                // phone rows, so the address is shown only as plain content.
                CloudContactItemView contactItemView = new CloudContactItemView(this);
                contactItemView.setTitle("工作邮箱");
                contactItemView.setContent(mail);
                mContainer.addView(contactItemView);
            }
        }
    }

    /**
     * home邮箱
     */
    private void homeMail() {
        List<String> homeMail = mContactEntity.getHomeMail();
        if (homeMail != null && homeMail.size() > 0) {
            for (String mail : homeMail) {
                CloudContactItemView contactItemView = new CloudContactItemView(this);
                contactItemView.setTitle("住宅邮箱");
                contactItemView.setContent(mail);
                mContainer.addView(contactItemView);
            }
        }
    }

    /**
     * 其他邮箱
     */
    private void otherMail() {
        List<String> otherMail = mContactEntity.getotherMail();
        if (otherMail != null && otherMail.size() > 0) {
            for (String mail : otherMail) {
                CloudContactItemView contactItemView = new CloudContactItemView(this);
                contactItemView.setTitle("其他邮箱");
                contactItemView.setContent(mail);
                mContainer.addView(contactItemView);
            }
        }
    }

    /**
     * 部门
     */
    private void orgPosition() {
        StringBuilder builder = new StringBuilder();
        List<String> orgPosition = mContactEntity.getOrgPosition();
        if (orgPosition != null && orgPosition.size() > 0) {
            // Entries are joined with no separator, so ["Sales", "Lead"] shows as "SalesLead".
            for (String or : orgPosition) {
                builder.append(or);
            }

            // A single department row is added, and only when the list has at least one entry.
            CloudContactItemView contactItemView = new CloudContactItemView(this);
            contactItemView.setTitle("部门");
            contactItemView.setContent(builder.toString());
            mContainer.addView(contactItemView);
        }
    }
}
