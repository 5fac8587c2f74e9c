package com.chinamobile.icloud.im.sync.model;

/** Stands in for the contacts-sync SDK's IdentityKind (not served): an identity of a contact and its namespace. */
public class IdentityKind extends DataKind {
    private String namespace;

    public String getIdentity() { return value; }
    public void setIdentity(String identity) { value = identity; }
    public String getNamespace() { return namespace; }
    public void setNamespace(String namespace) { this.namespace = namespace; }
}
