package com.chinamobile.icloud.im.sync.model;

/** Stands in for the contacts-sync SDK's ComingCallShowKind (not served): the incoming-call show setting of a contact. */
public class ComingCallShowKind extends DataKind {
}
