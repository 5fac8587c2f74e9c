package com.chinamobile.mcloud.sdk.common.util;

/** Called once an action has succeeded. */
public interface OnSuccessListener {
    void onSuccess();
}
