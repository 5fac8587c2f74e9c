package com.chinamobile.icloud.im.sync.model;

/** Stands in for the contacts-sync SDK's ImKind (not served): an instant-messaging address and its protocol. */
public class ImKind extends DataKind {
    private int protocol;

    public int getProtocol() { return protocol; }
    public void setProtocol(int protocol) { this.protocol = protocol; }
}
