package com.chinamobile.mcloud.sdk.backup.contacts.utils;

/** The counts and error of one contacts sync, as the sync reply reports them. */
public class ContactsLog {
    private String errorCode;
    private String errorMsg;
    private String add;
    private String update;
    private String del;
    private String serverAdd;
    private String serverUpdate;
    private String serverDel;

    public static class StringUtil {
        public static boolean isNullOrEmpty(String s) {
            return s == null || s.length() == 0;
        }
    }

    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public String getAdd() { return add; }
    public void setAdd(String add) { this.add = add; }
    public String getUpdate() { return update; }
    public void setUpdate(String update) { this.update = update; }
    public String getDel() { return del; }
    public void setDel(String del) { this.del = del; }
    public String getServerAdd() { return serverAdd; }
    public void setServerAdd(String serverAdd) { this.serverAdd = serverAdd; }
    public String getServerUpdate() { return serverUpdate; }
    public void setServerUpdate(String serverUpdate) { this.serverUpdate = serverUpdate; }
    public String getServerDel() { return serverDel; }
    public void setServerDel(String serverDel) { this.serverDel = serverDel; }
}
