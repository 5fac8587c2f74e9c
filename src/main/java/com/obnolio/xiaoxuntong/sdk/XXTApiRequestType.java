package com.obnolio.xiaoxuntong.sdk;

/**
 * The request types of the SDK, written under "_type"; a response intent carries a positive one.
 */
public enum XXTApiRequestType {
    AHTHORIZE(1);

    public final int value;

    XXTApiRequestType(int value) {
        this.value = value;
    }
}
