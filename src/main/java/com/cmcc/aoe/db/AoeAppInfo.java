package com.cmcc.aoe.db;

/**
 * An app that hosts the push client: its app id, package, client version and service class
 * (row of the "versions" table).
 */
public class AoeAppInfo {

    private String appId;
    private String packageName;
    private String version;
    private String serviceName;
    private String lastModified;
    private String privateFlag;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getPrivateFlag() {
        return privateFlag;
    }

    public void setPrivateFlag(String privateFlag) {
        this.privateFlag = privateFlag;
    }

    @Override
    public String toString() {
        return "AoeAppInfo{appId=" + appId + ", package=" + packageName + ", version=" + version
                + ", service=" + serviceName + "}";
    }
}
