/*
 * Static logging helpers that forward to android.util.Log at each level, prefixing every message
 * with the calling class and method, and logging only while the nested DEBUG flag is true.
 * Overloads without a tag use TAG, and the Throwable overloads pass the exception on so Log prints
 * its stack trace.
 */
package com.obnolio.xiaoxuntong.sdk;

import android.util.Log;

public class AppLogger {
	protected static final String TAG = "XXT.SDK";

	private AppLogger() {
	}

	/**
	 * Index 2 skips buildMessage itself (0) and the d/e/i/v/w wrapper (1), so it names the code
	 * that called the wrapper, e.g. "com.example.Foo.bar(): hello"; calling buildMessage from
	 * elsewhere or adding another layer shifts the reported caller.
	 */
	protected static String buildMessage(String message) {
		StackTraceElement caller = new Throwable().fillInStackTrace()
				.getStackTrace()[2];

		return caller.getClassName() + "." + caller.getMethodName() + "()"
				+ ": " + message;
	}

	public static void d(String msg) {
		if (BuildConfig.DEBUG)
			Log.d(TAG, buildMessage(msg));
	}

	public static void d(String tag, String message) {
		if (BuildConfig.DEBUG)
			Log.d(tag, buildMessage(message));
	}

	public static void d(String msg, Throwable tr) {
		if (BuildConfig.DEBUG)
			Log.d(TAG, buildMessage(msg), tr);
	}

	public static void e(String msg) {
		if (BuildConfig.DEBUG)
			Log.e(TAG, buildMessage(msg));
	}

	public static void e(String tag, String message) {
		if (BuildConfig.DEBUG)
			Log.e(tag, buildMessage(message));
	}

	public static void e(String msg, Throwable tr) {
		if (BuildConfig.DEBUG)
			Log.e(TAG, buildMessage(msg), tr);
	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG)
			Log.i(TAG, buildMessage(msg));
	}

	public static void i(String tag, String message) {
		if (BuildConfig.DEBUG)
			Log.i(tag, buildMessage(message));
	}

	public static void i(String msg, Throwable tr) {
		if (BuildConfig.DEBUG)
			Log.i(TAG, buildMessage(msg), tr);
	}

	public static void v(String msg) {
		if (BuildConfig.DEBUG)
			Log.v(TAG, buildMessage(msg));
	}

	public static void v(String tag, String message) {
		if (BuildConfig.DEBUG)
			Log.v(tag, buildMessage(message));
	}

	public static void v(String msg, Throwable tr) {
		if (BuildConfig.DEBUG)
			Log.v(TAG, buildMessage(msg), tr);
	}

	public static void w(String msg) {
		if (BuildConfig.DEBUG)
			Log.w(TAG, buildMessage(msg));
	}
	
	public static void w(String tag, String message) {
		if (BuildConfig.DEBUG)
			Log.w(tag, buildMessage(message));
	}

	public static void w(String msg, Throwable tr) {
		if (BuildConfig.DEBUG)
			Log.w(TAG, buildMessage(msg), tr);
	}

	public static void w(Throwable tr) {
		if (BuildConfig.DEBUG)
			Log.w(TAG, buildMessage(""), tr);
	}
	
	/**
	 * Because this is a constant true, every wrapper logs; setting it to false turns all of them
	 * into no-ops.
	 */
	class BuildConfig {
		public static final boolean DEBUG = true;
	}
}
