/*
 * Describes content to upload and serializes it as an uploadContentInfo XML fragment. pack runs
 * validate first, so any out-of-range field throws McsException with IllegalInputParam before XML
 * is built. It then writes the fields in fixed order, adds the resCID block only when IDs are
 * present, and appends the packed nested Exif data, if set, just before the closing tag.
 */
package com.huawei.mcs.cloud.trans.upload;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.mcs.cloud.Exif;
import com.huawei.tep.utils.StringUtils;

import java.util.Arrays;

public class UploadContentInfo extends McsPackable {
    public String contentName;

    public long contentSize;

    public String contentDesc;

    public String contentTags;

    public int complexFlag;

    public String complexCid;

    public String[] resCids;

    public String digest;

    public String updateContentID;

    public long fileEtag;

    public long fileVersion;

    public Exif nestedInfo;

    /**
     * Null or empty fields skip their check; set values must meet the limits below, and the first
     * failure throws.
     */
    private void validate() throws McsException {
        // check parameter
        if (null != contentName) {
            // contentName must be at most 255 characters and free of characters that CommonUtil
            // flags as illegal in file names.
            if (contentName.length() > 255
                    || CommonUtil.containsIllegalFileChar(contentName)) {
                throw new McsException(McsError.IllegalInputParam, "contentName is error", 0);
            }
        }

        if (null != contentDesc) {
            if (contentDesc.length() > 255) {
                throw new McsException(McsError.IllegalInputParam, "contentSize is error", 0);
            }
        }

        // contentTags is a comma-separated list of at most 6 tags, each exactly 40 characters; a
        // leading comma, as in ",abc", yields an empty first tag of length 0 and throws, while
        // String.split drops trailing empty entries, so a trailing comma passes.
        if (!StringUtils.isEmpty(contentTags)) {
            String[] tagArray = contentTags.split(",");
            if (tagArray.length > 6)
                throw new McsException(McsError.IllegalInputParam, "contentTAGList is error", 0);
            for (String tag : tagArray) {
                if (tag.length() != 40) {
                    throw new McsException(McsError.IllegalInputParam, "contentTAGList is error", 0);
                }
            }
        }

        // complexCid, every resCids entry, digest and updateContentID are each limited to 32
        // characters.
        if (null != complexCid) {
            if (complexCid.length() > 32)
                throw new McsException(McsError.IllegalInputParam, "comlexCID is error", 0);
        }
        if (!CommonUtil.isEmpty(resCids)) {
            for (String element : resCids) {
                if (element.length() > 32) {
                    throw new McsException(McsError.IllegalInputParam, "resCID is error", 0);
                }
            }
        }

        if (null != digest) {
            if (digest.length() > 32)
                throw new McsException(McsError.IllegalInputParam, "digest is error", 0);
        }

        if (null != updateContentID) {
            if (updateContentID.length() > 32)
                throw new McsException(McsError.IllegalInputParam, "updateContentID is error", 0);
        }
    }

    @Override
    public String pack() throws McsException {
        validate();
        StringBuffer sb = new StringBuffer();
        // Name and description go inside CDATA when non-empty and become empty elements otherwise;
        // tags and complexCid are appended as given, and the numeric fields are always written.
        sb.append("<uploadContentInfo>").append("<contentName>")
                .append(StringUtils.isEmpty(contentName) ? "" : CommonUtil.wrapCdata(contentName))
                .append("</contentName>").append("<contentSize>")
                .append(contentSize).append("</contentSize>")
                .append("<contentDesc>")
                .append(StringUtils.isEmpty(contentDesc) ? "" : CommonUtil.wrapCdata(contentDesc))
                .append("</contentDesc>").append("<contentTAGList>")
                .append(contentTags == null ? "" : contentTags).append("</contentTAGList>")
                .append("<comlexFlag>").append(complexFlag).append("</comlexFlag>")
                .append("<comlexCID>").append(complexCid == null ? "" : complexCid).append("</comlexCID>");
        if (!CommonUtil.isEmpty(resCids)) {
            // The length attribute carries the entry count, so two IDs produce <resCID length="2">
            // followed by two item elements.
            sb.append("<resCID length=\"").append(resCids.length).append("\">");
            for (String element : resCids) {
                sb.append("<item>").append(element).append("</item>");
            }
            sb.append("</resCID>");
        }
        sb.append("<digest>").append(digest == null ? "" : digest).append("</digest>")
                .append("<updateContentID>").append(updateContentID == null ? "" : updateContentID).append("</updateContentID>")
                .append("<fileEtag>").append(fileEtag).append("</fileEtag>")
                .append("<fileVersion>").append(fileVersion).append("</fileVersion>");
        // The nested Exif fragment sits inside uploadContentInfo, so it must be appended before
        // the closing tag; toString leaves it out.
        if (null != nestedInfo) {
            sb.append(nestedInfo.pack());
        }
        sb.append("</uploadContentInfo>");
        return sb.toString();
    }

    @Override
    public String toString() {
        return "UploadContentInfo [contentName=" + contentName + ", contentSize=" + contentSize + ", contentDesc="
                + contentDesc + ", contentTAGList=" + contentTags + ", comlexFlag=" + complexFlag + ", comlexCID="
                + complexCid + ", resCID=" + Arrays.toString(resCids) + ", digest=" + digest + ", updateContentID="
                + updateContentID + ", fileEtag=" + fileEtag + ", fileVersion=" + fileVersion + "]";
    }

}
