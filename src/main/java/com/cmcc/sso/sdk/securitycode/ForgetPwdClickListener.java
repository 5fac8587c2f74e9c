package com.cmcc.sso.sdk.securitycode;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/** "Forgot the code": opens the page the caller gave as descurl. */
class ForgetPwdClickListener implements View.OnClickListener {
    final SsoSecurityCodeActivity activity;

    ForgetPwdClickListener(SsoSecurityCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(activity.descUrl)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.descUrl)));
        }
    }
}
