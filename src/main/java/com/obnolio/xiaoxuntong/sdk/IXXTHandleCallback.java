package com.obnolio.xiaoxuntong.sdk;

/**
 * Gets the response that this app sent back to the third-party app's entry activity.
 */
public interface IXXTHandleCallback {

    void onRes(BaseResp resp);
}
