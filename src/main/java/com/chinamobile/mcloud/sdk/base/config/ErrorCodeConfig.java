package com.chinamobile.mcloud.sdk.base.config;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/** The messages shown for the server's result codes. */
public class ErrorCodeConfig {
    public static final Map<String, String> ERROR_CODE_MSG_MAPPING = new HashMap<>();

    static {
        ERROR_CODE_MSG_MAPPING.put(String.valueOf(Constant.XML_RESULT_CODE_FILE_NOT_EXIST), "文件不存在");
        ERROR_CODE_MSG_MAPPING.put(String.valueOf(Constant.XML_RESULT_CODE_CATALOG_LEVEL_MAX), "文件夹层级已达上限");
        ERROR_CODE_MSG_MAPPING.put(String.valueOf(Constant.XML_RESULT_CODE_LENGTH_MAXIMUM_50), "名称不能超过50个字符");
        ERROR_CODE_MSG_MAPPING.put(String.valueOf(Constant.XML_RESULT_CODE_MOVE_LENGTH_MAXIMUM), "路径过长");
        ERROR_CODE_MSG_MAPPING.put(String.valueOf(Constant.XML_RESULT_CODE_SENSITIVE_WORDS), "名称含有敏感词");
        ERROR_CODE_MSG_MAPPING.put(String.valueOf(Constant.XML_RESULT_CODE_MOVE_TO_SELF), "不能移动到自身");
        ERROR_CODE_MSG_MAPPING.put("200000413", "登录已失效，请重新登录");
        ERROR_CODE_MSG_MAPPING.put("1809010036", "登录已失效，请重新登录");
    }

    /** The message of a code, or the caller's default. */
    public String getErrorMsg(String code, String defaultMsg) {
        String msg = code == null ? null : ERROR_CODE_MSG_MAPPING.get(code);
        return TextUtils.isEmpty(msg) ? defaultMsg : msg;
    }

    public String getExceptionMsg(String code) {
        return getErrorMsg(code, "上传失败(" + code + ")");
    }

    public String getExceptionMsgForDownload(String code) {
        return getErrorMsg(code, "下载失败(" + code + ")");
    }
}
