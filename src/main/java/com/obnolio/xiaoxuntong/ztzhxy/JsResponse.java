/*
 * Generic reply serialized to JSON for the page, with error fields.
 */
package com.obnolio.xiaoxuntong.ztzhxy;

import java.io.Serializable;

public class JsResponse<T> implements Serializable {

    public int error_code;
    public String error_msg;
    public String call_name;
    public T data;

}
