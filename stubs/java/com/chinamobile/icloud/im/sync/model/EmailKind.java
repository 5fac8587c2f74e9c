package com.chinamobile.icloud.im.sync.model;

/** Stands in for the contacts-sync SDK's EmailKind (not served): one e-mail address of a contact; the value is the address. */
public class EmailKind extends DataKind {
    public String getAddress() { return value; }
    public void setAddress(String address) { value = address; }
}
