package com.chinamobile.icloud.im.sync.model;

/** Stands in for the contacts-sync SDK's SipAddressKind (not served): a SIP address of a contact. */
public class SipAddressKind extends DataKind {
    public String getAddress() { return value; }
    public void setAddress(String address) { value = address; }
}
