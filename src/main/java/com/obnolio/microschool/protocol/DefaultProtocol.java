/*
 * Implements every pack and unpack hook as a no-op, so a message of this type adds no body bytes
 * in either direction; DeleteMessageProtocol extends it and overrides all four.
 */
package com.obnolio.microschool.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 无数据内容的协议
 *
 */
public class DefaultProtocol extends AbstractProtocol {
    private static final long serialVersionUID = -5092464082938384836L;

    @Override
    protected void clientPackImpl(DataOutputStream out) throws IOException {
        
    }

    @Override
    protected void clientUnpackImpl(DataInputStream in) throws IOException {
        
    }

    @Override
    protected void serverPackImpl(DataOutputStream out) throws IOException {
        
    }

    @Override
    protected void serverUnpackImpl(DataInputStream in) throws IOException {

    }

}
