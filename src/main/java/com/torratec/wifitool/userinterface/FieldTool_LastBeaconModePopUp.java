/*
 * Dialog that switches the BLE-connected module into last-beacon mode and shows what the gateway
 * reports about the beacon the module saw. The exec button writes a set_mode/last_beacon JSON
 * command through the activity's BLE wrapper. The close button and Back both write set_mode/idle
 * and dismiss. Beacon JSON passed to ProcessJson_n_Display fills the shared display fields and
 * asks the gateway about that beacon through m_serverConnThread. The reply arrives in
 * gatewayResponseAvailable and is rendered from those same fields, so onCreate must run before
 * ProcessJson_n_Display because it creates the connection object.
 */
package com.torratec.wifitool.userinterface;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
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

public class FieldTool_LastBeaconModePopUp extends Dialog implements CheckBeaconCallBackInterface, View.OnClickListener {

    /**
     * Uses the activity's class name, so this dialog's log lines appear under the same tag as
     * FieldToolActivity.
     */
    private static final String TAG = FieldToolActivity.class.getSimpleName();
    public TextView m_tempoStatus;
    private Activity activity;
    private Button m_buttonClose, m_buttonExecCmdagain;
    public TextView m_textOutput;
    private FieldToolActivity m_FieldToolActivity;
    private CheckBeaconServerActivity m_serverConnThread = null;
    /**
     * Never assigned in this class, so it stays null and runOnUiThread always takes the posting
     * branch.
     */
    private Thread mUiThread;

    boolean GateWayResolved = false;
    /**
     * Display fields are written by ProcessJson_n_Display and read later by
     * gatewayResponseAvailable. They start empty, and an empty beacon array leaves earlier values
     * in place.
     */
    String Dser = new String(new StringBuffer());
    String Rloc = new String(new StringBuffer());
    String Rtyp = new String(new StringBuffer());
    String BeaconSeenTime = new String(new StringBuffer());
    String RunMode = new String(new StringBuffer());
    String TimeStamp = new String(new StringBuffer());
    int BatLevel = 0;

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the dialog. Every view update from runOnUiThread is posted here.
     */
    final Handler mHandler = new Handler();


    public FieldTool_LastBeaconModePopUp(Activity a, FieldToolActivity fieldToolActivity) {
        super(a);
        this.activity = a;
        this.m_FieldToolActivity = fieldToolActivity;
    }

    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_beacon_mode);

        m_tempoStatus = (TextView) findViewById(R.id.last_beacon_mode_tempo_dser);

        // Only the connected case is labelled; otherwise the layout's own text stays.
        if (m_FieldToolActivity.m_BleConnected) {
            m_tempoStatus.setText("Ble Connected");
        }

        m_textOutput = (TextView) findViewById(R.id.last_beacon_mode_output_view);
        m_textOutput.setMovementMethod(new ScrollingMovementMethod());

        m_buttonExecCmdagain = (Button) findViewById(R.id.last_beacon_mode_exec_cmd);
        m_buttonExecCmdagain.setOnClickListener(this);

        m_buttonClose = (Button) findViewById(R.id.exit_last_beacon_mode);
        m_buttonClose.setOnClickListener(this);

        // Built from the gateway address and port in MainSettings at creation time.
        // ProcessJson_n_Display uses it without a null check.
        if (m_serverConnThread == null) {
            m_serverConnThread = new CheckBeaconServerActivity(MainSettings.getGatewayIP(), MainSettings.getGatewayPort(), m_FieldToolActivity, this);
        }

    }


    @Override
    public void onClick(View v) {

        // The exec button switches the module to last_beacon mode and keeps the dialog open. Any
        // other clicked view is treated as the close button.
        if (v.getId() == R.id.last_beacon_mode_exec_cmd) {

            String MsgJson = new String(new StringBuffer());
            JSONObject JsonObj = new JSONObject();

            try {
                JsonObj.put("command", "set_mode");
                JsonObj.put("mode", "last_beacon");
            } catch (Exception err) {
                Log.e(TAG, "Json make error");
            }

            MsgJson = JsonObj.toString();

            //Clearing global flags before send command to the module to set the mode
            m_FieldToolActivity.m_bleWrapper.isSetModeSuccess = false;
            m_FieldToolActivity.m_bleWrapper.isSetModeRespRcvd = false;
            // Nothing in this dialog waits on isSetModeRespRcvd after the write; the command is
            // sent and the handler returns.
            m_FieldToolActivity.m_bleWrapper.WriteData(MsgJson);

        } else {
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
            // The idle command is written before dismissing, so closing also returns the module to
            // idle.
            dismiss();
        }

    }

    /**
     * Back does the same as the close button, so leaving this way also puts the module back in
     * idle mode.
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
     * Receives the gateway's answer to SendCheckBeaconInfoCall. The text combines fields stored by
     * ProcessJson_n_Display before the call with one value taken from the reply.
     */
    @Override
    public void gatewayResponseAvailable(GatewayResponse resp) {

        String MsgDeliveredToServer = new String(new StringBuffer());
        // A reply that is not JSON only sets GateWayResolved.
        if (resp.getMessageType() == GatewayServerConnection.MESSAGE_TYPE_JSON) {

            String jsonString = new String(resp.getMessagePayload());

            JSONObject jsonobject = null;

            try {
                jsonobject = new JSONObject(jsonString);
                String Status = jsonobject.getString("status");

                // There are three outcomes. Status success with isFound true shows identifier in
                // green. Success with isFound false shows closeMatch1 in red. Any other status
                // shows the whole raw reply in red.
                if (Status.equals("success")) {

                    if (jsonobject.getBoolean("isFound")) {

                        MsgDeliveredToServer = "Response: Current Room Info" + "\n" +
                                "TimeStamp: " + TimeStamp + "\n" +
                                "R-loc: " + Rloc + "\n" +
                                "R-type: " + Rtyp + "\n" +
                                "Beacon bat level: " + BatLevel + "\n" +
                                "Frequency: " + RunMode + "\n" +
                                "Time beacon Seen at: " + BeaconSeenTime + "\n\n" +
                                "Discription: " + jsonobject.getString("identifier") + "\n";

                        final String S = new String(MsgDeliveredToServer);

                        // Posting through runOnUiThread puts the view update on mHandler's thread,
                        // whichever thread delivers this callback.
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
                // An unparseable payload, or a missing status, isFound, identifier or closeMatch1
                // key, ends up here and leaves the previous text on screen.
                e.printStackTrace();
            }

        }
        // Set after every reply, including non-JSON replies and failed parses.
        GateWayResolved = true;
    }

    @Override
    public void networkException(String s, Exception e) {

    }


    /**
     * Expects response, timestamp, tempo_dser and a beacon array whose items carry serial, rtype,
     * battLevel, frequency and timeSeen. Any missing key aborts the call, and fields assigned
     * before the failure keep their new values.
     */
    public void ProcessJson_n_Display(String msg) {

        /*Parse the beacon JSON into the fields used for the response text*/

        JSONObject jsonobject = null;

        try {

            jsonobject = new JSONObject(msg);
            // The result is discarded; the call only makes a missing response key throw and stop
            // processing.
            jsonobject.getString("response");
            int TimeStamp_i = jsonobject.getInt("timestamp");
            // A newline is appended here, so in the display the TimeStamp line is followed by an
            // empty line.
            TimeStamp = m_FieldToolActivity.ConvertUTC_2_ReadableFormat(TimeStamp_i) + "\n";
            Dser = jsonobject.getString("tempo_dser");

            JSONArray JsonArr = jsonobject.getJSONArray("beacon");

            // Each pass overwrites the same fields, so only the last beacon survives. With three
            // beacons, the third one's serial and rtype are what the gateway is asked about.
            for (int i = 0; i < JsonArr.length(); i++) {

                JSONObject JsonInstantObj = JsonArr.getJSONObject(i);
                Rloc = Integer.toString(JsonInstantObj.getInt("serial"));
                Rtyp = Integer.toString(JsonInstantObj.getInt("rtype"));
                BatLevel = JsonInstantObj.getInt("battLevel");
                // Only a frequency of exactly 2 gives 2-Second Mode. Any other value, such as 5 or
                // 10, shows as 10-Second Mode.
                RunMode = (2 == JsonInstantObj.getInt("frequency")) ? "2-Second Mode" : "10-Second Mode";
                int time = JsonInstantObj.getInt("timeSeen");
                BeaconSeenTime = m_FieldToolActivity.ConvertUTC_2_ReadableFormat(time);

            }

            // Ask the gateway about the beacon kept above; its reply fills the display.
            if (JsonArr.length() > 0) {
                // isV2beacon is read from the last element, so it matches the Rloc and Rtyp left
                // by the loop. optBoolean gives false when the key is absent.
                m_serverConnThread.SendCheckBeaconInfoCall(Dser, Rloc, Rtyp, JsonArr.getJSONObject(JsonArr.length() - 1).optBoolean("isV2beacon"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the action inline only when called on mUiThread; otherwise it posts the action to
     * mHandler.
     */
    public void runOnUiThread(Runnable action) {
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }


}
