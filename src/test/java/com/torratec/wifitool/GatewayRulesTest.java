/*
 * Checks the gateway wire format byte by byte. It covers DataUtil's big-endian number conversions
 * and its lenient string-to-int parsing, and GatewayMessage's 8-byte header, whose first two bytes
 * hold the total length. It also tests the stream reader's framing over a real loopback socket and
 * the builders and readers for authenticate, audio and IMU messages. The audio and IMU layouts are
 * checked against literal bytes and fed back through the matching reader, so writer and reader
 * must agree on offsets. Only the stream test uses threads: its callbacks land in a blocking queue
 * that the test polls with timeouts.
 */
package com.torratec.wifitool;

import com.torratec.wifitool.common.DataUtil;
import com.torratec.wifitool.network.GatewayIMUData;
import com.torratec.wifitool.network.GatewayMessage;
import com.torratec.wifitool.network.GatewayMessageBuilder;
import com.torratec.wifitool.network.GatewayResponse;
import com.torratec.wifitool.network.GatewayResponseAudioData;
import com.torratec.wifitool.network.GatewayResponseIMUData;
import com.torratec.wifitool.network.GatewayServerConnection;
import com.torratec.wifitool.network.GatewayStreamConnection;
import com.torratec.wifitool.network.StreamCallbackInterface;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The gateway's framing and message layouts as /work/brief/gateway_wire.md gives them (big-endian,
 * 8-byte header with the total size), which the stand-in and a real gateway both rely on.
 */
public class GatewayRulesTest extends AppTestBase {

    @Test
    public void dataUtilIsBigEndianAndReadsTypedNumbers() {
        byte[] buffer = new byte[6];
        // Big-endian puts the high byte first: -2 becomes FF FE, and 0x80FF7FF1 fills offsets 2 to
        // 5 as 80 FF 7F F1.
        DataUtil.shortToByte((short) -2, buffer, 0);
        DataUtil.intToByte(0x80FF7FF1, buffer, 2);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFE, (byte) 0x80, (byte) 0xFF, 0x7F, (byte) 0xF1}, buffer);
        assertEquals(-2, DataUtil.byteToShort(buffer, 0));
        assertEquals(0x80FF7FF1, DataUtil.byteToInt(buffer, 2));
        // The low byte 0xF0 must not be sign-extended, since that would give 0xFFF0, which is -16,
        // instead of 496.
        assertEquals(0x01F0, DataUtil.byteToShort(new byte[] {0x01, (byte) 0xF0}, 0));
        // A float travels as its raw int bits, so it must come back bit for bit, with a delta of
        // zero.
        DataUtil.intToByte(Float.floatToIntBits(-9.81f), buffer, 0);
        assertEquals(-9.81f, DataUtil.byteToFloat(buffer, 0), 0f);

        // intValue trims spaces and accepts a minus sign. It returns 0 for an empty string, for
        // non-digits and for a value past the int range; eleven nines exceed 2147483647.
        assertEquals(7001, DataUtil.intValue("7001"));
        assertEquals(42, DataUtil.intValue(" 42 "));
        assertEquals(-7, DataUtil.intValue("-7"));
        assertEquals(0, DataUtil.intValue(""));
        assertEquals(0, DataUtil.intValue("12ab"));
        assertEquals(0, DataUtil.intValue("99999999999"));
    }

    @Test
    public void headerHoldsTotalSizeTypeAndFurtherAction() {
        // With no payload, bytes 0 and 1 hold the size 8, byte 2 holds the type, and the rest is
        // zero.
        assertArrayEquals(new byte[] {0, 8, 15, 0, 0, 0, 0, 0}, new GatewayMessage((byte) 15).getFinalMessage());
        // A 2-byte payload gives a total size of 10, and the body follows the header unchanged.
        assertArrayEquals(new byte[] {0, 10, 20, 0, 0, 0, 0, 0, '{', '}'},
                new GatewayMessage((byte) 20, "{}".getBytes(Charset.forName("UTF-8"))).getFinalMessage());
        // A total of 1604 + 8 = 1612 = 0x064C, which checks that the high size byte is filled.
        byte[] audio = new GatewayMessage((byte) 10, new byte[1604]).getFinalMessage();
        assertEquals(0x06, audio[0]);
        assertEquals(0x4C, audio[1]);

        // Byte 2 is the type and byte 3 the further action. A null payload reads back as an empty
        // array.
        GatewayResponse poll = new GatewayResponse(new byte[] {0, 8, 1, 1, 0, 0, 0, 0}, null);
        assertEquals(1, poll.getMessageType());
        assertEquals(1, poll.getFurtherActionType());
        assertEquals(0, poll.getMessagePayload().length);
    }

    @Test
    public void streamReaderSeparatesJoinedAndJoinsSplitMessagesAndStopsOnBadSize() throws Exception {
        byte[] waiting = new GatewayMessage((byte) 3).getFinalMessage();
        byte[] json = new GatewayMessage((byte) 20, "{\"status\":\"success\"}".getBytes(Charset.forName("UTF-8"))).getFinalMessage();
        // Each sample byte takes its index, so any byte put in the wrong place would show in the
        // final comparison.
        byte[] samples = new byte[1604];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) i;
        }
        byte[] audio = new GatewayMessage((byte) 10, samples).getFinalMessage();

        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        // Port 0 takes any free port on loopback, so the test needs no fixed port.
        try (ServerSocket gateway = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            GatewayServerConnection connection = new GatewayServerConnection("127.0.0.1", gateway.getLocalPort());
            assertTrue(connection.connect());
            try (Socket peer = gateway.accept()) {
                // With no delay, each small write below is sent on its own instead of being
                // merged.
                peer.setTcpNoDelay(true);
                // The callbacks run on the reader's thread, and the queue hands their results to
                // the test thread in order.
                GatewayStreamConnection stream = new GatewayStreamConnection(connection, new StreamCallbackInterface() {
                    @Override
                    public void gatewayResponseAvailable(GatewayResponse response) {
                        received.add(response);
                    }

                    @Override
                    public void connectionClosing() {
                        received.add("closing");
                    }

                    @Override
                    public void networkException(String reason, Exception e) {
                        received.add(e);
                    }
                });
                OutputStream out = peer.getOutputStream();
                // Two messages in one write.
                byte[] joined = Arrays.copyOf(waiting, waiting.length + json.length);
                System.arraycopy(json, 0, joined, waiting.length, json.length);
                out.write(joined);
                out.flush();
                // One message in three writes, cut inside the header and inside the body.
                int[] cuts = {0, 5, 700, audio.length};
                for (int i = 0; i + 1 < cuts.length; i++) {
                    out.write(audio, cuts[i], cuts[i + 1] - cuts[i]);
                    out.flush();
                    // The pause gives the reader time to see each part alone before the next
                    // arrives.
                    Thread.sleep(50);
                }
                // A size below the header's ends the stream.
                out.write(new byte[] {0, 4, 1, 0, 0, 0, 0, 0});
                // A declared size of 4 is below the 8-byte header, and the reader must treat it as
                // the end of the stream.
                out.flush();

                GatewayResponse first = (GatewayResponse) received.poll(10, TimeUnit.SECONDS);
                assertEquals(3, first.getMessageType());
                assertEquals(0, first.getMessagePayload().length);
                GatewayResponse second = (GatewayResponse) received.poll(10, TimeUnit.SECONDS);
                assertEquals(20, second.getMessageType());
                assertEquals("{\"status\":\"success\"}", new String(second.getMessagePayload(), Charset.forName("UTF-8")));
                GatewayResponse third = (GatewayResponse) received.poll(10, TimeUnit.SECONDS);
                assertEquals(10, third.getMessageType());
                assertArrayEquals(samples, third.getMessagePayload());
                // After the bad size, the stream closes and marks itself not alive. No further
                // item, not even an exception, arrives within 100 ms.
                assertEquals("closing", received.poll(10, TimeUnit.SECONDS));
                assertFalse(stream.getIsConnectionAlive());
                assertNull(received.poll(100, TimeUnit.MILLISECONDS));
            }
        }
    }

    @Test
    public void authenticateKeyIsZeroPaddedOrCutTo36Bytes() {
        // The total of 49 is 8 header bytes, 1 byte at offset 8, a 4-byte int at 9 to 12 and a
        // 36-byte key at 13 to 48. Type 5 sits in byte 2.
        byte[] auth = GatewayMessageBuilder.createClientAuthenticate((byte) 2, 1001, "abc");
        assertEquals(8 + 41, auth.length);
        assertEquals(49, DataUtil.byteToShort(auth, 0));
        assertEquals(5, auth[2]);
        assertEquals(2, auth[8]);
        assertEquals(1001, DataUtil.byteToInt(auth, 9));
        // A 3-byte key is padded with zeros to 36.
        assertArrayEquals(Arrays.copyOf("abc".getBytes(Charset.forName("US-ASCII")), 36), Arrays.copyOfRange(auth, 13, 49));

        String longKey = "0123456789abcdef0123456789abcdef0123XYZ";
        // A 39-character key is cut to its first 36 characters.
        byte[] cut = GatewayMessageBuilder.createClientAuthenticate((byte) 3, 0, longKey);
        assertEquals(49, cut.length);
        assertEquals(longKey.substring(0, 36), new String(cut, 13, 36, Charset.forName("US-ASCII")));
    }

    @Test
    public void audioDataIsLaidOutAsTheAudioReaderReadsIt() {
        short[] samples = {1, -2, 0x1234};
        byte[] audio = GatewayMessageBuilder.createAudioData((short) 300, samples);
        // The size is 18, which is 8 plus 10. Payload bytes 8 and 9 are 1 and 1, the sequence 300
        // = 0x012C follows, and then each sample takes two bytes, with -2 as FF FE.
        assertArrayEquals(new byte[] {0, 18, 10, 0, 0, 0, 0, 0, 1, 1, 0x01, 0x2C, 0, 1, (byte) 0xFF, (byte) 0xFE, 0x12, 0x34}, audio);

        // The reader gets the header and payload split apart, as the stream reader delivers them.
        GatewayResponseAudioData read = new GatewayResponseAudioData(
                new GatewayResponse(Arrays.copyOf(audio, 8), Arrays.copyOfRange(audio, 8, audio.length)));
        assertEquals(300, read.getSequenceNum());
        assertArrayEquals(samples, read.getAudioData());
    }

    @Test
    public void imuDataIsReadFromWholeSamplesAtTheirOffsets() {
        // The 130 bytes hold two 60-byte samples plus 10 spare bytes. The header size 138 is 130
        // plus 8.
        ByteBuffer payload = ByteBuffer.allocate(2 * 60 + 10);
        // The second sample starts at 60: its int sequence, then seven floats at 64, 68 and on up
        // to 88.
        payload.putInt(60, 70000);
        float[] values = {-0.5f, 0.25f, 9.81f, 0.1f, 0.2f, 0.3f, 0.4f};
        for (int i = 0; i < values.length; i++) {
            payload.putFloat(64 + i * 4, values[i]);
        }
        GatewayIMUData[] samples = new GatewayResponseIMUData(
                new GatewayResponse(new byte[] {0, (byte) 138, 11, 0, 0, 0, 0, 0}, payload.array())).getIMUData();

        // The 10 trailing bytes do not make a whole sample, so only two are read.
        assertEquals(2, samples.length);
        // The first sample was left all zeros, so its sequence reads 0.
        assertEquals(0, samples[0].getSequenceNum());
        GatewayIMUData s = samples[1];
        assertEquals(70000, s.getSequenceNum());
        assertArrayEquals(values, new float[] {s.getAccelX(), s.getAccelY(), s.getAccelZ(),
                s.getQuatA(), s.getQuatB(), s.getQuatC(), s.getQuatD()}, 0f);
    }
}
