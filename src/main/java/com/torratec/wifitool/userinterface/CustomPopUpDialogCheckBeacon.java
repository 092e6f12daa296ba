package com.torratec.wifitool.userinterface;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torratec.wifitool.R;
import com.torratec.wifitool.network.CheckBeaconCallBackInterface;
import com.torratec.wifitool.network.GatewayResponse;
import com.torratec.wifitool.network.GatewayServerConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that asks the gateway about a beacon typed by hand (Tempo serial, beacon serial, room
 * type, v2 flag) and shows the room it belongs to, or the closest match when it is not found.
 */
public class CustomPopUpDialogCheckBeacon extends Dialog implements View.OnClickListener, CheckBeaconCallBackInterface {

    private static final String TAG = CustomPopUpDialogCheckBeacon.class.getSimpleName();
    private Activity activity;
    public TextView m_textOutput;
    private Button m_buttonCheck, m_buttonClose;
    private EditText m_tempoSerial, m_beaconSerial, m_beaconType;
    private CheckBox m_v2beacon;
    private FieldToolActivity m_FieldToolActivity;
    private CheckBeaconServerActivity m_serverConnThread = null;

    public CustomPopUpDialogCheckBeacon(Activity a, FieldToolActivity fieldToolActivity) {
        super(a);
        this.activity = a;
        this.m_FieldToolActivity = fieldToolActivity;
    }

    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_beacon_pop_up);

        m_tempoSerial = (EditText) findViewById(R.id.check_beacon_tempo_serial);
        m_beaconSerial = (EditText) findViewById(R.id.check_beacon_serial);
        m_beaconType = (EditText) findViewById(R.id.check_beacon_type);
        m_v2beacon = (CheckBox) findViewById(R.id.check_beacon_v2);

        m_textOutput = (TextView) findViewById(R.id.check_beacon_output_view);

        m_buttonCheck = (Button) findViewById(R.id.do_check_beacon);
        m_buttonCheck.setOnClickListener(this);

        m_buttonClose = (Button) findViewById(R.id.exit_check_beacon);
        m_buttonClose.setOnClickListener(this);

        if (m_serverConnThread == null) {
            m_serverConnThread = new CheckBeaconServerActivity(MainSettings.getGatewayIP(), MainSettings.getGatewayPort(), m_FieldToolActivity, this);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.do_check_beacon) {
            Log.i(TAG, "Checking beacon " + m_beaconSerial.getText().toString());
            m_serverConnThread.SendCheckBeaconInfoCall(m_tempoSerial.getText().toString(), m_beaconSerial.getText().toString(), m_beaconType.getText().toString(), m_v2beacon.isChecked());
        } else {
            dismiss();
        }
    }

    /**
     * Handles only message type 20, as the beacon popups do: "identifier" in green when found,
     * "closeMatch1" in red otherwise, and the whole payload in red for any other status. The
     * callback already runs on the UI thread.
     */
    @Override
    public void gatewayResponseAvailable(GatewayResponse resp) {

        if (resp.getMessageType() == GatewayServerConnection.MESSAGE_TYPE_JSON) {

            String jsonString = new String(resp.getMessagePayload());

            try {
                JSONObject jsonobject = new JSONObject(jsonString);
                String Status = jsonobject.getString("status");

                if (Status.equals("success")) {

                    if (jsonobject.getBoolean("isFound")) {
                        m_textOutput.setTextColor(activity.getResources().getColor(android.R.color.holo_green_dark));
                        m_textOutput.setText("Discription: " + jsonobject.getString("identifier"));
                    } else {
                        m_textOutput.setTextColor(Color.RED);
                        m_textOutput.setText("Discription (Close Match 1): " + jsonobject.getString("closeMatch1"));
                    }

                } else {
                    m_textOutput.setTextColor(Color.RED);
                    m_textOutput.setText("Discription: " + jsonString);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void networkException(String s, Exception e) {

    }
}
