package com.cmcc.aoe.http;

import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP request of the push client: address, query parameters, headers and body; the answer
 * lands in response.
 */
public class BaseRequest {

    public String url;
    public Map<String, String> params = new HashMap<String, String>();
    public Map<String, String> headers = new HashMap<String, String>();
    public String response;

    /** The body to POST; an empty one by default. */
    public String getBody() {
        return "";
    }

    /** Fills headers; a request that needs some overrides it. */
    protected void prepareHeaders() {
    }
}
