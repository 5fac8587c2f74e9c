package com.chinamobile.mcloud.sdk.backup.comm.sms;

import java.io.Serializable;

/** One SMS or MMS as read from the phone or from the cloud, for backup and restore. */
public class SMSModel implements Serializable {

    private String id;
    private String address;
    private String originaddress;
    private String receidaddress;
    private String body;
    private String personName;
    private long date;
    private int threadId;
    private int person;
    private int protocol;
    private int read;
    private int type;
    private int locked;
    private boolean fail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOriginaddress() {
        return originaddress;
    }

    public void setOriginaddress(String originaddress) {
        this.originaddress = originaddress;
    }

    public String getReceidaddress() {
        return receidaddress;
    }

    public void setReceidaddress(String receidaddress) {
        this.receidaddress = receidaddress;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public int getPerson() {
        return person;
    }

    public void setPerson(int person) {
        this.person = person;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public void setFail(boolean fail) {
        this.fail = fail;
    }
}
