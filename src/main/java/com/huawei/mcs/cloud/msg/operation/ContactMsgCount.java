package com.huawei.mcs.cloud.msg.operation;

/**
 * Orders entries by message count only, ascending. A null argument sorts after this object.
 */
public class ContactMsgCount implements Comparable {
    // Contact number of the current message.
    public String contact;
    // Total number of messages with the current contact.
    public int    msgCount;

    public int compareByCount(ContactMsgCount obj) {
        if (null == obj) { // if obj is null, the obj object is behind the object.
            return -1;
        }

        if (this.msgCount < obj.msgCount) {
            return -1;
        } else if (this.msgCount > obj.msgCount) {
            return 1;
        }

        return 0;
    }

    public int compareTo(Object obj) {
        // An argument that is not a ContactMsgCount throws ClassCastException.
        return this.compareByCount((ContactMsgCount) obj);
    }

    public boolean equals(Object obj) {
        ContactMsgCount msgCount;
        if (null == obj) {
            return false;
        }

        if (obj instanceof ContactMsgCount) { // Check for the same type.
            msgCount = (ContactMsgCount) obj;
            // Entries with equal counts are equal, whatever their contacts.
            if (0 == this.compareByCount(msgCount)) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        return this.msgCount;
    }
}
