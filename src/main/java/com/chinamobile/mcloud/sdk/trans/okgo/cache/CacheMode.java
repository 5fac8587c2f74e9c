package com.chinamobile.mcloud.sdk.trans.okgo.cache;

/** Cache policy of the transfer client; transfers use none. */
public enum CacheMode {
    NO_CACHE
}
