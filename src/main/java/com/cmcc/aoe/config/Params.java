/*
 * Holds connection constants: the OS string ("android" plus the release, e.g. "android13"), port
 * 6503 for every environment, and the numeric ParamType codes.
 */
package com.cmcc.aoe.config;

import android.os.Build;

public class Params {

    public static final String osVersion = "android"+ Build.VERSION.RELEASE;

    public static final Integer defaultPort = 6503;
    public static final Integer releasePort = 6503;
    public static final Integer devPort = 6503;
    public static final Integer testPort = 6503;

    public enum ParamType {
        DNS(1),
        PASS(2),
        LONG(3),
        SENDER(4);

        final int code;

        ParamType(int code) {
            this.code = code;
        }

        /**
         * Maps codes 1–4 back to their constants; any other code returns null, so callers must
         * check before use.
         */
        public static ParamType fromCode(int code) {
            switch (code) {
                case 1:
                    return DNS;
                case 2:
                    return PASS;
                case 3:
                    return LONG;
                case 4:
                    return SENDER;
                default:
                    return null;
            }
        }

        public int getCode() {
            return code;
        }
    }
}
