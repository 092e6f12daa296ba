package com.torratec.wifitool.network;

/**
 * One message read from the gateway: the 8-byte header and the body that follows it.
 */
public class GatewayResponse {
    private byte[] m_header;
    private byte[] m_body;

    public GatewayResponse(byte[] header, byte[] body) {
        m_header = header;
        // A null body becomes an empty array, so getMessagePayload never returns null.
        m_body   = (body != null) ? body : new byte[0];
    }

    public byte getMessageType() {
        return m_header[2];
    }

    /**
     * The body after the header; empty, never null, when the message has no body.
     */
    public byte[] getMessagePayload() {
        return m_body;
    }

    /**
     * 0 for none; a positive value asks the client for a further action, e.g. 1 for an incoming
     * audio call.
     */
    public int getFurtherActionType() {
        // Read as a signed byte, so header values 128-255 come back negative.
        return m_header[3];
    }
}
