package com.obnolio.microschool.protocol;

/**
 * The server's kick-out push, command 263 (0x0107); no payload.
 */
public class ConnectionDropProtocol extends DefaultProtocol {
    private static final long serialVersionUID = 1L;
}
