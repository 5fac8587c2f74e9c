/*
 * Plain holder for an attachment's name, size, raw bytes and type, with no XML mapping.
 */
package com.huawei.mcs.cloud.msg.model;

public class Attachment {

    public String name;

    public int size;

    public byte[] data;

    public int type;
}
