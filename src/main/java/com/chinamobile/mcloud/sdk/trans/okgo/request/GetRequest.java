package com.chinamobile.mcloud.sdk.trans.okgo.request;

import com.chinamobile.mcloud.sdk.trans.okgo.request.base.Request;

/** GET of a URL, e.g. a file's download address. */
public class GetRequest extends Request<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest(okhttp3.Request.Builder builder) {
        return builder.get().build();
    }
}
