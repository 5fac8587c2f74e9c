package com.chinamobile.icloud.im.sync.model;

/** Stands in for the contacts-sync SDK's NoteKind (not served): a note on a contact. */
public class NoteKind extends DataKind {
    public String getNote() { return value; }
    public void setNote(String note) { value = note; }
}
