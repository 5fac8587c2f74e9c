package com.zendatro.API;

/**
 * One answer of the CSS server: its status code and what it carried back.
 */
public class CSSResult<K, V> {
    private final K status;
    private final V resp;

    public CSSResult(K status, V resp) {
        this.status = status;
        this.resp = resp;
    }

    public K getStatus() {
        return status;
    }

    public V getResp() {
        return resp;
    }
}
