package com.zendatro.API;

/**
 * Receives the results of the CSS calls: a plain request, a file synced from the server and a
 * file synced to it. number is the device the call was about.
 */
public interface HttpAsyncCallBack {
    void onGetResult(String number, CSSResult<Integer, String> res);

    void onGetSyncFromResult(String number, CSSResult<Integer, byte[]> res);

    void onGetSyncToResult(String number, CSSResult<Integer, Boolean> res);
}
