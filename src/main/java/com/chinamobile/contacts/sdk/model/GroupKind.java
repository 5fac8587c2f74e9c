/*
 * Group model that extends GroupMembershipKind with a display name, a focus flag and a list of raw
 * contact ids. It also holds reserved ids with their labels ("all", "frequent contacts",
 * "ungrouped"), plus the account name and type pairs for HTC and LG sync accounts.
 */
package com.chinamobile.contacts.sdk.model;

import com.chinamobile.icloud.im.sync.model.GroupMembershipKind;

import java.util.ArrayList;
import java.util.List;

/*
 * GroupKind data wrapper class
 */
public class GroupKind extends GroupMembershipKind {

    /**
     * 0, -2 and -1 are reserved ids for the "all", "frequent" and "ungrouped" pseudo-groups,
     * paired with the labels below.
     */
    public static final int ALL_GROUP_ID = 0;
    public static final long COMMON_GROUP_ID = -2L;
    public static final String GROUP_ALL_TEXT = "全部";
    public static final String GROUP_COMMON_TEXT = "常用联系人";
    public static final String GROUP_NO_TEXT = "未分组";
    /**
     * HTC account used for groups
     */
    public static final String HTC_ACCOUNT_NAME = "pcsc";
    public static final String HTC_ACCOUNT_TYPE = "com.htc.android.pcsc";
    /**
     * LG account used for groups
     */
    public static final String LG_ACCOUNT_NAME = "LG PC Suite";
    public static final String LG_ACCOUNT_TYPE = "com.mobileleader.sync";
    public static final int NO_GROUP_ID = -1;
    public static final String HTC = "HTC";
    public static final String LG = "LG";
    private final List<Integer> rawContactIdList = new ArrayList<Integer>();
    private String name;
    private boolean isFocuse = false;

    public List<Integer> getContactRawIdList() {
        // Returns the live list, so changes made by callers show up in getCount.
        return rawContactIdList;
    }

    public int getCount() {
        return rawContactIdList != null ? rawContactIdList.size() : 0;
    }

    public String getName() {
        return name;
    }

    public boolean isFocuse() {
        return isFocuse;
    }

    public void setFocuse(boolean isFocuse) {
        this.isFocuse = isFocuse;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRawContactIdList(List<Integer> contactRawIdList) {
        // Appends rather than replaces: two calls with [1,2] leave [1,2,1,2] and a count of 4.
        this.rawContactIdList.addAll(contactRawIdList);
    }
}
