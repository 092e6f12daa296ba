/*
 * Parses an audio packet from a response payload: packet type, audio format, a 16-bit sequence
 * number, then 16-bit samples.
 */
package com.torratec.wifitool.network;

import com.torratec.wifitool.common.DataUtil;

public class GatewayResponseAudioData {
    private byte    m_packetType;
    private byte    m_audioFormat;
    private short   m_sequenceNum;
    private short[] m_audioData;

    public GatewayResponseAudioData(GatewayResponse response) {
        byte[] data = response.getMessagePayload();
        // The 4-byte header is excluded and an odd trailing byte is dropped. For example, a
        // 10-byte payload yields 3 samples, read from offsets 4, 6 and 8.
        m_audioData = new short[(data.length-4)/2];

        m_packetType = data[0];
        m_audioFormat = data[1];
        m_sequenceNum = DataUtil.byteToShort(data, 2);

        for(int i=0;i<m_audioData.length;i++) {
            m_audioData[i] = DataUtil.byteToShort(data, (i*2)+4);
        }
    }

    public short    getSequenceNum() { return m_sequenceNum; }
    public short[]  getAudioData() { return m_audioData;    }
}
