package com.obnolio.microschool.protocol;

/**
 * The client's log-out, command 4355 (0x1103); no payload.
 */
public class UserLogoutProtocol extends DefaultProtocol {
    private static final long serialVersionUID = 1L;
}
