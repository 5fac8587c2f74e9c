package com.chinamobile.mcloud.sdk.family.util;


public class FileBatchOperation {
    public boolean last;
    public FileBatchOperation.OperateFile next;
    public boolean hasNext() { return false; }
    public FileBatchOperation.OperateFile getNext() { return next; }
    public boolean isLast() { return last; }
}
