package com.chinamobile.icloud.im.exception;

/** Stands in for the contacts-sync SDK's NoRWDException (not served): the contacts can't be read or written. */
public class NoRWDException extends Exception {
    public NoRWDException(String message) {
        super(message);
    }
}
