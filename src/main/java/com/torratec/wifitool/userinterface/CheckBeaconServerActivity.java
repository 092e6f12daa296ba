package com.torratec.wifitool.userinterface;

import android.util.Log;

import com.torratec.wifitool.network.CheckBeaconCallBackInterface;
import com.torratec.wifitool.network.GatewayMessageBuilder;
import com.torratec.wifitool.network.GatewayResponse;
import com.torratec.wifitool.network.GatewayServerConnection;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * Not an Activity: the background thread that asks the gateway about beacons.
 * Once initialized, the thread waits for queued lookups and sends each one as a JSON request on a
 * new gateway connection; the reply or the failure goes to the callback on the UI thread.
 */
public class CheckBeaconServerActivity extends Thread {
    /**
     * Log tag, taken from the class name.
     */
    private static final String TAG = CheckBeaconServerActivity.class.getSimpleName();

    private FieldToolActivity m_parentActivity;
    private CheckBeaconCallBackInterface m_callback;
    private String m_gatewayIP;
    private int m_gatewayPort;
    private LinkedList<String> m_requests = new LinkedList<String>();

    public CheckBeaconServerActivity(String ip, int port, FieldToolActivity parent, CheckBeaconCallBackInterface callback) {
        // Starts the thread in the constructor, so callers must not call start() again.
        super("Check Beacon Thread");
        m_parentActivity = parent;
        m_callback = callback;
        m_gatewayIP = ip;
        m_gatewayPort = port;
        start();
    }

    /**
     * Queues one beacon lookup for the thread.
     */
    public synchronized void SendCheckBeaconInfoCall(String tempoSerial, String beaconSerial, String type, boolean v2beacon) {
        JSONObject request = new JSONObject();
        try {
            request.put("request", "check_beacon");
            request.put("tempo_dser", tempoSerial);
            request.put("serial", beaconSerial);
            request.put("rtype", type);
            request.put("isV2beacon", v2beacon);
        } catch (Exception e) {
            Log.e(TAG, "Json make error");
        }
        m_requests.add(request.toString());
        notify();
    }

    @Override
    public void run() {
        while (true) {
            String request;
            synchronized (this) {
                try {
                    while (m_requests.isEmpty()) {
                        wait();
                    }
                } catch (Exception e) {
                    return;
                }
                request = m_requests.removeFirst();
            }

            GatewayResponse response = null;
            GatewayServerConnection conn = new GatewayServerConnection(m_gatewayIP, m_gatewayPort);

            if (conn.connect()) {
                response = conn.sendGatewayRequest(GatewayMessageBuilder.createJsonRequest(request));
                conn.close();
            }

            final GatewayResponse reply = response;
            m_parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (reply != null) {
                        m_callback.gatewayResponseAvailable(reply);
                    } else {
                        m_callback.networkException("No reply from gateway", new Exception("Gateway " + m_gatewayIP + ":" + m_gatewayPort + " did not answer"));
                    }
                }
            });
        }
    }
}
