package com.chinamobile.mcloud.sdk.trans.util.engine;

/** Which images are kept on disk: everything, nothing, the shown result or the source. */
public enum CacheStrategy {
    ALL, NONE, RESULT, SOURCE
}
