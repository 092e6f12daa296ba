/*
 * Splits a response payload into fixed-size IMU records and exposes them as an array.
 */
package com.torratec.wifitool.network;

public class GatewayResponseIMUData {
    private GatewayIMUData[] m_imuDataSamples;

    public GatewayResponseIMUData(GatewayResponse response) {
        byte[] data = response.getMessagePayload();

        if( data != null ) {
            // Only whole records count. For example, a 130-byte payload gives 2 samples at offsets
            // 0 and 60, and the last 10 bytes are ignored.
            int dataSize = data.length / GatewayIMUData.IMU_DATA_SIZE;

            m_imuDataSamples = new GatewayIMUData[dataSize];
            for (int i = 0; i < dataSize; i++) {
                m_imuDataSamples[i] = new GatewayIMUData(data, i * GatewayIMUData.IMU_DATA_SIZE);
            }
        }
        else {
            // A null payload yields an empty array, not null.
            m_imuDataSamples = new GatewayIMUData[0];
        }
    }

    public GatewayIMUData[] getIMUData() {
        return m_imuDataSamples;
    }
}
