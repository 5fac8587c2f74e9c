/*
 * Answers a class ID with class and parent records. The client sends only the class ID. The server
 * replies with a count-prefixed list of class records followed by a count-prefixed list of parent
 * records, and each record is serialized by its own read and write methods.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取联系人班级以及班级家长协议
 *
 */
public class ContactClassParentProtocol extends AbstractProtocol {
    private static final long serialVersionUID = -6061131951212774640L;
    public long classId;
    public List<ContactClassInfo> classes = new ArrayList<>();
    public List<ContactParentInfo> parents = new ArrayList<>();

    @Override
    protected void clientPackImpl(DataOutputStream os) throws IOException {
        os.writeLong(classId);
    }

    @Override
    protected void serverUnpackImpl(DataInputStream is) throws IOException {
        classId = is.readLong();
    }

    @Override
    protected void clientUnpackImpl(DataInputStream is) throws IOException {
        // A zero or negative count reads no records. New records are appended to whatever the
        // lists already hold, so reusing an instance piles up entries.
        int len = is.readInt();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                ContactClassInfo item = new ContactClassInfo();
                item.read(is);
                classes.add(item);
            }
        }
        len = is.readInt();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                ContactParentInfo item = new ContactParentInfo();
                item.read(is);
                parents.add(item);
            }
        }
    }

    @Override
    protected void serverPackImpl(DataOutputStream os) throws IOException {
        // A null list is sent as count 0. With two classes and one parent, the body is int 2, two
        // class records, int 1 and one parent record.
        int len = classes != null ? classes.size() : 0;
        os.writeInt(len);
        if (len > 0) {
            for (ContactClassInfo item : classes) {
                item.write(os);
            }
            // The list is emptied after writing, so once packed this object holds no class entries
            // and a second pack would send count 0.
            classes.clear();
        }
        len = parents != null ? parents.size() : 0;
        os.writeInt(len);
        if (len > 0) {
            for (ContactParentInfo item : parents) {
                item.write(os);
            }
            parents.clear();
        }
    }
}
