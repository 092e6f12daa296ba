/*
 * Finds the Tempo over Bluetooth LE by its advertised name, connects to it, and exchanges data
 * with it over one characteristic. findTempoAndConnect starts a chain: startScan builds the
 * manager and, once Bluetooth is on, starts scanning. The discovery listener stops the scan on the
 * first match and calls connectToDevice, which subscribes a TempoReadWriteListener once the device
 * is initialized. Connection state is pushed into whichever activity was supplied, and WriteData
 * checks that activity's flag before writing. The public result flags and the message buffer are
 * written by the listener and read by the activities, while BleDisconnect tears down both the
 * device and the manager.
 */
package com.torratec.wifitool.bluetooth;

import android.content.Context;
import android.util.Log;

import com.torratec.wifitool.userinterface.FieldToolActivity;
import com.torratec.wifitool.userinterface.WiFiHeatmapActivity;
import com.torratec.wifitool.userinterface.WiFiHeatmapServerConnThread;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;
import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleManagerConfig;
import com.idevicesinc.sweetblue.BleNode;
import com.idevicesinc.sweetblue.utils.BluetoothEnabler;
import com.idevicesinc.sweetblue.utils.Interval;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

// Scans for the Tempo device, connects to it, writes commands to it and
// receives its responses through notifications (see TempoReadWriteListener).
public class BleWrapper {

    /**
     * Shared log tag; TempoReadWriteListener also logs under it.
     */
    static final String TAG = WiFiHeatmapActivity.class.getSimpleName();
    /**
     * Must equal the advertised scan-record name exactly, including case and spacing.
     */
    final String TEMPO_NAME = "TorraTec_TEMPO";

    /**
     * The same characteristic carries outgoing command writes and incoming notifications.
     */
    private static final UUID TEMPO_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");

    /**
     * TempoReadWriteListener appends notification chunks to this buffer and clears it after each
     * complete message.
     */
    public ParsedSingleHotSpotInfo mparsedSingleHotSpotInfo = new ParsedSingleHotSpotInfo();

    public boolean isExeBleModeSuccess = false; // set on `exit_bluetooth` response

    /**
     * Written by TempoReadWriteListener on a set_mode response, and meaningful only once
     * isSetModeRespRcvd is true.
     */
    public boolean isSetModeSuccess = false;

    public boolean isSetModeRespRcvd = false;

    /**
     * Set to true when the device reaches INITIALIZED in connectToDevice.
     */
    public boolean BleConnected = false;

    /**
     * Created in startScan, so it is null until findTempoAndConnect has run.
     */
    private BleManager m_bleManager;

    /**
     * Assigned only when the Tempo is discovered; WriteData and BleDisconnect need it to be set.
     */
    private BleDevice m_bleDevice;

    private Context m_context;

    WiFiHeatmapServerConnThread m_serverCon;
    WiFiHeatmapActivity m_wifiHeatMapActivity;
    FieldToolActivity   m_FieldToolActivity;


    /**
     * Either activity may be null. When both are given, connection updates go only to the heat-map
     * activity, while WriteData requires both to report connected.
     */
    public BleWrapper(Context context, WiFiHeatmapServerConnThread serverCon, WiFiHeatmapActivity wifiHeatMapActivity, FieldToolActivity fieldToolActivity) {

        m_context = context;
        m_serverCon = serverCon;
        m_wifiHeatMapActivity = wifiHeatMapActivity;
        m_FieldToolActivity = fieldToolActivity;

    }

    // -------- Auto Scan and auto connect on Start ----------------

    public void findTempoAndConnect() {
        Log.d(TAG,"WIFI_TOOL_BLUETOOTH: findTempoAndConnect");
        startScan();
    }


    // -------Auto start scan on start ---------
    private void startScan() {
        Log.d(TAG,"WIFI_TOOL_BLUETOOTH: startScan");

        BleManagerConfig config = new BleManagerConfig();

        // With callbacks off the main thread, listeners run on a library thread, so UI work in
        // TempoReadWriteListener has to go through runOnUiThread.
        config.runOnMainThread = false;

        // Enable to facilitate debug logging
        config.loggingEnabled = false;

        // A disabled report delay delivers each scan result as it arrives instead of batching
        // results.
        config.scanReportDelay = Interval.DISABLED;

        m_bleManager = BleManager.get(m_context, config);

        // Registered before scanning starts so that no discovery event is missed.
        m_bleManager.setListener_Discovery(new SimpleDiscoveryListener());

        BluetoothEnabler.start(m_context, new BluetoothEnabler.DefaultBluetoothEnablerFilter()
        {
            @Override
            public BluetoothEnabler.BluetoothEnablerFilter.Please onEvent(BluetoothEnabler.BluetoothEnablerFilter.BluetoothEnablerEvent result)
            {
                // The default filter drives the enabling steps. This override only adds the scan
                // start once they finish, and it returns the default decision unchanged.
                final BluetoothEnabler.BluetoothEnablerFilter.Please please = super.onEvent(result);

                if (result.isDone())
                {
                    // Bluetooth is turned on and it is safe to start scanning
                    Log.d(TAG,"WIFI_TOOL_BLUETOOTH: bluetoothEnablerEvent.isDone");

                    m_bleManager.startScan();
                }

                return please;
            }
        });

    }

    private final class SimpleDiscoveryListener implements BleManager.DiscoveryListener
    {
        /**
         * Latch so that only the first matching discovery connects. It is never reset, so later
         * events for this listener only log.
         */
        private boolean m_discovered = false;

        @Override
        public void onEvent(BleManager.DiscoveryListener.DiscoveryEvent e)
        {
            Log.d(TAG,"WIFI_TOOL_BLUETOOTH: DiscoveryEvent onEvent");

            if (!m_discovered)
            {
                Log.d(TAG,"WIFI_TOOL_BLUETOOTH: Discovered");

                // Only an exact match on the advertised name is accepted; a scan record with no
                // name does not match.
                if (TEMPO_NAME.equals(e.device().getBleScanRecord().getName())) {

                    Log.d(TAG,"WIFI_TOOL_BLUETOOTH: Discovered device:" + e.device().getBleScanRecord().getName());

                    // A manager that already knew the Tempo reports it as REDISCOVERED; an
                    // UNDISCOVERED event leaves the scan running.
                    if(e.was(BleManager.DiscoveryListener.LifeCycle.DISCOVERED) || e.was(BleManager.DiscoveryListener.LifeCycle.REDISCOVERED))
                    {
                        m_discovered = true;

                        // Scanning stops before connecting, and m_discovered blocks a second
                        // connect if events still arrive.
                        m_bleManager.stopScan();

                        Log.d(TAG,"WIFI_TOOL_BLUETOOTH: LifeCycle.DISCOVERED event true");
                        m_bleDevice = e.device();
                        connectToDevice();
                    }

                } else {
                    Log.d(TAG,"WIFI_TOOL_BLUETOOTH: Discovered device:" + e.device().getBleScanRecord().getName());
                }

            } else {
                Log.d(TAG,"WIFI_TOOL_BLUETOOTH: Not Discovered ");
            }
        }
    }

    // ----------- Write Command Data to Tempo  -----------------

    public void WriteData(String cmd)
    {
        // send the cmd to the tempo
        Log.d(TAG, " Send cmd: " + cmd);

        // If both activities are null, no connected check applies and the write goes ahead.
        if(m_wifiHeatMapActivity != null) {
            if (!m_wifiHeatMapActivity.m_BleConnected) {
                Log.e(TAG, "WriteData: Device not connected!----------------------");
                return;
            }
        }

        if(m_FieldToolActivity != null) {
            if (!m_FieldToolActivity.m_BleConnected) {
                Log.e(TAG, "WriteData: Device not connected!----------------------");
                return;
            }
        }

        // Counts bytes, not characters: for "ab", dataLen is 2 and the buffer below becomes {'a',
        // 'b', 0}.
        int dataLen = cmd.getBytes().length;

        Log.i(TAG, "WriteData: Data Len: " + dataLen);

        //last one used as terminator
        final  byte[] data = new byte[dataLen+1];

        for(int i=0; i < dataLen; i++)
        {
            // getBytes() runs once per byte here and uses the platform default charset (UTF-8),
            // the same one dataLen was counted in, so non-ASCII text is copied whole.
            data[i] = cmd.getBytes()[i];
        }

        // delimiter mark
        data[dataLen] = 0;

        // The write outcome is only logged; a failure is neither retried nor reported to the
        // caller.
        m_bleDevice.write(TEMPO_UUID, data, e ->
        {
            if (e.wasSuccess())
            {
                Log.i(TAG,"********************< Write Success >******************");
            }
            else
            {
                Log.e(TAG,"********************< Write Failed >******************");
            }
        });

    }


    /**
     * Connects the discovered device. The state listener mirrors INITIALIZED and DISCONNECTED into
     * the supplied activity and subscribes to notifications once the device is initialized.
     */
    private void connectToDevice()
    {
        Log.d(TAG,"WIFI_TOOL_BLUETOOTH: connectToDevice");

        m_bleDevice.connect(stateEvent -> {
            Log.d(TAG,"WIFI_TOOL_BLUETOOTH: stateEvent");

            // The code waits for INITIALIZED rather than a bare connection, so the device's
            // services are ready before notifications are enabled.
            if (stateEvent.didEnter(BleDeviceState.INITIALIZED))
            {

                Log.d(TAG,"WIFI_TOOL_BLUETOOTH: BleDeviceState.INITIALIZED true");
                if(m_wifiHeatMapActivity != null) {
                    m_wifiHeatMapActivity.m_BleConnected = true;
                    m_wifiHeatMapActivity.updateDisplay();
                } else if(m_FieldToolActivity != null) {
                    m_FieldToolActivity.m_BleConnected = true;
                    m_FieldToolActivity.updateDisplay();
                }

                Log.d(TAG,"WIFI_TOOL_BLUETOOTH: BleDeviceState connected");

                BleConnected = true;

                Log.i(TAG, stateEvent.device().getName_debug() + " just initialized!");

                // Subscribe to notifications carrying the Tempo's responses
                stateEvent.device().enableNotify(TEMPO_UUID, new TempoReadWriteListener(this));

            }
            else if (stateEvent.didEnter(BleDeviceState.DISCONNECTED))
            {
                // Only the activity's flag is cleared here; the wrapper's own BleConnected field
                // is left unchanged.
                Log.d(TAG,"WIFI_TOOL_BLUETOOTH: BleDeviceState.DISCONNECTED true");
                if(m_wifiHeatMapActivity != null) {
                    m_wifiHeatMapActivity.m_BleConnected = false;
                    m_wifiHeatMapActivity.updateDisplay();
                } else if(m_FieldToolActivity != null) {
                    m_FieldToolActivity.m_BleConnected = false;
                    m_FieldToolActivity.updateDisplay();
                }

                Log.e(TAG, "--------------BLE Server/Tempo Disconnected/Dropped");
            } else {
                Log.d(TAG,"WIFI_TOOL_BLUETOOTH: BleDeviceState unknown");
            }
        }, new BleDevice.DefaultConnectionFailListener()
        {
            @Override
            public Please onEvent(ConnectionFailEvent e)
            {
                // The default listener decides whether to retry, and the failure is logged only
                // once it stops retrying.
                final Please please = super.onEvent(e);

                if (!please.isRetry())
                {
                    Log.e(TAG, e.device().getName_debug() + " failed to connect with a status of " + e.status().name());
                }

                return please;
            }
        });
    }

    // ------ Ble Disconnect ----------------

    public void BleDisconnect()
    {
        // Disconnects the device, waits one second on the calling thread, then disconnects
        // everything and shuts the manager down. A device must already have been discovered. When
        // this is reached from TempoReadWriteListener, the wait holds up the listener's thread for
        // that second.
        Log.d(TAG,"WIFI_TOOL_BLUETOOTH: BleDisconnect");

        m_bleDevice.disconnect();
        // Any exception, including an interruption, is logged and the teardown continues.
        try {TimeUnit.SECONDS.sleep(1);} catch (Exception e) {
            Log.e(TAG, "Sleep error!");
        };

        m_bleManager.disconnectAll();
        m_bleManager.shutdown();
    }

}
