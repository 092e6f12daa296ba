package com.torratec.wifitool.userinterface;

import android.app.Activity;

import com.torratec.wifitool.network.GatewayMessageBuilder;
import com.torratec.wifitool.network.GatewayServerConnection;

/**
 * The background thread that talks with the gateway server.
 * Once initialized, the thread just waits for a new message, and once notified, transmits the
 * latest WiFi network measurement to the gateway.
 */
public class WiFiHeatmapServerConnThread extends Thread {
    /**
     * Log tag, taken from the class name.
     */
    private static final String TAG = WiFiHeatmapServerConnThread.class.getSimpleName();

    private Activity m_parentActivity;
    private String m_gatewayIP;
    private int m_gatewayPort;
    private String m_wifiNetworkJson;
    private volatile boolean m_shutdown = false;

    public WiFiHeatmapServerConnThread(String ip, int port, Activity parent) {
        // Starts the thread in the constructor, so callers must not call start() again.
        super("Heatmap Poll Thread");
        m_parentActivity = parent;
        m_gatewayIP = ip;
        m_gatewayPort = port;
        m_wifiNetworkJson = null;
        start();
    }

    /**
     * Tells the thread that the latest measurement has changed.  There is only one measurement,
     * so if this method is called while the thread is busy, the measurement is overwritten and
     * the old one is lost.
     *
     * @param wifiNetworkResult Latest WiFi network measurement as JSON.
     */
    public synchronized void setLatestMeasurement(String wifiNetworkResult) {
        m_wifiNetworkJson = wifiNetworkResult;
        notify();
    }

    @Override
    public void run() {
        // shutdown() notifies, so a waiting thread wakes and stops here.
        while (!m_shutdown) {
            String measurement;
            synchronized (this) {
                if (m_wifiNetworkJson != null) {
                    measurement = m_wifiNetworkJson;
                } else {
                    try {
                        // Checked under the lock, so a shutdown() just before cannot be missed.
                        if (!m_shutdown) {
                            wait();
                        }
                        // After a wake-up the loop runs again and reads the new value under the
                        // lock.
                        measurement = null;
                    } catch (Exception e) {
                        m_shutdown = true;
                        return;
                    }
                }
            }

            if (measurement != null) {
                GatewayServerConnection conn =
                        new GatewayServerConnection(m_gatewayIP, m_gatewayPort);

                if (conn.connect()) {
                    String gatewayJson = GatewayMessageBuilder.createJsonRequest(measurement);

                    conn.sendGatewayRequest(gatewayJson);

                    // Cleared only after a successful connect, so a failed connect retries the
                    // same measurement straight away with no delay; a newer one set meanwhile stays.
                    synchronized (this) {
                        if (m_wifiNetworkJson == measurement) {
                            m_wifiNetworkJson = null;
                        }
                    }
                    conn.close();
                }
            }
        }
    }

    public synchronized void shutdown() {
        m_shutdown = true;
        notify();
    }
}
