/*
 * Declares two callbacks, invoked when something network-related opens or closes.
 */
package com.obnolio.xiaoxuntong.net;

public interface NetStateListener {
	void onOpen();

	void onClose();
}
