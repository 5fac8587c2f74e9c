/*
 * Holds the parameters of a download request, checks their string lengths and serializes them as a
 * downloadRequest XML fragment. Callers set the public fields and then call pack, which validates
 * first, so an over-long value throws McsException with IllegalInputParam before any XML is
 * produced.
 */
package com.huawei.mcs.cloud.trans.download;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;

public class DownloadRequestInput extends McsPackable {
    public String appName;

    public String msisdn;

    public String contentID;

    public String ownerMsisdn;

    public String entryShareCatalogID;

    public int operation;

    public long fileVersion;

    public String path;

    /**
     * Only length is checked, and only for non-null fields: appName up to 64, msisdn and
     * ownerMsisdn up to 128, contentID up to 1650, entryShareCatalogID up to 32 characters; a
     * 1651-character contentID throws, 1650 passes. path, operation and fileVersion are not
     * checked.
     */
    private void validate() throws McsException {
        if (null != appName) {
            if (appName.length() > 64) {
                throw new McsException(McsError.IllegalInputParam, "appname is error", 0);
            }
        }

        if (null != msisdn) {
            if (msisdn.length() > 128) {
                throw new McsException(McsError.IllegalInputParam, "msisdn is error", 0);
            }
        }

        if (null != contentID) {
            if (contentID.length() > 1650) {
                throw new McsException(McsError.IllegalInputParam, "contentID is error", 0);
            }
        }
        if (null != ownerMsisdn) {
            if (ownerMsisdn.length() > 128) {
                throw new McsException(McsError.IllegalInputParam, "owner msisdn is error", 0);
            }
        }

        if (null != entryShareCatalogID) {
            if (entryShareCatalogID.length() > 32) {
                throw new McsException(McsError.IllegalInputParam, "entryShareCatalogID is error", 0);
            }
        }

    }

    @Override
    public String pack() throws McsException {
        validate();
        // Every element is always written, in fixed order; a null string yields an empty element
        // such as <appName></appName>, and the numeric operation and fileVersion are written as
        // decimal text, 0 if never set.
        StringBuffer sb = new StringBuffer();
        sb.append("<downloadRequest>")
                .append("<appName>").append(appName == null ? "" : appName).append("</appName>")
                .append("<MSISDN>").append(msisdn == null ? "" : msisdn).append("</MSISDN>")
                .append("<contentID>").append(contentID == null ? "" : contentID).append("</contentID>")
                .append("<OwnerMSISDN>").append(ownerMsisdn == null ? "" : ownerMsisdn).append("</OwnerMSISDN>")
                .append("<entryShareCatalogID>").append(entryShareCatalogID == null ? "" : entryShareCatalogID).append("</entryShareCatalogID>")
                .append("<operation>").append(operation).append("</operation>")
                .append("<fileVersion>").append(fileVersion).append("</fileVersion>")
                .append("<path>").append(path == null ? "" : path).append("</path>")
                .append("</downloadRequest>");
        return sb.toString();
    }

    @Override
    public String toString() {
        return "DownloadRequestInput [appName=" + appName + ", msisdn=" + msisdn + ", contentID=" + contentID
                + ", ownerMsisdn=" + ownerMsisdn + ", entryShareCatalogID=" + entryShareCatalogID + ", operation=" + operation + ", fileVersion=" + fileVersion + ", path=" + path
                + "]";
    }

}
