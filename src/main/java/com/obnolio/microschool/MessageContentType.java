/*
 * Each content kind holds one bit (1, 2, 4), so one byte can mark several kinds at once. Each
 * contains method tests one bit: for example, type 3 is true for text and picture and false for
 * voice.
 */
package com.obnolio.microschool;

public enum MessageContentType {

    Text((byte) 1), Picture((byte) 2), Voice((byte) 4);

    private byte value;

    private MessageContentType(byte value) {
        this.value = value;
    }

    /**
     * 是否支持图片类型
     *
     * @param type
     * @return
     */
    public static boolean containsPicture(byte type) {
        return (type & Picture.value) != 0;
    }

    /**
     * 是否支持文字类型
     *
     * @param type
     * @return
     */
    public static boolean containsText(byte type) {
        return (type & Text.value) != 0;
    }

    /**
     * 是否支持语音类型
     *
     * @param type
     * @return
     */
    public static boolean containsVoice(byte type) {
        return (type & Voice.value) != 0;
    }

    public static MessageContentType fromByte(byte value) {
        for (MessageContentType type : MessageContentType.values()) {
            // Only an exact value matches. A combined byte such as 3 finds no constant and returns
            // null.
            if (type.value == value)
                return type;
        }
        return null;
    }

    public byte toByte() {
        return this.value;
    }

}
