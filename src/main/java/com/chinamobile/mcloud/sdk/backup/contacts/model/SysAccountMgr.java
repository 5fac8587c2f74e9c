package com.chinamobile.mcloud.sdk.backup.contacts.model;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.chinamobile.contacts.sdk.utils.PinyinUtils;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/** The system sync switch of the contacts account, and the cloud contact as the list shows it. */
public class SysAccountMgr {

    private static Account account(String accountType) {
        return new Account(CloudSdkAccountManager.getUserInfo().getAccount(), accountType);
    }

    public static boolean getAutosyncType(Context context, String accountType) {
        return ContentResolver.getSyncAutomatically(account(accountType), ContactsContract.AUTHORITY);
    }

    public static void setAutosync(Context context, String accountType, boolean on) {
        ContentResolver.setSyncAutomatically(account(accountType), ContactsContract.AUTHORITY, on);
    }

    /** One cloud contact: its name, the first letter it is listed under, and its fields. */
    public static class ContactEntity implements Serializable {
        private String contactId;
        private String displayName;
        private char firstPinyin = '#';
        private int localPhotoID;
        private int localPhotoIDB;
        private ArrayList<String> friendMobile, homeMail, homeTel, workTel, workMobile, carTel, homeFax, workFax,
                otherFax, pager, otherTel, workMail, otherMail, homeAddress, workAddress, otherAddress, orgPosition;

        public String getContactId() { return contactId; }
        public void setContactId(String contactId) { this.contactId = contactId; }
        public String getDisplayName() { return displayName; }
        public char getFirstPinyin() { return firstPinyin; }

        /** The first letter is that of the name's pinyin, upper case. */
        public void setDisplayName(String displayName, Context context) {
            this.displayName = displayName;
            if (!TextUtils.isEmpty(displayName)) {
                PinyinUtils.init(context);
                String pinyin = PinyinUtils.getInstance().getPinyin(displayName);
                firstPinyin = TextUtils.isEmpty(pinyin) ? '#' : pinyin.toUpperCase(Locale.ENGLISH).charAt(0);
            }
        }

        public void setLocalPhotoID(int id) { localPhotoID = id; }
        public void setLocalPhotoIDB(int id) { localPhotoIDB = id; }
        public ArrayList<String> getFriendMobile() { return friendMobile; }
        public void setFriendMobile(ArrayList<String> v) { friendMobile = v; }
        public ArrayList<String> getHomeMail() { return homeMail; }
        public void setHomeMail(ArrayList<String> v) { homeMail = v; }
        public ArrayList<String> getHomeTel() { return homeTel; }
        public void setHomeTel(ArrayList<String> v) { homeTel = v; }
        public ArrayList<String> getworkTel() { return workTel; }
        public void setworkTel(ArrayList<String> v) { workTel = v; }
        public void setworkMobile(ArrayList<String> v) { workMobile = v; }
        public void setcarTel(ArrayList<String> v) { carTel = v; }
        public void sethomeFax(ArrayList<String> v) { homeFax = v; }
        public void setworkFax(ArrayList<String> v) { workFax = v; }
        public void setotherFax(ArrayList<String> v) { otherFax = v; }
        public void setpager(ArrayList<String> v) { pager = v; }
        public ArrayList<String> getotherTel() { return otherTel; }
        public void setotherTel(ArrayList<String> v) { otherTel = v; }
        public ArrayList<String> getworkMail() { return workMail; }
        public void setworkMail(ArrayList<String> v) { workMail = v; }
        public ArrayList<String> getotherMail() { return otherMail; }
        public void setotherMail(ArrayList<String> v) { otherMail = v; }
        public void sethomeAddress(ArrayList<String> v) { homeAddress = v; }
        public void setworkAddress(ArrayList<String> v) { workAddress = v; }
        public void setotherAddress(ArrayList<String> v) { otherAddress = v; }
        public ArrayList<String> getOrgPosition() { return orgPosition; }
        public void setOrgPosition(ArrayList<String> v) { orgPosition = v; }
    }
}
