package com.obnolio.xiaoxuntong.service;

/**
 * A command the UI hands to MessageService for the socket connection. Kind 0 sends the payload
 * under the given session id (a request that waits for its reply); any other kind sends it as it is.
 */
public class ServiceRequest {

    private final int kind;
    private final long sessionId;
    private final byte[] payload;

    public ServiceRequest(int kind, long sessionId, byte[] payload) {
        this.kind = kind;
        this.sessionId = sessionId;
        this.payload = payload;
    }

    public int getKind() {
        return kind;
    }

    public long getSessionId() {
        return sessionId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
