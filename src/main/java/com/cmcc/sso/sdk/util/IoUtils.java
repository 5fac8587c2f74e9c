package com.cmcc.sso.sdk.util;

import java.io.Closeable;
import java.io.IOException;

/** Stream helpers of the sign-in SDK. */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
