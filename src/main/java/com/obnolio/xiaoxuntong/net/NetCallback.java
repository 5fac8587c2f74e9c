/*
 * Receives a result object and, separately, a completion notice.
 */
package com.obnolio.xiaoxuntong.net;

public interface NetCallback {
	void onResult(Object obj);
	
	void onComplete();
}
