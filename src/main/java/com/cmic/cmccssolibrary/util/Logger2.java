/*
 * Wraps android.util.Log behind one static switch, on by default; setEnabled silences or restores
 * both debug and error output for all callers.
 */
package com.cmic.cmccssolibrary.util;

import android.util.Log;

public class Logger2 {

    private static boolean enabled = true;

    public static void debug(String tag, String msg) {

        if (enabled) {
            Log.d(tag, msg);
        }

    }


    public static void error(String tag, String msg) {

        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void setEnabled(boolean edit){
        enabled = edit;
    }


}
