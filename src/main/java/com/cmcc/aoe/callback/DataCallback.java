/*
 * Declares a smaller callback set: a context setter, an init result with code and message, and
 * notified byte data with a state value.
 */
package com.cmcc.aoe.callback;

import android.content.Context;

public abstract class DataCallback {

	public abstract void setContext(Context context);

	public abstract void onInit(int initCode, String message);

	public abstract void onNotifyData(int state, byte[] notify);


}
