/*
 * Mutable record for one queued message. It holds an id that the queues use for lookups, a
 * timestamp string the sender compares with the current time, the protocol packet, and the request
 * it came from. setSequence, setData and setMessage only forward to setId and setPacket.
 */
package com.cmcc.aoe.setting;

import com.cmcc.aoe.db.AoeRequest;
import com.synolor.gegw.aoi.protocol.Message2;

public class MessageEntry {
    private String id;
    /**
     * Compared as a string by UpMsgSenderThread, and replaced with a delayed value when the entry
     * moves to downQueue.
     */
    private String timestamp;
    private Message2 packet;
    private AoeRequest request;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    public void setRequest(AoeRequest request) {
        this.request = request;
    }

    public void setPacket(Message2 packet) {
        this.packet = packet;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the timestamp
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Message2 getPacket() {
        return this.packet;
    }

    public AoeRequest getRequest() {
        return request;
    }

    private String key;
    private String type;

    public void setSequence(String sequence) {
        setId(sequence);
    }

    public void setData(Message2 packet) {
        setPacket(packet);
    }

    public void setMessage(Message2 packet) {
        setPacket(packet);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(String type) {
        this.type = type;
    }
}
