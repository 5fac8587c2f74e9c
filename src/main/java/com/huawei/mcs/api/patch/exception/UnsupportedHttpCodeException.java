/*
 * Checked exception carrying an HTTP status code. getCode returns it, and the message embeds it,
 * e.g. "Unsupported http code: 404".
 */
package com.huawei.mcs.api.patch.exception;

public class UnsupportedHttpCodeException extends Exception {
    private static final long serialVersionUID = -8435566044402044583L;
    private int code;

    public UnsupportedHttpCodeException(int code) {
        super("Unsupported http code: " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
