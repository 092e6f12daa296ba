/*
 * Dialog for raw-beacon mode whose only controls lead out of it. The close button and Back both
 * write set_mode/idle through the activity's BLE wrapper and dismiss. Beacon JSON passed to
 * ProcessJson_n_Display is stored in the display fields and sent to the gateway through
 * m_serverConnThread. The reply comes back in gatewayResponseAvailable, which colours and shows
 * the result using those fields. onCreate must run first because it creates the connection object
 * that ProcessJson_n_Display relies on.
 */
package com.torratec.wifitool.userinterface;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torratec.wifitool.R;
import com.torratec.wifitool.network.CheckBeaconCallBackInterface;
import com.torratec.wifitool.network.GatewayResponse;
import com.torratec.wifitool.network.GatewayServerConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldTool_RawBeaconModePopUp extends Dialog implements View.OnClickListener, CheckBeaconCallBackInterface {

    /**
     * Logs under the activity's class name rather than this dialog's.
     */
    private static final String TAG = FieldToolActivity.class.getSimpleName();
    private Activity activity;
    public TextView m_textOutput, m_tempoStatus;
    private Button m_buttonClose;
    private FieldToolActivity m_FieldToolActivity;
    private CheckBeaconServerActivity m_serverConnThread = null;

    boolean GateWayResolved = false;
    /**
     * These fields are filled by ProcessJson_n_Display and only read when the gateway reply is
     * formatted. If no beacon has been parsed yet, they show as empty, with battery level 0.
     */
    String Dser = new String(new StringBuffer());
    String Rloc = new String(new StringBuffer());
    String Rtyp = new String(new StringBuffer());
    String BeaconSeenTime = new String(new StringBuffer());
    String RunMode = new String(new StringBuffer());
    String TimeStamp = new String(new StringBuffer());
    int BatLevel = 0;
    /**
     * Left unassigned, so it is null and runOnUiThread never runs an action inline.
     */
    private Thread mUiThread;
    /**
     * Bound to the looper of the constructing thread, because the no-argument Handler constructor
     * is used.
     */
    final Handler mHandler = new Handler();


    public FieldTool_RawBeaconModePopUp(Activity a, FieldToolActivity fieldToolActivity) {
        super(a);
        this.activity = a;
        this.m_FieldToolActivity = fieldToolActivity;
    }

    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raw_beacon_pop_up);

        m_tempoStatus = (TextView) findViewById(R.id.raw_beacon_mode_tempo_dser);

        // Only sets text when BLE is already connected when the dialog is created; a later change
        // in connection is not reflected here.
        if (m_FieldToolActivity.m_BleConnected) {
            m_tempoStatus.setText("Ble Connected");
        }

        m_textOutput = (TextView) findViewById(R.id.raw_beacon_mode_output_view);

        m_buttonClose = (Button) findViewById(R.id.exit_raw_beacon_mode);
        m_buttonClose.setOnClickListener(this);

        // Created once, from the MainSettings gateway address and port. It must exist before
        // ProcessJson_n_Display is called.
        if (m_serverConnThread == null) {
            m_serverConnThread = new CheckBeaconServerActivity(MainSettings.getGatewayIP(), MainSettings.getGatewayPort(), m_FieldToolActivity, this);
        }
    }


    @Override
    public void onClick(View v) {

        // Only the exit button acts. Any other view routed here does nothing.
        if (v.getId() == R.id.exit_raw_beacon_mode) {

            String MsgJson = new String(new StringBuffer());
            JSONObject JsonObj = new JSONObject();

            try {
                JsonObj.put("command", "set_mode");
                JsonObj.put("mode", "idle");
            } catch (Exception err) {
                Log.e(TAG, "Json make error");
            }

            MsgJson = JsonObj.toString();

            //Clearing global flags before send command to the module to set the mode
            m_FieldToolActivity.m_bleWrapper.isSetModeSuccess = false;
            m_FieldToolActivity.m_bleWrapper.isSetModeRespRcvd = false;
            m_FieldToolActivity.m_bleWrapper.WriteData(MsgJson);
            // The idle command is written before dismissing, so the module is told to leave
            // raw-beacon mode even though no reply is awaited.
            dismiss();
        }
    }

    /**
     * Back repeats the close-button path: write the idle command, then dismiss.
     */
    @Override
    public void onBackPressed() {

        Log.i(TAG, "onBackPressed: ");
        String MsgJson = new String(new StringBuffer());
        JSONObject JsonObj = new JSONObject();

        try {
            JsonObj.put("command", "set_mode");
            JsonObj.put("mode", "idle");
        } catch (Exception err) {
            Log.e(TAG, "Json make error");
        }

        MsgJson = JsonObj.toString();

        //Clearing global flags before send command to the module to set the mode
        m_FieldToolActivity.m_bleWrapper.isSetModeSuccess = false;
        m_FieldToolActivity.m_bleWrapper.isSetModeRespRcvd = false;
        m_FieldToolActivity.m_bleWrapper.WriteData(MsgJson);
        dismiss();
    }


    /**
     * Handles the gateway's answer to the check sent from ProcessJson_n_Display and formats it
     * with the beacon fields stored then.
     */
    @Override
    public void gatewayResponseAvailable(GatewayResponse resp) {

        String MsgDeliveredToServer = new String(new StringBuffer());
        // Replies of any other message type are skipped; only GateWayResolved is set.
        if (resp.getMessageType() == GatewayServerConnection.MESSAGE_TYPE_JSON) {

            String jsonString = new String(resp.getMessagePayload());

            JSONObject jsonobject = null;

            try {
                jsonobject = new JSONObject(jsonString);
                String Status = jsonobject.getString("status");

                // A successful status with isFound shows identifier in green. A successful status
                // without it shows closeMatch1 in red. Any other status shows the raw reply text
                // in red.
                if (Status.equals("success")) {

                    if (jsonobject.getBoolean("isFound")) {

                        MsgDeliveredToServer = "Response: Current Room Info" + "\n" +
                                "TimeStamp: " + TimeStamp + "\n" +
                                "R-loc: " + Rloc + "\n" +
                                "R-type: " + Rtyp + "\n" +
                                "Beacon bat level: " + BatLevel + "\n" +
                                "Frequency: " + RunMode + "\n" +
                                "Time beacon Seen at: " + BeaconSeenTime + "\n\n" +
                                "Discription : " + jsonobject.getString("identifier") + "\n";

                        final String S = new String(MsgDeliveredToServer);

                        // The text is handed to runOnUiThread so the TextView is changed from
                        // mHandler's thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                m_textOutput.setTextColor(activity.getResources().getColor(android.R.color.holo_green_dark));
                                m_textOutput.setText(S);
                            }
                        });

                    } else {

                        MsgDeliveredToServer = "Response: Current Room Info" + "\n" +
                                "TimeStamp: " + TimeStamp + "\n" +
                                "R-loc: " + Rloc + "\n" +
                                "R-type: " + Rtyp + "\n" +
                                "Beacon bat level: " + BatLevel + "\n" +
                                "Frequency: " + RunMode + "\n" +
                                "Time beacon Seen at: " + BeaconSeenTime + "\n\n" +
                                "Discription (Close Match 1): " + jsonobject.getString("closeMatch1") + "\n";

                        final String S = new String(MsgDeliveredToServer);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                m_textOutput.setTextColor(Color.RED);
                                m_textOutput.setText(S);
                            }
                        });

                    }

                } else {

                    MsgDeliveredToServer = "Response: Current Room Info" + "\n" +
                            "TimeStamp: " + TimeStamp + "\n" +
                            "R-loc: " + Rloc + "\n" +
                            "R-type: " + Rtyp + "\n" +
                            "Beacon bat level: " + BatLevel + "\n" +
                            "Frequency: " + RunMode + "\n" +
                            "Time beacon Seen at: " + BeaconSeenTime + "\n\n" +
                            "Discription: " + jsonString + "\n";


                    final String S = new String(MsgDeliveredToServer);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            m_textOutput.setTextColor(Color.RED);
                            m_textOutput.setText(S);
                        }
                    });

                }

            } catch (JSONException e) {
                // An unparseable payload or a missing key lands here; nothing is shown and the old
                // text remains.
                e.printStackTrace();
            }

        }
        // Reached for every reply, whether or not it was JSON or parsed.
        GateWayResolved = true;
    }

    @Override
    public void networkException(String s, Exception e) {

    }


    /**
     * Requires response, timestamp, tempo_dser and a beacon array whose elements each carry
     * serial, rtype, battLevel, frequency and timeSeen. The first missing key throws and stops the
     * rest.
     */
    public void ProcessJson_n_Display(String msg) {

        /*Parse the beacon JSON into the fields used for the response text*/

        JSONObject jsonobject = null;

        try {

            jsonobject = new JSONObject(msg);
            // The returned value is not used; this line only makes processing fail early if
            // response is absent.
            jsonobject.getString("response");
            int TimeStamp_i = jsonobject.getInt("timestamp");
            // The stored timestamp ends in a newline, which adds a blank line after it in the
            // displayed text.
            TimeStamp = m_FieldToolActivity.ConvertUTC_2_ReadableFormat(TimeStamp_i) + "\n";
            Dser = jsonobject.getString("tempo_dser");

            JSONArray JsonArr = jsonobject.getJSONArray("beacon");

            // Later beacons overwrite earlier ones. For an array of two, the fields end up holding
            // the second beacon, and that is the one the gateway is asked about.
            for (int i = 0; i < JsonArr.length(); i++) {

                JSONObject JsonInstantObj = JsonArr.getJSONObject(i);
                Rloc = Integer.toString(JsonInstantObj.getInt("serial"));
                Rtyp = Integer.toString(JsonInstantObj.getInt("rtype"));
                BatLevel = JsonInstantObj.getInt("battLevel");
                // A frequency of 2 maps to 2-Second Mode; every other value maps to 10-Second
                // Mode.
                RunMode = (2 == JsonInstantObj.getInt("frequency")) ? "2-Second Mode" : "10-Second Mode";
                int time = JsonInstantObj.getInt("timeSeen");
                BeaconSeenTime = m_FieldToolActivity.ConvertUTC_2_ReadableFormat(time);

            }

            // Ask the gateway about the beacon kept above; its reply fills the display.
            if (JsonArr.length() > 0) {
                // Taking isV2beacon from the final element keeps it consistent with the last
                // beacon left by the loop. An absent key yields false, and an empty array sends
                // nothing.
                m_serverConnThread.SendCheckBeaconInfoCall(Dser, Rloc, Rtyp, JsonArr.getJSONObject(JsonArr.length() - 1).optBoolean("isV2beacon"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the action inline on mUiThread and posts it to mHandler from any other thread.
     */
    public void runOnUiThread(Runnable action) {
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }


}
