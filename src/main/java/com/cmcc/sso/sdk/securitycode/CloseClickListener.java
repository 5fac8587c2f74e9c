package com.cmcc.sso.sdk.securitycode;

import android.view.View;

/** The close icon: leaves the screen without a result. */
class CloseClickListener implements View.OnClickListener {
    final SsoSecurityCodeActivity activity;

    CloseClickListener(SsoSecurityCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
