package com.chinamobile.icloud.im.sync.model;

/** Stands in for the contacts-sync SDK's EventKind (not served): one dated event of a contact; the value is the date. */
public class EventKind extends DataKind {
    public String getStartDate() { return value; }
    public void setStartDate(String date) { value = date; }
}
