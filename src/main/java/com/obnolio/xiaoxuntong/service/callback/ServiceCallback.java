package com.obnolio.xiaoxuntong.service.callback;

/**
 * What a screen leaves with the service manager or an evaluation store to hear from them; the
 * applications tab clears them before it opens the notice and homework pages.
 */
public interface ServiceCallback {
}
