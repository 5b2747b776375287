/*
 * Stand-in for com.igexin.sdk.message.GTTransmitMessage of the Getui push SDK (gtsdk, not served by the
 * registries here): a pass-through message as the intent service receives it.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
