/*
 * Holds one app's appid, package name and token as AppDao moves them between code and the apps
 * table. label stays in memory only, since AppDao's toValues and readApp never touch it.
 */
package com.cmcc.aoe.db;

import android.provider.BaseColumns;

public class AppInfo implements BaseColumns {
    private String appId;
    private String label;
    private String pkgName;
    private String token;

    /**
     * Leaves token and label null.
     */
    public AppInfo(String appId, String pkgName) {
        this.appId = appId;
        this.pkgName = pkgName;
    }

    public AppInfo() {
    }

    public AppInfo(String appId, String pkgName, String token) {
        this.appId = appId;
        this.pkgName = pkgName;
        this.token = token;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // The text begins with AoeApp and leaves out label.
        return "AoeApp [appId=" + this.appId + ", pkgName=" + this.pkgName + ", token=" + this.token + "]";
    }
}
