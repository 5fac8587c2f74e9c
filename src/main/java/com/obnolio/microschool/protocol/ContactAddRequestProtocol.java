/*
 * Sends a friend request from client to server as a long target ID followed by a verification
 * string, in the same order the server unpack reads them.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 添加好友协议
 *
 */
public class ContactAddRequestProtocol extends DefaultProtocol {
    private static final long serialVersionUID = 6104061016771733943L;
    public long guest;
    public String verifyStr;

    @Override
    protected void clientPackImpl(DataOutputStream os) throws IOException {
        os.writeLong(guest);
        // A null verification string goes out as an empty string, so the server reads an empty
        // string, not null.
        os.writeUTF(verifyStr == null ? "" : verifyStr);
    }

    @Override
    protected void serverUnpackImpl(DataInputStream is) throws IOException {
        guest = is.readLong();
        verifyStr = is.readUTF();
    }
}
