/*
 * Builds the XML request body that reports an account's lite upload tasks. pack first runs
 * validateParams, which requires a non-empty account of at most 128 characters. buildXml then
 * writes the account and hands the task list to buildTaskList. Text values pass through escapeXml,
 * so markup characters in ids or paths keep the document well-formed.
 */
package com.huawei.mcs.cloud.trans.syncupload;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.cloud.trans.upload.LiteTaskInfo;
import com.huawei.tep.utils.StringUtils;

import java.util.Arrays;

public class SyncUploadTaskInfoInput extends McsPackable {

    public String account;
    public LiteTaskInfo[] taskList;

    /**
     * Replaces &, <, >, double quote and single quote with their XML entities, so "a<b" becomes
     * "a&lt;b"; null is returned as null.
     */
    private static String escapeXml(String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private String buildTaskList(LiteTaskInfo[] taskList)
    {
        StringBuffer sb = new StringBuffer();

        if (taskList != null)
        {

            // The length attribute is read from the field, and buildXml passes that same field, so
            // the count matches the number of liteTaskInfo entries written.
            sb.append("<taskList length=\"" + this.taskList.length + "\">");

            for (LiteTaskInfo taskInfo : taskList)
            {
                sb.append("<liteTaskInfo>");
                sb.append("<taskID>");
                sb.append(escapeXml(taskInfo.taskID));
                sb.append("</taskID>");

                sb.append("<contentID>");
                sb.append(escapeXml(taskInfo.contentID));
                sb.append("</contentID>");

                // The path element is emitted only when path is present, whereas the taskID and
                // contentID tags are written for every entry.
                if (taskInfo.path != null) {
                    sb.append("<path>");
                    sb.append(escapeXml(taskInfo.path));
                    sb.append("</path>");
                }

                sb.append("</liteTaskInfo>");

            }
        }
        else
        {
            // With no task array the body still carries a list of length 0 that holds one empty
            // liteTaskInfo element.
            sb.append("<taskList length=\"" + "0" + "\">");
            sb.append("<liteTaskInfo>");
            sb.append("</liteTaskInfo>");
        }
        sb.append("</taskList>");
        return sb.toString();
    }

    private void validateParams() throws McsException
    {
        if (StringUtils.isEmpty(account) || account.length() > 128)
        {
            throw new McsException(McsError.IllegalInputParam, "account is error", 0);
        }
    }

    private String buildXml()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<syncUploadTaskInfo>");
        sb.append("<account>");
        sb.append(escapeXml(account));
        sb.append("</account>");
        sb.append(buildTaskList(taskList));
        sb.append("</syncUploadTaskInfo>");

        return sb.toString();
    }

    @Override
    public String pack() throws McsException {

        validateParams();

        return buildXml();
    }

    @Override
    public String toString() {
        return "SyncUploadTaskInfoInput [account=" + account + ", taskList=" + Arrays.toString(taskList) + "]";
    }

}
