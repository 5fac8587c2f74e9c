package com.huawei.mcs.api.patch.util;

import com.huawei.mcs.common.CommonUtil;

/** Ids of local files for the transfer records. */
public class PatchIdUtils {

    /** The id of a local path: the MD5 hex of the path. */
    public static String computeId(String path) {
        return CommonUtil.md5(path);
    }
}
