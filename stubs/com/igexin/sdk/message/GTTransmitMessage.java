package com.igexin.sdk.message;

/**
 * 替身：个推的 GTTransmitMessage，一条透传消息的内容。
 */
public class GTTransmitMessage {
    /**
     * Only the payload is kept, while Getui's message also carries task and message ids.
     */
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
