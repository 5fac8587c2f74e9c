/*
 * Looks up a count by user id: the client sends the id, and the server replies with that id
 * followed by an int count, which the client reads in the same order.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * @Description 首页置顶信息
 *
 */
public class HomePageTopicCountProtocol extends AbstractProtocol {

    private static final long serialVersionUID = 8564336235400926120L;

    public long userId;

    public int topicCount;

    @Override
    protected void serverUnpackImpl(DataInputStream in) throws IOException {
        userId = in.readLong();
    }

    @Override
    protected void clientPackImpl(DataOutputStream out) throws IOException {
        out.writeLong(userId);
    }

    @Override
    protected void serverPackImpl(DataOutputStream out) throws IOException {
        // clientUnpackImpl overwrites userId with this echoed value before it reads topicCount.
        out.writeLong(userId);
        out.writeInt(topicCount);
    }

    @Override
    protected void clientUnpackImpl(DataInputStream in) throws IOException {
        userId = in.readLong();
        topicCount = in.readInt();
    }

}
