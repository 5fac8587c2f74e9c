package com.obnolio.library.wrapper.retrofit.util;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MSMultiPartUtil {

    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * Wraps plain text as a multipart/form-data body, for use as a form field.
     */
    public static RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MultipartBody.FORM, descriptionString);
    }
}
