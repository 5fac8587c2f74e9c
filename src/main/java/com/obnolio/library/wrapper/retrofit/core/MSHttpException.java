package com.obnolio.library.wrapper.retrofit.core;

/**
 * A failed HTTP call: code 1001 when the call was cancelled, 1002 when the server refused it or
 * the transfer broke off, otherwise the HTTP status.
 */
public class MSHttpException extends Exception {

    public static final int CODE_CANCELLED = 1001;
    public static final int CODE_FAILED = 1002;

    private final int code;

    public MSHttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
