package com.obnolio.xiaoxuntong.topic;

/**
 * What the chat screens hand on to each other: the preset message kind of the SMS screen (index,
 * -1 for none), the text waiting to be sent with its send type, and how the receiver picker was entered.
 */
public class TopicState {

    private static final TopicState instance = new TopicState();

    private int index = -1;
    private String pendingContent = "";
    private int sendType = -1;
    private int entryType;

    public static TopicState getInstance() {
        return instance;
    }

    public int getIndex() {
        return index;
    }

    public String getPendingContent() {
        return pendingContent;
    }

    public void setPendingContent(String pendingContent) {
        this.pendingContent = pendingContent;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }
}
