/*
 * Base for requests to the isbo service. The constructor fixes the URL prefix from configuration
 * once. setRequestHead then adds gzip, authorization, event and JSON content headers after the
 * parent's headers.
 */
package com.huawei.mcs.cloud;

import android.text.TextUtils;

import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsCallback;
import com.huawei.mcs.base.request.McsRequest;

public abstract class IsboOperation extends McsRequest {
    private final String Default_ISBO_ADDR = "http://ose1.storage.example:5180";

    private final String Default_ISBO_SUFFIX = "/isbo";

    protected String ISBORequestURLPrefix;

    public IsboOperation(Object owner, McsCallback callback) {
        super(owner, callback);
        // A missing or empty addr_isbo falls back to the built-in address. The value is then
        // trimmed and gets /isbo appended, so a configured ' host ' becomes 'host/isbo'.
        ISBORequestURLPrefix = McsConfig.getString("addr_isbo");
        if (TextUtils.isEmpty(ISBORequestURLPrefix)) {
            ISBORequestURLPrefix = Default_ISBO_ADDR;
        }
        ISBORequestURLPrefix = ISBORequestURLPrefix.trim();
        ISBORequestURLPrefix = ISBORequestURLPrefix + Default_ISBO_SUFFIX;
    }

    @Override
    protected int onSuccess() {
        return 0;
    }

    @Override
    protected int onError() {
        return 0;
    }

    @Override
    protected void setRequestHead() throws McsException {
        super.setRequestHead();

        // The setting must hold a Boolean; unboxing a missing value throws.
        boolean isGzip = (Boolean) McsConfig.getObject("Mcs_GZip_Response");
        if (isGzip) {
            mRequestHeadMap.put("Accept-Encoding", "gzip,deflate");
        }
        mRequestHeadMap.put("Authorization", McsConfig.getString("user_author_key"));
        if (eventID != null) {
            mRequestHeadMap.put("X-EventID", eventID);
        }
        mRequestHeadMap.put("Content-Type", "application/json; charset=UTF-8");
    }
}
