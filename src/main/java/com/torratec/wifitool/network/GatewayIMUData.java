/*
 * Decodes one inertial sample from a byte buffer at a given offset. It reads eight 4-byte values:
 * a sequence number, three acceleration axes and four quaternion components. The remaining
 * declared fields are never assigned, so they keep their default value of zero.
 */
package com.torratec.wifitool.network;

import com.torratec.wifitool.common.DataUtil;

public class GatewayIMUData {
    /**
     * Stride between consecutive records in a payload. The constructor itself reads only the first
     * 32 bytes of each record.
     */
    public static final int IMU_DATA_SIZE = 60;

    private int   m_sequenceNum;
    private float m_accelX;
    private float m_accelY;
    private float m_accelZ;
    private float m_fusedAccelX;
    private float m_fusedAccelY;
    private float m_fusedAccelZ;
    private float m_gyroX;
    private float m_gyroY;
    private float m_gyroZ;
    private float m_quatA;
    private float m_quatB;
    private float m_quatC;
    private float m_quatD;
    private float m_barPressure;

    /**
     * The offset must leave at least 32 readable bytes. For a record at offset 60, it reads the
     * sequence number at 60, the acceleration at 64, 68 and 72, and the quaternion at 76 through
     * 88.
     */
    public GatewayIMUData(byte[] buffer, int offset) {
        m_sequenceNum = DataUtil.byteToInt(buffer, offset+0);
        m_accelX = DataUtil.byteToFloat(buffer, offset+4);
        m_accelY = DataUtil.byteToFloat(buffer, offset+8);
        m_accelZ = DataUtil.byteToFloat(buffer, offset+12);
        m_quatA = DataUtil.byteToFloat(buffer, offset+16);
        m_quatB = DataUtil.byteToFloat(buffer, offset+20);
        m_quatC = DataUtil.byteToFloat(buffer, offset+24);
        m_quatD = DataUtil.byteToFloat(buffer, offset+28);
    }

    public float getAccelX()    { return m_accelX;      }
    public float getAccelY()    { return m_accelY;      }
    public float getAccelZ()    { return m_accelZ;      }
    public float getQuatA()     { return m_quatA;       }
    public float getQuatB()     { return m_quatB;       }
    public float getQuatC()     { return m_quatC;       }
    public float getQuatD()     { return m_quatD;       }
    public int   getSequenceNum() { return m_sequenceNum; }
}
