/*
 * Handles the server reply to a code request. Failure replies go to the activity's static result
 * callback, and then one message is posted to the activity's handler. The message's what value
 * picks the toast style and its text comes from a string resource.
 */
package com.cmcc.sso.sdk.securitycode;

import android.os.Message;

import org.json.JSONObject;

import com.cmcc.sso.sdk.ResourceIds;
import com.cmcc.sso.sdk.auth.ResultCallback;
import com.cmcc.sso.sdk.util.Logger2;

class SecurityCodeResultCallback implements ResultCallback {
    final SsoSecurityCodeActivity activity;

    SecurityCodeResultCallback(SsoSecurityCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject response) {
        Logger2.logWithTag("SsoSecurityCodeActivity", "" + response);
        // A null reply posts no message and reaches no callback.
        if (response == null) {
            return;
        }
        // A missing resultCode reads as -1 and falls into the generic error branch.
        int code = response.optInt("resultCode", -1);
        // Success is not forwarded here; on success the outer callback is reached later through
        // finishWithResult.
        if (code != 102000) {
            if (SsoSecurityCodeActivity.resultCallback != null) {
                SsoSecurityCodeActivity.resultCallback.onResult(response);
            }
        }

        SsoSecurityCodeActivity.SecurityCodeHandler h;
        Message msg;
        int stringId;

        if (code == 102000) {
            if (activity.setMode) {
                h = activity.handler;
                stringId = ResourceIds.StringIds.sso_string_seccode_set_success;
            } else {
                h = activity.handler;
                stringId = ResourceIds.StringIds.sso_string_seccode_valify_success;
            }
            msg = Message.obtain(h, 0, activity.getString(stringId));
        } else {
            // what 2 (warning toast) covers codes 102101, 102102 and 103154, and what 1 (error
            // toast) covers 103153 and every other failure code. In both cases the handler clears
            // the input.
            int resultWhat = 2;
            if (code == 102101 || code == 102102) {
                h = activity.handler;
                stringId = ResourceIds.StringIds.sso_string_net_system_exception;
            } else if (code == 103154) {
                h = activity.handler;
                stringId = ResourceIds.StringIds.sso_string_operator_limited;
            } else {
                resultWhat = 1;
                if (code == 103153) {
                    h = activity.handler;
                    stringId = ResourceIds.StringIds.sso_string_seccode_error;
                } else {
                    h = activity.handler;
                    stringId = ResourceIds.StringIds.sso_string_service_exception_retry;
                }
            }
            msg = Message.obtain(h, resultWhat, activity.getString(stringId));
        }
        h.sendMessage(msg);
    }
}
