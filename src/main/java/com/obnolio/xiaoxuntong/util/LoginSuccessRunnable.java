/*
 * Finishes a successful cloud login on the UI thread: it cancels CloudLoginHelper's progress
 * dialog and calls its stored listener, through one shared instance.
 */
package com.obnolio.xiaoxuntong.util;

final class LoginSuccessRunnable implements Runnable {

    private static final LoginSuccessRunnable INSTANCE = new LoginSuccessRunnable();

    private LoginSuccessRunnable() {

    }

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {

        CloudLoginHelper.progressDialog.cancel();

        if (CloudLoginHelper.loginListener != null) {
            CloudLoginHelper.loginListener.onComplete();
        }

    }
}
