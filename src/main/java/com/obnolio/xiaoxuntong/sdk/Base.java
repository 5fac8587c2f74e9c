package com.obnolio.xiaoxuntong.sdk;

/**
 * The common base of the SDK's requests and responses (BaseReq, BaseResp), which travel between
 * the apps as intent extras.
 */
public abstract class Base {
}
