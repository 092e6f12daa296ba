package com.torratec.wifitool.network;

import com.torratec.wifitool.common.DataUtil;

/**
 * One message for the gateway. The 8-byte header holds the total size including the header
 * (bytes 0-1), the message type (byte 2) and the further-action type (byte 3, always 0 from the
 * client); bytes 4-7 are 0.
 */
public class GatewayMessage {
    private byte   m_messageType;
    private byte[] m_body;

    public GatewayMessage(byte messageType) {
        this(messageType, new byte[0]);
    }

    public GatewayMessage(byte messageType, byte[] body) {
        m_messageType = messageType;
        m_body        = body;
    }

    public byte[] getFinalMessage() {
        // Header plus body; for example, a 3-byte body gives an 11-byte message.
        byte[] message = new byte[GatewayStreamConnection.RESPONSE_HEADER_SIZE + m_body.length];

        // Bytes 0-1 get the total size, which fits only up to 65535; 65536 would be written as 0.
        DataUtil.shortToByte((short) message.length, message, 0);
        // Bytes 3-7 keep the zeros of the new array.
        message[2] = m_messageType;
        System.arraycopy(m_body, 0, message, GatewayStreamConnection.RESPONSE_HEADER_SIZE, m_body.length);

        return message;
    }
}
