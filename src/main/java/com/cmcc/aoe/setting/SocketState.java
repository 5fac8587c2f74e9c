package com.cmcc.aoe.setting;

/** State of the push client's socket. */
public enum SocketState {
    AOE_SOCK_CONNECTED, AOE_SOCK_CONNETING, AOE_SOCK_DISCONNECTED
}
