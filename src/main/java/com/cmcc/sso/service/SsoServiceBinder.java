package com.cmcc.sso.service;

import android.os.Bundle;

import com.cmcc.sso.sdk.util.Logger2;

/**
 * Forwards each non-null Bundle and its callback to SsoService's static controller; a null Bundle
 * is logged and dropped, and calls do nothing while no controller is set.
 */
class SsoServiceBinder extends ISsoService.SsoServiceStub {

    final SsoService service;

    SsoServiceBinder(SsoService service) {
        this.service = service;
    }

    @Override
    public void process(Bundle bundle, IpcCallback mIpcCallback) {
        if (bundle == null) {
            Logger2.error("CMCC_SSO", "process bundle is empty");
            return;
        }
        if (SsoService.controller != null) {
            SsoService.controller.process(bundle, mIpcCallback);
        }
    }

}
