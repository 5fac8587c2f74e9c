/*
 * Builds the XML body of a directory sync request. pack calls validate and then writes account,
 * then a catalogIDList whose length attribute is the array size with one catalogID element per ID.
 * After that come syncToken, syncFlag, depth, pageSize, inhDelItem and snapshotToken as decimal
 * text. Only account and catalogIdList are checked; the numeric fields are sent as they stand and
 * are 0 when unset. Unlike the other request builders here, no XML declaration is written first.
 */
package com.huawei.mcs.cloud.file.content.sync;

import java.util.Arrays;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.StringUtils;

public class SyncDirFileInfoInput extends McsPackable
{
    public String account;

    public String[] catalogIdList;

    public long syncToken;

    public int syncFlag;

    public int depth;

    public int pageSize;

    public int inhDelItem;

    public long snapshotToken;

    @Override
    public String pack() throws McsException {
        // validate makes sure catalogIdList is non-empty before its length is read below.
        validate();

        StringBuffer sb = new StringBuffer();

        sb.append("<syncDirFileInfo>");
        sb.append("<syncDirFileInfoReq>");

        sb.append("<account>");
        sb.append(account);
        sb.append("</account>");

        sb.append("<catalogIDList ");

        sb.append("length=\"");
        // For example, two IDs give length="2" followed by two catalogID elements.
        sb.append(catalogIdList.length);
        sb.append("\">");
        for (String catalogID : catalogIdList) {
            sb.append("<catalogID>");
            sb.append(catalogID);
            sb.append("</catalogID>");
        }
        sb.append("</catalogIDList>");

        sb.append("<syncToken>");
        sb.append(syncToken);
        sb.append("</syncToken>");

        sb.append("<syncFlag>");
        sb.append(syncFlag);
        sb.append("</syncFlag>");

        sb.append("<depth>");
        sb.append(depth);
        sb.append("</depth>");

        sb.append("<pageSize>");
        sb.append(pageSize);
        sb.append("</pageSize>");

        sb.append("<inhDelItem>");
        sb.append(inhDelItem);
        sb.append("</inhDelItem>");

        sb.append("<snapshotToken>");
        sb.append(snapshotToken);
        sb.append("</snapshotToken>");

        sb.append("</syncDirFileInfoReq>");
        sb.append("</syncDirFileInfo>");

        return sb.toString();
    }

    /**
     * Account must be 1 to 128 chars, and catalogIdList must not be empty by CommonUtil.isEmpty;
     * the numeric fields have no range checks.
     */
    private void validate() throws McsException {
        if (StringUtils.isEmpty(account) || account.length() > 128) {
            throw new McsException(McsError.IllegalInputParam, "account is error", 0);
        }
        if (CommonUtil.isEmpty(catalogIdList)) {
            throw new McsException(McsError.IllegalInputParam, "catalogIDList is error", 0);
        }
    }

    @Override
    public String toString() {
        return "SyncDirFileInfoReq [account=" + account + ", catalogIDList=" + Arrays.toString(catalogIdList) +
                ", syncToken=" + syncToken + ", syncFlag=" + syncFlag + ", depth=" + depth
                + ", pageSize=" + pageSize + ", inhDelItem=" + inhDelItem + "]";

    }
}
