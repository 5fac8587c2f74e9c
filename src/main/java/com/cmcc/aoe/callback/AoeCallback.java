/*
 * Declares the callbacks an implementation must supply: int-coded results for token lookup, init,
 * unregister, and notified or posted byte data, plus state changes and a context setter.
 */
package com.cmcc.aoe.callback;

import android.content.Context;

public abstract class AoeCallback {

	public abstract void onFindToken(int code, String token);

	public abstract void onInit(int code, String msg);

	public abstract void onUnregister(int code);

	public abstract void onNotifyData(int code, byte[] data);

	public abstract void setContext(Context context);

	public abstract void onState(int stateCode);

	public abstract void onPostData(int code, byte[] data);

}
