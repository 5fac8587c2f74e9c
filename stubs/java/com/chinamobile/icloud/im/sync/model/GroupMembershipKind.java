package com.chinamobile.icloud.im.sync.model;

/** Stands in for the contacts-sync SDK's GroupMembershipKind (not served): a group the contact belongs to, by row id and title. */
public class GroupMembershipKind extends DataKind {
    private long groupId;
    private String groupSource;

    public long getGroupId() { return groupId; }
    public void setGroupId(long groupId) { this.groupId = groupId; }
    public String getGroupSource() { return groupSource; }
    public void setGroupSource(String groupSource) { this.groupSource = groupSource; value = groupSource; }
}
