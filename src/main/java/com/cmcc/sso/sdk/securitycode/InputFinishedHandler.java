/*
 * Reacts to a finished code entry by showing a progress dialog and sending the entered code, with
 * the activity's app and user fields, to the requester. The reply comes back through the
 * activity's callback.
 */
package com.cmcc.sso.sdk.securitycode;

class InputFinishedHandler implements PayEditText.OnInputFinishedListener {
    final SsoSecurityCodeActivity activity;

    InputFinishedHandler(SsoSecurityCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInputFinished(String payment) {
        // The toast helper must exist before the callback posts its message, because the handler
        // shows its toasts through it.
        activity.toastHelper = new ToastHelper.ToastHelperBuilder()
                .setGravityY(activity.getKeyboardOffset())
                .build();
        activity.showProgressDialog(activity.activityContext);

        // "0" when setting a new code, "1" when verifying
        String mode = activity.setMode ? "0" : "1";

        activity.requester.requestSecurityCode(activity.appId, activity.appKey,
                activity.username, payment, mode, activity.callback);
    }
}
