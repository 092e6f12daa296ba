package com.torratec.wifitool.network;

import com.torratec.wifitool.common.DataUtil;

import java.nio.charset.Charset;

/**
 * Builds the bytes of the gateway requests; numbers are written big-endian.
 */
public class GatewayMessageBuilder {
    private static final byte MESSAGE_AUTHENTICATE   = 5;
    private static final byte MESSAGE_REQUEST_AUDIO  = 6;
    private static final byte MESSAGE_ACCEPT_AUDIO   = 7;
    private static final byte MESSAGE_REQUEST_IMU    = 8;
    private static final byte MESSAGE_AUDIO_DATA     = 10;

    private static final int AUTH_KEY_LENGTH = 36;

    private static final byte AUDIO_PACKET_TYPE   = 1;
    /**
     * 16-bit PCM, mono, 16 kHz, as recorded by AudioRecordThread.
     */
    private static final byte AUDIO_FORMAT_PCM_16 = 1;

    /**
     * Body: client type, account id (4 bytes), auth key as 36 ASCII bytes, zero padded.
     */
    public static byte[] createClientAuthenticate(byte clientType, int accountId, String authKey) {
        // 41 bytes: 1 for the client type, 4 for the account id, and 36 for the key.
        byte[] body = new byte[1 + 4 + AUTH_KEY_LENGTH];
        // Under US-ASCII, characters outside ASCII become '?'.
        byte[] key = authKey.getBytes(Charset.forName("US-ASCII"));

        body[0] = clientType;
        DataUtil.intToByte(accountId, body, 1);
        // A longer key is cut to 36 bytes; a shorter one leaves the bytes after it 0.
        System.arraycopy(key, 0, body, 5, Math.min(key.length, AUTH_KEY_LENGTH));

        return new GatewayMessage(MESSAGE_AUTHENTICATE, body).getFinalMessage();
    }

    /**
     * Body: stream type (the kind of target), target id (4 bytes).
     */
    public static byte[] requestRemoteAudioStream(byte streamType, int targetId) {
        // 5 bytes: 1 for the stream type and 4 for the target id.
        byte[] body = new byte[1 + 4];

        body[0] = streamType;
        DataUtil.intToByte(targetId, body, 1);

        return new GatewayMessage(MESSAGE_REQUEST_AUDIO, body).getFinalMessage();
    }

    public static byte[] acceptRemoteAudioStream() {
        // With an empty body the message is the 8-byte header alone.
        return new GatewayMessage(MESSAGE_ACCEPT_AUDIO).getFinalMessage();
    }

    /**
     * Body: the Tempo serial as ASCII bytes.
     */
    public static byte[] acceptRemoteAudioStream(String tempoSerial) {
        return new GatewayMessage(MESSAGE_ACCEPT_AUDIO, tempoSerial.getBytes(Charset.forName("US-ASCII"))).getFinalMessage();
    }

    /**
     * Body: tempo id (4 bytes).
     */
    public static byte[] requestRemoteIMUStream(int tempoId) {
        byte[] body = new byte[4];

        DataUtil.intToByte(tempoId, body, 0);

        return new GatewayMessage(MESSAGE_REQUEST_IMU, body).getFinalMessage();
    }

    /**
     * Body in the layout GatewayResponseAudioData reads: packet type, format, sequence number
     * (2 bytes), then each sample as 2 bytes.
     */
    public static byte[] createAudioData(short sequence, short[] samples) {
        // The 4-byte prefix plus 2 bytes per sample; for example, 160 samples give 324 bytes, 332
        // with the header.
        byte[] body = new byte[4 + samples.length * 2];

        body[0] = AUDIO_PACKET_TYPE;
        body[1] = AUDIO_FORMAT_PCM_16;
        DataUtil.shortToByte(sequence, body, 2);
        for (int i = 0; i < samples.length; i++) {
            // Sample i goes at offset 4 + 2i, high byte first.
            DataUtil.shortToByte(samples[i], body, (i * 2) + 4);
        }

        return new GatewayMessage(MESSAGE_AUDIO_DATA, body).getFinalMessage();
    }

    /**
     * The JSON text is the whole body of a JSON request; GatewayServerConnection sends it as
     * message type 20.
     */
    public static String createJsonRequest(String json) {
        // Returned unchanged; sendGatewayRequest(String) turns it into UTF-8 bytes.
        return json;
    }
}
