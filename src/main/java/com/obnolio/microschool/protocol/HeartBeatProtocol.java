package com.obnolio.microschool.protocol;

/**
 * The client's keep-alive frame, command 261 (0x0105); no payload.
 */
public class HeartBeatProtocol extends DefaultProtocol {
    private static final long serialVersionUID = 1L;
}
