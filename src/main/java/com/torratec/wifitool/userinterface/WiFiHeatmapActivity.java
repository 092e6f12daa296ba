/*
 * Runs a screen that puts a BLE-linked device into a wifi heatmap mode, turns its scan replies
 * into gateway requests, and takes it back out of that mode. onCreate builds a
 * WiFiHeatmapServerConnThread, whose constructor starts it, and hands it with this activity to a
 * BleWrapper that then searches for the device. The start, stop and close buttons send set_mode or
 * exit_bluetooth JSON commands through that wrapper. The JSON helpers print a scan, pick the
 * strongest entry for the SSID typed into IntendedSsid, or splice the raw network list into an
 * rssi_map request. Closing, by button or back, runs on its own thread that resends the exit
 * command until the device answers, drops or the tries run out, then finishes with result 1.
 */
package com.torratec.wifitool.userinterface;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torratec.wifitool.R;
import com.torratec.wifitool.bluetooth.BleWrapper;
import com.torratec.wifitool.network.GatewayMessageBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WiFi Heatmap Activity that handles the TEMPO's wifi heatmap mode
 * 1- receive a SSID name from user
 * 2- send the wifi heatmap mode command to TEMPO over Ble
 * 3- build the "SSID - RSSI - CH" JSON for the Intended SSID from TEMPO's scan results
 * 4- Exit this mode.
 */
public class WiFiHeatmapActivity extends Activity implements View.OnClickListener {
    private static final String TAG = WiFiHeatmapActivity.class.getSimpleName();

    /**
     * Number of lines appendOutput keeps in m_outputStrings; once all slots are filled, each new
     * line pushes the oldest one out.
     */
    private static final int NUM_DEBUG = 60;

    private TextView m_tempoStatus;
    private TextView m_textStatus;
    private TextView m_WifiScanTextStatus;

    private Button m_buttonStart;
    private Button m_buttonStop;
    private Button m_buttonClose;

    private TextView m_textOutput;
    private EditText m_textIntendedSsid;
    /**
     * Rolling log behind appendOutput: the last slot holds the newest line and lower slots hold
     * older ones, with null slots skipped when redrawing.
     */
    private String[] m_outputStrings = new String[NUM_DEBUG];
    /**
     * Running number printed before each log line; it starts at 1 and is only ever incremented.
     */
    private int m_outputCount = 1;
    private boolean m_streamEstablished = false;

    /**
     * Set from the text box when the start command is sent; GetNetworkJsonForIntendedSsis matches
     * scan entries against it with exact, case-sensitive equals.
     */
    public String IntendedSsid = new String(new StringBuffer());

    // Ble Controller
    private BleWrapper m_bleWrapper = null;
    private WiFiHeatmapServerConnThread m_serverConnThread = null;
    /**
     * Read by updateDisplay and onClick; it starts false, so the disconnected instructions show
     * and no command is sent until it turns true.
     */
    public boolean m_BleConnected = false;

    public synchronized void initBluetoothStream() {
    }

    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Constructing the thread also starts it, so the gateway sender is running before the
        // BleWrapper that receives it is built below.
        if (m_serverConnThread == null) {
            m_serverConnThread =
                    new WiFiHeatmapServerConnThread(MainSettings.getGatewayIP(),
                            MainSettings.getGatewayPort(), this);
        }

        setContentView(R.layout.activity_bluetooth);

        m_tempoStatus = (TextView) findViewById(R.id.bluetooth_tempo_status);

        m_textIntendedSsid = (EditText) findViewById(R.id.bluetooth_intended_ssid);
        m_textStatus = (TextView) findViewById(R.id.bluetooth_status);
        m_WifiScanTextStatus = (TextView) findViewById(R.id.bluetooth_scan_status);
        m_textOutput = (TextView) findViewById(R.id.bluetooth_output);

        m_buttonStart = (Button) findViewById(R.id.bluetooth_connect_button);
        m_buttonStart.setOnClickListener(this);
        m_buttonStop = (Button) findViewById(R.id.bluetooth_wifi_scan_stop_button);
        m_buttonStop.setOnClickListener(this);
        m_buttonClose = (Button) findViewById(R.id.bluetooth_close_button);
        m_buttonClose.setOnClickListener(this);


        // Only warns with a toast when the device lacks BLE; setup carries on either way.
        checkBluetoothAvailable();
        m_tempoStatus.setText("Scanning for Tempo...");

        // The thread was created just above, so this label reports that the sender exists, not
        // that a gateway connection was made.
        if (m_serverConnThread != null) {
            m_textStatus.setText("Backend Connected");
        }

        updateDisplay();
        // Needs m_serverConnThread built first, since the wrapper receives it along with this
        // activity; findTempoAndConnect then starts the device search.
        m_bleWrapper = new BleWrapper(this, m_serverConnThread, this, null);

        m_bleWrapper.findTempoAndConnect();
    }

    public void checkBluetoothAvailable() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the top-level "Networks" array (capital N, unlike the lowercase key
     * GetNetworkJsonForIntendedSsis reads) and shows one line per entry, e.g.
     * {"ssid":"home","rssi":-60,"ch_num":11} becomes "SSID: home RSSI: -60 CH: 11". A missing key
     * or a non-integer rssi or ch_num throws out of the method before anything is shown.
     */
    public void ParseWifiNetworkScanJson(String gatewayResponse) throws Exception {
        String wifiNetworkScanResult = new String();

        JSONObject mainObj = new JSONObject(gatewayResponse);
        JSONArray networks = mainObj.getJSONArray("Networks");

        int networkJsonLen = networks.length();
        for (int i = 0; i < networkJsonLen; ++i) {
            String ssidName = networks.getJSONObject(i).getString("ssid");
            int rssi = networks.getJSONObject(i).getInt("rssi");
            int ch = networks.getJSONObject(i).getInt("ch_num");
            // Each pass re-formats the whole string with the new line appended, so the lines keep
            // the array's order.
            wifiNetworkScanResult = String.format("%sSSID: %s RSSI: %d CH: %d\n",
                    wifiNetworkScanResult, ssidName, rssi, ch);
        }
        // No networks in the response
        if (networkJsonLen == 0) {
            wifiNetworkScanResult = "Ssid not found!";
        }

        Log.i(TAG, wifiNetworkScanResult);

        PrintWifiNetworkScanResult(wifiNetworkScanResult);

    }

    /**
     * Reduces a scan reply to an rssi_map request holding at most one network: the entry named
     * IntendedSsid with the highest rssi. Any JSON error, such as no "networks" array or an entry
     * lacking a key, is logged and gives null instead of an exception.
     */
    public String GetNetworkJsonForIntendedSsis(String gatewayResponse) {
        String tempoPlusServerResp = null;

        try {


            JSONObject TotalObj = new JSONObject(gatewayResponse);
            JSONArray networks = TotalObj.getJSONArray("networks");

            int networkJsonLen = networks.length();
            int rssi = -200;

            boolean isIntendedFound = false;
            int bestChannel = 0;
            // The first match above -200 replaces this. For entries A/-70/ch 1, A/-55/ch 6 and
            // B/-40/ch 11 with IntendedSsid A, the result is rssi -55 and ch_num 6, and B is
            // ignored although stronger. The comparison is strict, so on a tie the earlier channel
            // stays.
            int bestRssi = -200;

            for (int i = 0; i < networkJsonLen; ++i) {
                String ssidName = networks.getJSONObject(i).getString("ssid");
                rssi = networks.getJSONObject(i).getInt("rssi");
                int ch = networks.getJSONObject(i).getInt("ch_num");
                if (ssidName.equals(IntendedSsid)) {
                    Log.i(TAG, "Intended found! RSSI: " + rssi + "ch: " + ch);

                    if (rssi > bestRssi) {
                        bestRssi = rssi;
                        bestChannel = ch;
                    }

                    isIntendedFound = true;
                }
            }

            //Now create a new Json Request
            // get the json object
            JSONObject wifiScanResult = new JSONObject();
            JSONArray networkPatialJsonObj = new JSONArray();

            // when the JSON object is created, all info  is same
            wifiScanResult.put("request", "rssi_map");
            wifiScanResult.put("reason", "ble");

            JSONObject obj = new JSONObject();
            // With no match the request is still built, but with an empty "Networks" array.
            if (isIntendedFound == true) {
                Log.i(TAG, "Intended found! Best RSSI: " + bestRssi + "best ch: " + bestChannel);
                obj.put("ssid", IntendedSsid);
                obj.put("rssi", bestRssi);
                obj.put("ch_num", bestChannel);
                networkPatialJsonObj.put(obj);
            }

            wifiScanResult.put("Networks", networkPatialJsonObj);

            tempoPlusServerResp = wifiScanResult.toString();

        } catch (Exception e) {
            Log.e(TAG, "Json formatting error");
            tempoPlusServerResp = null;
        }

        return tempoPlusServerResp;

    }

    /**
     * Rewrites the device reply by string splicing instead of parsing: the request header object
     * gets the raw text after "\"networks\":" attached as "Networks". Returns null when "\"networks\":"
     * is absent.
     */
    public String ReFormatIncomingJson(String gatewayResponse) {
        String tempoPlusServerResp = new String(new StringBuffer());

        // Plain text search: the key must appear exactly as "networks": with no space before the
        // colon, and the first occurrence is used.
        int index = gatewayResponse.indexOf("\"networks\":");
        if (index == -1)
            return null;

        try {
            // Now create a new Json Request
            // get the json object
            JSONObject wifiScanResult = new JSONObject();
            JSONArray networkPatialJsonObj = new JSONArray();

            // when the JSON object is created, all info  is same
            wifiScanResult.put("request", "rssi_map");
            wifiScanResult.put("reason", "ble");

            // 11 is the length of "\"networks\":", so the substring starts just after the colon.
            String trimString = gatewayResponse.substring(index + 11);

            // Drops the header's closing brace and appends the tail, which brings the reply's own
            // closing brace. E.g. {"networks":[{"ssid":"a"}]} gives
            // {"request":"rssi_map","reason":"ble","Networks":[{"ssid":"a"}]}, and any keys after
            // the array in the reply are carried over as they are.
            tempoPlusServerResp = wifiScanResult.toString().substring(0, wifiScanResult.toString().length() - 1) + ",\"Networks\":" + trimString;

        } catch (Exception e) {
            Log.e(TAG, "JSON Formatting error");
            tempoPlusServerResp = null;
        }

        return tempoPlusServerResp;
    }

    public void PrintWifiNetworkScanResult(final String parsedJson) {
        // BLE callbacks call this from their own thread, so the text is set on the UI thread.
        runOnUiThread(() -> m_textOutput.setText(parsedJson));
    }

    /**
     * Resets both the status label and the output pane from m_BleConnected, so it also replaces
     * whatever the output pane held before.
     */
    public void updateDisplay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_BleConnected) {
                    m_tempoStatus.setText("Ble Connected");
                    m_textOutput.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                    m_textOutput.setText("No Data yet...!");
                } else {
                    m_tempoStatus.setText("Ble Disconnected");
                    m_textOutput.setTextColor(Color.RED);
                    m_textOutput.setText("TEMPO is Disconnected...!" +
                            "\n\n\r1. Please press the TEMPO button 5 times to connect it with the App" +
                            "\n\n\r2. Wait until the Status is changed to --< Ble Connected.. >--" +
                            "\n\n\r3. Try sending the command again!");
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns the chosen menu item id plus one as the result code and closes, so an item id of
        // 0 arrives as 1 rather than as 0, the value of RESULT_CANCELED.
        setResult(item.getItemId() + 1);
        finish();

        // catch any other menu selection
        return super.onOptionsItemSelected(item);
    }

    @Override
    public synchronized void onClick(View btnClicked) {

        int id = btnClicked.getId();
        Log.d(TAG, "button input: " + id);
        // Runs before every button, so the connected state text is redrawn and the press's own
        // command echo or warning below stays shown.
        updateDisplay();

        if (id == R.id.bluetooth_connect_button) {

            // Without a BLE link nothing is sent; the same instructions as the disconnected text
            // in updateDisplay are shown instead.
            if (m_BleConnected == false) {

                m_textOutput.setTextColor(Color.RED);
                m_textOutput.setText("TEMPO is not connected yet...!" +
                        "\n\n\r1. Please press the TEMPO button 5 times to connect it with the App" +
                        "\n\n\r2. Wait until the Status is changed to --< Ble Connected.. >--" +
                        "\n\n\r3. Try sending the command again!");
            } else {
                if(m_textIntendedSsid.getText().toString().equals("")) {
                    m_textOutput.setTextColor(Color.RED);
                    m_textOutput.setText("Please Put the ssid name first");
                }else {
                    // Stored before the command goes out, so scan replies that follow are matched
                    // against this SSID.
                    IntendedSsid = m_textIntendedSsid.getText().toString();

                    m_WifiScanTextStatus.setText("Wifi Scan running..");
                    m_textOutput.setText("No data yet..");

                    String jsonString = new String(new StringBuffer());
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("command", "set_mode");
                        jsonObject.put("mode", "wifi_heatmap");
                    } catch (Exception e) {
                        Log.i(TAG, "Json make error");
                    }

                    jsonString = jsonObject.toString();

                    // Sends {"command":"set_mode","mode":"wifi_heatmap"} over BLE; the echo below
                    // replaces the "No data yet.." text set just before.
                    m_bleWrapper.WriteData(jsonString);

                    m_textOutput.setText("Running Command: " + jsonString);
                }
            }
        }
        else if (id == R.id.bluetooth_wifi_scan_stop_button) {

            if (m_BleConnected == false) {

                m_textOutput.setTextColor(Color.RED);
                m_textOutput.setText("TEMPO is not connected yet...!" +
                        "\n\n\r1. Please press the TEMPO button 5 times to connect it with the App" +
                        "\n\n\r2. Wait until the Status is changed to --< Ble Connected.. >--" +
                        "\n\n\r3. Try sending the command again!");
            } else {

                String jsonString = new String(new StringBuffer());
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("command", "set_mode");
                    // Puts the device back to idle but leaves the activity and the BLE link open,
                    // unlike the close button.
                    jsonObject.put("mode", "idle");
                } catch (Exception e) {
                    Log.i(TAG, "Json make error");
                }

                jsonString = jsonObject.toString();

                m_bleWrapper.WriteData(jsonString);
                m_textOutput.setText("Running Command: " + jsonString);
            }
        }
        else if (id == R.id.bluetooth_close_button) {
            // Closing waits and sleeps in a loop, so it runs on a new thread rather than blocking
            // the UI thread; that thread is what finishes the activity.
            new Thread(new CloseWifiNetworkModeThread()).start();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity by itself; the close thread
        // does once the device answers, drops the link or the tries run out.
        new Thread(new CloseWifiNetworkModeThread()).start();
    }

    public void connectionClosing() {
        updateDisplay();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public synchronized void processMicrophoneAudioData(short sequence, short[] daata16BitsMono) {
        GatewayMessageBuilder.createAudioData(sequence, daata16BitsMono);
    }


    public void notifyPlaybackPacketDrop(int sequence) {
        appendOutput("Dropping audio data - sequence # " + sequence);
    }

    public void networkException(String additionalInfo, Exception e) {
        // getMessage() may return null, which string concatenation prints as "null".
        appendOutput(additionalInfo + " " + e.getMessage());
    }

    public void audioException(String additionalInfo, Exception e) {
        appendOutput(additionalInfo + " " + e.getMessage());
    }

    private void displayToast(final Context context, String dbgMessage) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, dbgMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onScanFailed(final int errorCode) {

    }

    public void appendOutput(final String dbgMessage) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (m_textOutput != null) {
                    synchronized (m_textOutput) {
                        m_textOutput.setText("");
                        for (int i = 0; i < (NUM_DEBUG - 1); i++) {
                            m_outputStrings[i] = m_outputStrings[i + 1];
                            if (m_outputStrings[i] != null)
                                m_textOutput.append(m_outputStrings[i]);
                        }

                        m_outputStrings[NUM_DEBUG - 1] = m_outputCount++ + ": " + dbgMessage + "\n";
                        m_textOutput.append(m_outputStrings[NUM_DEBUG - 1]);
                    }
                }
                Log.d(TAG, dbgMessage);
            }
        });
    }

    /**
     * Polls once a second and finishes with result 1 when the link is down, when
     * isExeBleModeSuccess turns true, or when the tries run out. exit_bluetooth is resent when i
     * is 0, 5, 10 and so on, each time clearing isExeBleModeSuccess first, so only an answer after
     * the latest send counts.
     */
    public class CloseWifiNetworkModeThread implements Runnable {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_textOutput.setText("Waiting to close this mode...");
                }
            });

            int i = 0;
            while (true) {
                if (m_bleWrapper.BleConnected == false) {
                    setResult(1);
                    finish();
                    break;
                }

                if (i % 5 == 0) {
                    String jsonString = new String(new StringBuffer());
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("command", "exit_bluetooth");
                    } catch (Exception e) {
                        Log.i(TAG, "Json make error");
                    }

                    jsonString = jsonObject.toString();
                    m_bleWrapper.isExeBleModeSuccess = false;
                    m_bleWrapper.WriteData(jsonString);

                    // Checked only on send passes, so the first pass with i above 30 is i = 35:
                    // the eighth send goes out and the activity finishes right after, about 35
                    // seconds in.
                    if (i > 30) {
                        setResult(1);
                        finish();
                        break;
                    }
                }

                if (m_bleWrapper.isExeBleModeSuccess) {

                    setResult(1);
                    finish();

                    break;
                }

                i++;

                // Rewrites the waiting text each second, covering any output posted in the
                // meantime.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_textOutput.setText("Waiting to close this mode...");
                    }
                });

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
