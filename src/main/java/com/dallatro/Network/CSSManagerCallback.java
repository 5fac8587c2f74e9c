/*
 * Implements the three HttpAsyncCallBack results by printing the number, status and response to
 * standard output. The byte-array response is printed through Arrays.toString so its element
 * values appear. None of the methods changes any state.
 */
package com.dallatro.Network;

import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;

import java.util.Arrays;

class CSSManagerCallback implements HttpAsyncCallBack{
    /**
     * Set once by the constructor; none of the callbacks shown reads it.
     */
    final CSSManager manager;

    CSSManagerCallback(CSSManager manager) {
        this.manager = manager;
    }

    @Override
    public void onGetResult(String number, CSSResult<Integer, String> res) {
        System.out.println("onGetResult " + number +" code:" + res.getStatus()+" "+res.getResp());
            
    }

    @Override
    public void onGetSyncFromResult(String number,
            CSSResult<Integer, byte[]> res) {
        // Without Arrays.toString, printing the array would show only its type and hash.
        System.out.println("onGetSyncFromResult " + number +" code:" + res.getStatus()+" "+Arrays.toString(res.getResp()));
    }

    @Override
    public void onGetSyncToResult(String number, CSSResult<Integer, Boolean> res) {
        System.out.println("onGetSyncFromResult " + number +" code:" + res.getStatus()+" "+res.getResp());
    }
   
}
