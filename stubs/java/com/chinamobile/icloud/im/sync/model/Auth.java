package com.chinamobile.icloud.im.sync.model;

/** Stands in for the contacts-sync SDK's Auth (not served): the session of one sync run and its outcome. */
public class Auth {
    private String session;
    private String token;
    private String userId;
    private String username;
    private String deviceId;
    private String channelId;
    private String apkVersion;
    private boolean autoSync;
    private boolean thirdPart;
    private int result_code;
    private int error_code;
    private String error_message;
    private String mContact_session;
    private String syncSn;
    private boolean enableSync;
    private String aoiToken;
    private String imei;

    public String getSession() { return session; }
    public void setSession(String session) { this.session = session; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getApkVersion() { return apkVersion; }
    public void setApkVersion(String apkVersion) { this.apkVersion = apkVersion; }
    public boolean isAutoSync() { return autoSync; }
    public void setAutoSync(boolean autoSync) { this.autoSync = autoSync; }
    public boolean isThirdPart() { return thirdPart; }
    public void setThirdPart(boolean thirdPart) { this.thirdPart = thirdPart; }
    public int getResult_code() { return result_code; }
    public void setResult_code(int result_code) { this.result_code = result_code; }
    public int getError_code() { return error_code; }
    public void setError_code(int error_code) { this.error_code = error_code; }
    public String getError_message() { return error_message; }
    public void setError_message(String error_message) { this.error_message = error_message; }
    public String getmContact_session() { return mContact_session; }
    public void setmContact_session(String mContact_session) { this.mContact_session = mContact_session; }
    public String getSyncSn() { return syncSn; }
    public void setSyncSn(String syncSn) { this.syncSn = syncSn; }
    public boolean getEnableSync() { return enableSync; }
    public void setEnableSync(boolean enableSync) { this.enableSync = enableSync; }
    public String getAoiToken() { return aoiToken; }
    public void setAoiToken(String aoiToken) { this.aoiToken = aoiToken; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
}
