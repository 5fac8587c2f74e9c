/*
 * Generic request parsed from the page's JSON, keyed by call_name.
 */
package com.obnolio.xiaoxuntong.ztzhxy;

import java.io.Serializable;

public class JsRequest<T> implements Serializable {
    public String call_name;
    public T data;
}
