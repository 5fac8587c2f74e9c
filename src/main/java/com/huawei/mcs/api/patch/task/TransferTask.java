package com.huawei.mcs.api.patch.task;

import com.huawei.mcs.api.patch.Task2;

/** A transfer whose progress counts from the offset where it resumes. */
public interface TransferTask extends Task2 {

    Range getRange();

    final class Range {
        private final long offset;

        public Range(long offset) {
            this.offset = offset;
        }

        public long getOffset() {
            return offset;
        }

        @Override
        public String toString() {
            return "bytes=" + offset + "-";
        }
    }
}
