package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import com.chinamobile.mcloud.sdk.backup.contacts.model.SysAccountMgr;

import java.util.Comparator;

/** Orders cloud contacts by the first letter of their name's pinyin, then by name. */
public class ByNameComparator implements Comparator<SysAccountMgr.ContactEntity> {
    @Override
    public int compare(SysAccountMgr.ContactEntity a, SysAccountMgr.ContactEntity b) {
        int c = Character.compare(a.getFirstPinyin(), b.getFirstPinyin());
        if (c != 0) {
            return c;
        }
        return String.valueOf(a.getDisplayName()).compareTo(String.valueOf(b.getDisplayName()));
    }
}
