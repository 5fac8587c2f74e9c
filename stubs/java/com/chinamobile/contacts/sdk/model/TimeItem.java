package com.chinamobile.contacts.sdk.model;

/** Stands in for the contacts SDK's TimeItem (not served): the counts of one past sync. */
public class TimeItem {
    private String create_time, add_count, update_count, delete_count, server_add_count, server_update_count, server_delete_count;

    public String getCreate_time() { return create_time; }
    public void setCreate_time(String v) { create_time = v; }
    public String getAdd_count() { return add_count; }
    public void setAdd_count(String v) { add_count = v; }
    public String getUpdate_count() { return update_count; }
    public void setUpdate_count(String v) { update_count = v; }
    public String getDelete_count() { return delete_count; }
    public void setDelete_count(String v) { delete_count = v; }
    public String getServer_add_count() { return server_add_count; }
    public void setServer_add_count(String v) { server_add_count = v; }
    public String getServer_update_count() { return server_update_count; }
    public void setServer_update_count(String v) { server_update_count = v; }
    public String getServer_delete_count() { return server_delete_count; }
    public void setServer_delete_count(String v) { server_delete_count = v; }
}
