/*
 * Validates and serialises a PC upload request into a pcUploadFileRequest XML fragment with no XML
 * declaration. pack calls validateParams first. That call also fills autoCreatePathArray by
 * splitting autoCreatePath, so the array reflects the current path only after validation. pack
 * then writes the scalar fields, the pack output of each upload entry and the split path segments.
 * Null strings become empty elements, and other text passes through escapeXml.
 */
package com.huawei.mcs.cloud.trans.uploadrequest;

import android.text.TextUtils;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.cloud.trans.upload.UploadContentInfo;
import com.huawei.mcs.common.CommonUtil;

import java.io.File;
import java.util.Arrays;

public class PcUploadFileRequestInput extends McsPackable {

    public String              ownerMSISDN;
    public int                 fileCount;

    public long                totalSize;
    public UploadContentInfo[] uploadContentList;
    public String              newCatalogName;
    public String              parentCatalogID;
    public int                 operation;
    public String              path;
    public int                 manualRename;
    public String              autoCreatePath;
    /**
     * Set only when autoCreatePath is non-empty; otherwise it keeps whatever an earlier
     * validateParams call stored.
     */
    private String[]           autoCreatePathArray;

    /**
     * Escapes the five XML special characters so text stays well-formed inside an element. For
     * example, "a&b" becomes "a&amp;b". null is returned as null.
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

    private void validateParams() throws McsException
    {
        // These fields are optional: null passes and only a present value is checked, so an
        // ownerMSISDN of 129 characters fails.
        if (ownerMSISDN != null && ownerMSISDN.length() > 128)
        {
            throw new McsException(McsError.IllegalInputParam, "ownerMSISDN is error", 0);
        }
        // A new catalog name must fit in 256 characters and contain nothing that
        // CommonUtil.containsIllegalFileChar rejects.
        if (newCatalogName != null && (newCatalogName.length() > 256 || CommonUtil.containsIllegalFileChar(newCatalogName)))
        {
            throw new McsException(McsError.IllegalInputParam, "newCatalogName is error", 0);
        }
        if (parentCatalogID != null && parentCatalogID.length() > 32)
        {
            throw new McsException(McsError.IllegalInputParam, "parentCatalogID is error", 0);
        }
        if (!TextUtils.isEmpty(autoCreatePath))
        {
            // File.separator is used as a regular expression. Where it is a slash, "a/b/c" gives
            // three segments and passes, while "a/b/c/d" gives four and is rejected.
            autoCreatePathArray = autoCreatePath.split(File.separator);
            if (autoCreatePathArray.length > 3)
            {
                throw new McsException(McsError.IllegalInputParam, "autoCreatePath is error", 0);
            }
            // The illegal-character check runs on each segment, not on the whole path.
            for (String s : autoCreatePathArray)
            {
                if (CommonUtil.containsIllegalFileChar(s))
                {
                    throw new McsException(McsError.IllegalInputParam, "autoCreatePath is error", 0);
                }
            }
        }
    }

    @Override
    public String pack() throws McsException
    {
        validateParams();

        StringBuffer sb = new StringBuffer();
        sb.append("<pcUploadFileRequest>");

        sb.append("<ownerMSISDN>");
        // Null writes an empty element instead of passing null on to append.
        sb.append(ownerMSISDN == null ? "" : escapeXml(ownerMSISDN));
        sb.append("</ownerMSISDN>");

        sb.append("<fileCount>");
        // Numeric fields are written as decimal text and need no escaping.
        sb.append(fileCount);
        sb.append("</fileCount>");

        sb.append("<totalSize>");
        sb.append(totalSize);
        sb.append("</totalSize>");

        // The whole uploadContentList element is left out when CommonUtil.isEmpty reports the
        // array as empty.
        if (!CommonUtil.isEmpty(uploadContentList))
        {

            sb.append("<uploadContentList ");
            sb.append("length=\"");
            sb.append(uploadContentList.length);
            sb.append("\">");

            // The pack output of each entry is appended as returned, with no further escaping
            // here.
            for (UploadContentInfo uci : uploadContentList)
            {
                sb.append(uci.pack());
            }
            sb.append("</uploadContentList>");
        }

        sb.append("<newCatalogName>");
        sb.append(newCatalogName == null ? "" : escapeXml(newCatalogName));
        sb.append("</newCatalogName>");

        sb.append("<parentCatalogID>");
        sb.append(parentCatalogID == null ? "" : escapeXml(parentCatalogID));
        sb.append("</parentCatalogID>");

        sb.append("<operation>");
        sb.append(operation);
        sb.append("</operation>");

        sb.append("<path>");
        sb.append(path == null ? "" : escapeXml(path));
        sb.append("</path>");

        sb.append("<manualRename>");
        sb.append(manualRename);
        sb.append("</manualRename>");

        // Written only when validateParams produced segments. For example, autoCreatePath "a/b"
        // yields <autoCreatePath length="2"><String>a</String><String>b</String></autoCreatePath>.
        if (!CommonUtil.isEmpty(autoCreatePathArray))
        {
            sb.append("<autoCreatePath ");
            sb.append("length=\"");
            sb.append(autoCreatePathArray.length);
            sb.append("\">");
            for (String s : autoCreatePathArray)
            {
                sb.append("<String>");
                sb.append(escapeXml(s));
                sb.append("</String>");
            }
            sb.append("</autoCreatePath>");
        }

        sb.append("</pcUploadFileRequest>");
        return sb.toString();
    }

    @Override
    public String toString() {
        return "PcUploadFileRequestInput{" +
                "ownerMSISDN='" + ownerMSISDN + '\'' +
                ", fileCount=" + fileCount +
                ", totalSize=" + totalSize +
                ", uploadContentList=" + Arrays.toString(uploadContentList) +
                ", newCatalogName='" + newCatalogName + '\'' +
                ", parentCatalogID='" + parentCatalogID + '\'' +
                ", operation=" + operation +
                ", path='" + path + '\'' +
                ", manualRename=" + manualRename +
                ", autoCreatePath='" + autoCreatePath + '\'' +
                '}';
    }
}
