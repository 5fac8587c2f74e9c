/*
 * Shows one labelled contact field, a title and a value, inflated from a layout, with optional
 * call and SMS buttons. The buttons open the dialer or a messaging app for the number given by
 * setPhone.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chinamobile.mcloud.sdk.backup.R;

public class CloudContactItemView extends ConstraintLayout {
    private String phoneNumber;
    private boolean isShowIcon = false; //默认为false
    private Context mContext;
    private TextView mTitle;
    private TextView mContent;
    private ImageView mIvCall,mIvSms;

    public CloudContactItemView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /**
     * The icon flag must be set before initView(), because the visibility of both buttons is
     * decided only there and no setter changes it later.
     */
    public CloudContactItemView(Context context, boolean isShowIcon) {
        super(context);
        this.mContext = context;
        this.isShowIcon = isShowIcon;
        initView();
    }

    private void initView() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_cloud_contact_phone, this);
        mTitle = inflate.findViewById(R.id.tv_title);
        mContent = inflate.findViewById(R.id.tv_content);
        mIvCall = inflate.findViewById(R.id.iv_phone_call);
        mIvSms = inflate.findViewById(R.id.iv_sms_send);
        if (isShowIcon) {
            mIvCall.setVisibility(VISIBLE);
            mIvSms.setVisibility(VISIBLE);
        } else {
            mIvCall.setVisibility(GONE);
            mIvSms.setVisibility(GONE);
        }
        // The listeners read phoneNumber when tapped, so setPhone can be called after
        // construction. If no number has been set, a tap does nothing.
        mIvSms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneNumber != null) {
                    Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
                    // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
                    // number without sending anything.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    mContext.startActivity(intent);
                }
            }
        });
        mIvCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneNumber != null) {
                    Uri uri = Uri.parse("tel:" + phoneNumber);
                    // ACTION_DIAL only fills the number into the dialer; the user still has to
                    // place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    mContext.startActivity(intent);
                }
            }
        });
    }


    public void setContent(String content) {
        // Null is ignored and keeps the previous text, while an empty string clears it; setTitle
        // behaves the same way.
        if (content != null) {
            mContent.setText(content);
        }
    }

    public void setPhone(String phone) {
        this.phoneNumber = phone;
    }

    public void setTitle(String title) {
        if (title != null) {
            mTitle.setText(title);
        }
    }
}
