// Stand-in for SweetBlue's BleManager (com.idevicesinc.sweetblue), because SweetBlue is not served
// by the package registries. It also stands in for the phone's Bluetooth radio: a scan finds one
// device, the Tempo (see StandInTempo), named TorraTec_TEMPO.
package com.idevicesinc.sweetblue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BleManager {

    static final String TAG = "BleStandIn";

    private static final String TEMPO_NAME = "TorraTec_TEMPO";

    // A scan reports the Tempo this long after it starts.
    private static final long SCAN_DELAY_MS = 500;

    // The radio's one thread: every scan, link and Tempo task runs on it, in order.
    private static final ScheduledExecutorService s_radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "BLE stand-in radio");
        t.setDaemon(true);
        return t;
    });

    private static BleManager s_instance;

    private final BleManagerConfig m_config;
    private final BleDevice m_tempoDevice;
    private volatile DiscoveryListener m_discoveryListener;
    private volatile boolean m_scanning = false;

    private BleManager(BleManagerConfig config) {
        m_config = config;
        m_tempoDevice = new BleDevice(this, TEMPO_NAME);
    }

    // The one manager; after shutdown() the next call makes a new one.
    public static synchronized BleManager get(Context context, BleManagerConfig config) {
        if (s_instance == null) {
            s_instance = new BleManager(config);
        }
        return s_instance;
    }

    public void setListener_Discovery(DiscoveryListener listener) {
        m_discoveryListener = listener;
    }

    public void startScan() {
        m_scanning = true;
        schedule(() -> {
            final DiscoveryListener listener = m_discoveryListener;
            if (m_scanning && listener != null) {
                callback(() -> listener.onEvent(new DiscoveryListener.DiscoveryEvent(m_tempoDevice, DiscoveryListener.LifeCycle.DISCOVERED)));
            }
        }, SCAN_DELAY_MS);
    }

    public void stopScan() {
        m_scanning = false;
    }

    public void disconnectAll() {
        m_tempoDevice.disconnect();
    }

    public void shutdown() {
        stopScan();
        disconnectAll();
        synchronized (BleManager.class) {
            if (s_instance == this) {
                s_instance = null;
            }
        }
    }

    // Runs a task on the radio thread after delayMs; what it throws is logged.
    static void schedule(Runnable task, long delayMs) {
        s_radio.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Log.e(TAG, "Radio task failed", e);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    // Hands a listener call to the thread the config asks for: the main looper, or the radio
    // thread this is called on.
    void callback(Runnable listenerCall) {
        if (m_config.runOnMainThread) {
            new Handler(Looper.getMainLooper()).post(listenerCall);
        } else {
            listenerCall.run();
        }
    }

    public interface DiscoveryListener {

        void onEvent(DiscoveryEvent e);

        // As SweetBlue's; the stand-in radio reports only DISCOVERED.
        enum LifeCycle {
            DISCOVERED,
            REDISCOVERED,
            UNDISCOVERED
        }

        class DiscoveryEvent {

            private final BleDevice m_device;
            private final LifeCycle m_lifeCycle;

            DiscoveryEvent(BleDevice device, LifeCycle lifeCycle) {
                m_device = device;
                m_lifeCycle = lifeCycle;
            }

            public BleDevice device() {
                return m_device;
            }

            public boolean was(LifeCycle lifeCycle) {
                return m_lifeCycle == lifeCycle;
            }
        }
    }
}
