/*
 * Builds the XML body of a request to delete an upload task. pack validates first and only then
 * builds a complete document, including the XML declaration, from the account, the task ID, the
 * CDATA-wrapped file name and the path.
 */
package com.huawei.mcs.cloud.trans.upload.delete;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.StringUtils;

public class DelUploadTaskInput extends McsPackable {

    public String account;
    public String uploadTaskID;
    public String fileName;
    public String path;

    private String buildXml() {
        StringBuffer sb = new StringBuffer();
        // account and uploadTaskID are appended as-is, since validate has required them; a null
        // path becomes an empty element.
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<delUploadTask>")
                .append("<account>").append(account).append("</account>")
                .append("<taskID>").append(uploadTaskID).append("</taskID>")
                .append("<fileName>")
                .append(CommonUtil.wrapCdata(fileName))
                .append("</fileName>")
                .append("<path>").append(path == null ? "" : path).append("</path>")
                .append("</delUploadTask>");
        return sb.toString();
    }

    /**
     * account must be non-empty and at most 128 characters, and uploadTaskID must be non-empty;
     * fileName and path are not checked.
     */
    private void validate() throws McsException {
        if (StringUtils.isEmpty(account) || account.length() > 128) {
            throw new McsException(McsError.IllegalInputParam, "account is error", 0);
        }

        if (StringUtils.isEmpty(uploadTaskID)) {
            throw new McsException(McsError.IllegalInputParam, "UploadTaskID length is error", 0);
        }
    }

    @Override
    public String pack() throws McsException {
        validate();
        return buildXml();
    }

    @Override
    public String toString() {
        return "DelUploadtaskInput [account=" + account +
                ", uploadTaskID=" + uploadTaskID +
                ", fileName=" + fileName +
                ", path=" + path +
                "]";
    }

}
