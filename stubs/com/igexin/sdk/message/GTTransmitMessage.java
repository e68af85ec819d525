/*
 * Stand-in for the Getui push SDK's GTTransmitMessage (com.igexin.sdk.message, not served): a
 * message the app's server sent through the push service; payload is its body.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage extends GTPushMessage {
    private byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        super(null, null, null, null, null);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
