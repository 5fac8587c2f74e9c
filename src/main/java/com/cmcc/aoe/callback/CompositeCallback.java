/*
 * Fans each AoeCallback event out to every registered listener in the order they were added,
 * passing the arguments through unchanged.
 */
package com.cmcc.aoe.callback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CompositeCallback extends AoeCallback {

	/**
	 * Listeners are kept in insertion order, and duplicates are allowed, so a listener added twice
	 * receives each event twice.
	 */
	private List<AoeCallback> listeners = new ArrayList<AoeCallback>();

	public void addListener(AoeCallback listener) {
		listeners.add(listener);
	}

	/**
	 * The context is not forwarded, so each listener must be given its own context separately.
	 */
	@Override
	public void setContext(Context context) {
	}

	@Override
	public void onFindToken(int code, String token) {
		// The size is read once before the loop, so a listener added during dispatch is not called
		// for the current event.
		for (int i = 0, len = listeners.size(); i < len; ++i) {
			listeners.get(i).onFindToken(code, token);
		}
	}

	@Override
	public void onInit(int code, String msg) {
		for (int i = 0, len = listeners.size(); i < len; ++i) {
			listeners.get(i).onInit(code, msg);
		}
	}

	@Override
	public void onUnregister(int code) {
		for (int i = 0, len = listeners.size(); i < len; ++i) {
			listeners.get(i).onUnregister(code);
		}
	}

	@Override
	public void onNotifyData(int code, byte[] data) {
		for (int i = 0, len = listeners.size(); i < len; ++i) {
			listeners.get(i).onNotifyData(code, data);
		}
	}

	@Override
	public void onState(int stateCode) {
		for (int i = 0, len = listeners.size(); i < len; ++i) {
			listeners.get(i).onState(stateCode);
		}
	}

	@Override
	public void onPostData(int code, byte[] data) {
		for (int i = 0, len = listeners.size(); i < len; ++i) {
			listeners.get(i).onPostData(code, data);
		}
	}

}
