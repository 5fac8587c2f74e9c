package com.chinamobile.icloud.im.sync.model;

/** Stands in for the contacts-sync SDK's SyncAction (not served): what a sync does with a contact. */
public enum SyncAction {
    ADD, REP, DEL, EQUAL
}
