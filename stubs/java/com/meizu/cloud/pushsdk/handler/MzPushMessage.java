package com.meizu.cloud.pushsdk.handler;

/** Stand-in for the Meizu push SDK's notification message: its self-defined content. */
public class MzPushMessage {

    private final String selfDefineContentString;

    public MzPushMessage(String selfDefineContentString) {
        this.selfDefineContentString = selfDefineContentString;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }

    @Override
    public String toString() {
        return "MzPushMessage{" + selfDefineContentString + "}";
    }
}
