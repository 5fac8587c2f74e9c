/*
 * Receives notice when a connection is established and when it is lost.
 */
package com.obnolio.xiaoxuntong.callback;

public interface ConnectionStateListener {
	public void onConnected();
	public void onDisconnected();
}
