package com.chinamobile.mcloud.sdk.family.util;

import java.util.Arrays;

/**
 * Splits folders and contents to operate on into batches the server takes in one request, folders
 * first (the backup module's FileManagerLogic.LoopOperate does the same for the personal cloud).
 */
public class FileBatchOperation {
    public static final int BATCH_SIZE = 100;
    private final String[] catalogIds;
    private final String[] contentIds;
    private int next;

    public FileBatchOperation(String[] catalogIds, String[] contentIds) {
        this.catalogIds = catalogIds;
        this.contentIds = contentIds;
    }

    private int total() {
        return catalogIds.length + contentIds.length;
    }

    public boolean hasNext() {
        return next < total();
    }

    /** Whether the batch last taken was the last one. */
    public boolean isLast() {
        return !hasNext();
    }

    public OperateFile getNext() {
        int end = Math.min(next + BATCH_SIZE, total());
        OperateFile file = new OperateFile(
                Arrays.copyOfRange(catalogIds, Math.min(next, catalogIds.length), Math.min(end, catalogIds.length)),
                Arrays.copyOfRange(contentIds, Math.max(next - catalogIds.length, 0), Math.max(end - catalogIds.length, 0)));
        next = end;
        return file;
    }

    public static class OperateFile {
        private final String[] catalogIds;
        private final String[] contentIds;

        OperateFile(String[] catalogIds, String[] contentIds) {
            this.catalogIds = catalogIds;
            this.contentIds = contentIds;
        }

        public String[] getContentIds() {
            return contentIds;
        }
    }
}
