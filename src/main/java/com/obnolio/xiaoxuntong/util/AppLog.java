/*
 * Wraps android.util.Log so that each call is dropped unless SwitchConfig.enabled is true. Every
 * message is prefixed with the simple class name, line number and method of the code that called
 * the logging method, and is followed by a separator line. Overloads without a tag log under one
 * fixed tag, and warn exists only in the tagged form.
 */
package com.obnolio.xiaoxuntong.util;

import android.util.Log;

public class AppLog
{
    public static void verbose(String message)
    {
        if(SwitchConfig.enabled)
            Log.v("YN", buildMessage(message));
    }

    public static void verbose(String tag, String message)
    {
        if(SwitchConfig.enabled)
            Log.v(tag, buildMessage(message));
    }

    public static void debug(String message)
    {
        if(SwitchConfig.enabled)
            Log.d("YN", buildMessage(message));
    }

    public static void debug(String tag, String message)
    {
        if(SwitchConfig.enabled)
            Log.d(tag, buildMessage(message));
    }

    public static void info(String message)
    {
        if(SwitchConfig.enabled)
            Log.i("YN", buildMessage(message));
    }

    public static void info(String tag, String message)
    {
        if(SwitchConfig.enabled)
            Log.i(tag, buildMessage(message));
    }

    public static void error(String message)
    {
        if(SwitchConfig.enabled)
            Log.e("YN", buildMessage(message));
    }

    public static void error(String tag, String message)
    {
        if(SwitchConfig.enabled)
            Log.e(tag, buildMessage(message));
    }

    // Prefixes the message with the calling class, line and method
    protected static String buildMessage(String message)
    {
        // Index 0 is buildMessage itself and index 1 is the public logging method, so index 2 is
        // its caller. Calling buildMessage through an extra helper layer would shift this and
        // report the wrong location.
        StackTraceElement[] traces = new Throwable().fillInStackTrace().getStackTrace();
        StackTraceElement caller = traces[2];

        String clazz = caller.getClassName();
        // Strips the package: for caller class a.b.Foo, lastIndexOf gives 3 and the result is Foo.
        // A name without a dot is kept as is, and nested classes keep their $ part, as in Foo$Bar.
        if (clazz.lastIndexOf(".") > 0)
        {
            clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
        }

        StringBuilder sb = new StringBuilder();
        // Produces text such as Foo_42 doWork(): message, then a newline and a row of box-drawing
        // dashes that separates entries in logcat.
        sb.append(clazz).append("_")
                .append(caller.getLineNumber()).append(" ")
                .append(caller.getMethodName()).append("(): ")
                .append(message)
                .append("\n\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504\u2504");
        return sb.toString();
    }

    public static void warn(String tag, String message) {
        if(SwitchConfig.enabled)
            Log.w(tag, buildMessage(message));
    }
}
