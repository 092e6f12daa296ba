// Stand-in for SweetBlue's BleDevice (com.idevicesinc.sweetblue), because SweetBlue is not served
// by the package registries. It stands in for the radio link to the Tempo: writes to the Tempo's
// characteristic reach StandInTempo, and its replies come back as notification chunks.
package com.idevicesinc.sweetblue;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;

public class BleDevice extends BleNode {

    // The Tempo's one characteristic: commands are written to it, replies are notified on it.
    static final UUID TEMPO_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");

    // Notification chunk: byte 0 = chunk length including this 3-byte header, payload from byte 3.
    private static final int CHUNK_HEADER = 3;
    private static final int CHUNK_PAYLOAD = 20;

    // The link is up this long after connect().
    private static final long CONNECT_DELAY_MS = 300;

    // The Tempo answers a write this long after it.
    private static final long REPLY_DELAY_MS = 200;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final BleManager m_manager;
    private final String m_name;
    private volatile boolean m_connected = false;
    private volatile StateListener m_stateListener;
    private volatile ReadWriteListener m_notifyListener;

    BleDevice(BleManager manager, String name) {
        m_manager = manager;
        m_name = name;
    }

    public BleScanRecord getBleScanRecord() {
        return new BleScanRecord(m_name);
    }

    public String getName_debug() {
        return m_name;
    }

    /**
     * failListener is ignored, unlike SweetBlue, which calls it when a connection attempt fails.
     */
    public void connect(StateListener stateListener, ConnectionFailListener failListener) {
        m_stateListener = stateListener;
        BleManager.schedule(() -> {
            m_connected = true;
            StandInTempo.get().connect(this);
            // Only INITIALIZED is reported; SweetBlue also reports earlier states such as
            // CONNECTING and CONNECTED.
            deliverState(BleDeviceState.INITIALIZED);
        }, CONNECT_DELAY_MS);
    }

    public void enableNotify(UUID uuid, ReadWriteListener listener) {
        if (!TEMPO_UUID.equals(uuid)) {
            deliver(listener, new ReadWriteListener.ReadWriteEvent(ReadWriteListener.Status.NO_MATCHING_TARGET, false, null));
            return;
        }
        m_notifyListener = listener;
    }

    // The data is the command's text with one 0 byte after it.
    public void write(UUID uuid, byte[] data, ReadWriteListener listener) {
        final boolean connected = m_connected;
        final byte[] written = data.clone();
        BleManager.schedule(() -> {
            if (!connected) {
                deliver(listener, new ReadWriteListener.ReadWriteEvent(ReadWriteListener.Status.NOT_CONNECTED, false, null));
            } else if (!TEMPO_UUID.equals(uuid)) {
                deliver(listener, new ReadWriteListener.ReadWriteEvent(ReadWriteListener.Status.NO_MATCHING_TARGET, false, null));
            } else {
                deliver(listener, new ReadWriteListener.ReadWriteEvent(ReadWriteListener.Status.SUCCESS, false, null));
                int end = 0;
                while (end < written.length && written[end] != 0) {
                    end++;
                }
                StandInTempo.get().receive(this, new String(written, 0, end, UTF8));
            }
        }, REPLY_DELAY_MS);
    }

    public void disconnect() {
        if (!m_connected) {
            return;
        }
        m_connected = false;
        BleManager.schedule(() -> {
            StandInTempo.get().disconnect(this);
            deliverState(BleDeviceState.DISCONNECTED);
        }, 0);
    }

    // Called by the Tempo on the radio thread: sends one message (its text and a 0 byte) as
    // notification chunks of at most 20 payload bytes, never cutting a UTF-8 character.
    void notifyMessage(String message) {
        final ReadWriteListener listener = m_notifyListener;
        if (!m_connected || listener == null) {
            return;
        }
        byte[] text = message.getBytes(UTF8);
        byte[] bytes = Arrays.copyOf(text, text.length + 1);
        int start = 0;
        while (start < bytes.length) {
            int end = Math.min(start + CHUNK_PAYLOAD, bytes.length);
            while (end < bytes.length && (bytes[end] & 0xC0) == 0x80) {
                end--;
            }
            byte[] chunk = new byte[CHUNK_HEADER + end - start];
            chunk[0] = (byte) chunk.length;
            System.arraycopy(bytes, start, chunk, CHUNK_HEADER, end - start);
            deliver(listener, new ReadWriteListener.ReadWriteEvent(ReadWriteListener.Status.SUCCESS, true, chunk));
            start = end;
        }
    }

    private void deliverState(BleDeviceState entered) {
        final StateListener listener = m_stateListener;
        if (listener != null) {
            final StateListener.StateEvent event = new StateListener.StateEvent(this, entered);
            m_manager.callback(() -> listener.onEvent(event));
        }
    }

    private void deliver(ReadWriteListener listener, ReadWriteListener.ReadWriteEvent event) {
        if (listener != null) {
            m_manager.callback(() -> listener.onEvent(event));
        }
    }

    // What the device advertises.
    public static class BleScanRecord {

        private final String m_name;

        BleScanRecord(String name) {
            m_name = name;
        }

        public String getName() {
            return m_name;
        }
    }

    public interface StateListener {

        void onEvent(StateEvent e);

        class StateEvent {

            private final BleDevice m_device;
            private final BleDeviceState m_entered;

            StateEvent(BleDevice device, BleDeviceState entered) {
                m_device = device;
                m_entered = entered;
            }

            public BleDevice device() {
                return m_device;
            }

            public boolean didEnter(BleDeviceState state) {
                return m_entered == state;
            }
        }
    }

    public interface ReadWriteListener {

        void onEvent(ReadWriteEvent e);

        enum Status {
            SUCCESS,
            NOT_CONNECTED,
            NO_MATCHING_TARGET
        }

        class ReadWriteEvent {

            private final Status m_status;
            private final boolean m_read;
            private final byte[] m_data;

            ReadWriteEvent(Status status, boolean read, byte[] data) {
                m_status = status;
                m_read = read;
                m_data = data;
            }

            public boolean wasSuccess() {
                return m_status == Status.SUCCESS;
            }

            // true for data coming from the device (a notification)
            public boolean isRead() {
                return m_read;
            }

            public byte[] data() {
                return m_data;
            }

            public Status status() {
                return m_status;
            }
        }
    }

    // The stand-in link never fails, so no ConnectionFailEvent is ever sent.
    public interface ConnectionFailListener extends BleNode.ConnectionFailListener {

        Please onEvent(ConnectionFailEvent e);

        enum Status {
            NATIVE_CONNECTION_FAILED
        }

        class ConnectionFailEvent {

            private final BleDevice m_device;
            private final Status m_status;

            ConnectionFailEvent(BleDevice device, Status status) {
                m_device = device;
                m_status = status;
            }

            public BleDevice device() {
                return m_device;
            }

            public Status status() {
                return m_status;
            }
        }
    }

    public static class DefaultConnectionFailListener implements ConnectionFailListener {

        @Override
        public Please onEvent(ConnectionFailEvent e) {
            return Please.doNotRetry();
        }
    }
}
