package com.obnolio.xiaoxuntong.sdk;

import android.content.Intent;

/**
 * What a third-party app calls to log in through this app (XXTApiImpl).
 */
public interface IXXTAPI {

    void handleIntent(Intent intent, IXXTHandleCallback callback);

    boolean isXXTAppInstalled();

    void lognInXXT();

    boolean openXXTApp();

    boolean registerApp();

    void sendRequest(BaseReq req);
}
