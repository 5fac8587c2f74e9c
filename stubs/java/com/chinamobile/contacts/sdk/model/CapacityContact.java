package com.chinamobile.contacts.sdk.model;

/**
 * Stands in for the contacts SDK's CapacityContact (not served): a phone contact as the
 * duplicate finder reads it, a SimpleRawContact with the display name the provider keeps.
 */
public class CapacityContact extends SimpleRawContact {
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
