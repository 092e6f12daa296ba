package com.torratec.wifitool.userinterface;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torratec.wifitool.R;

import org.json.JSONObject;

/**
 * Dialog that asks for a nickname, SSID and password and sends them over BLE as an add_wifi JSON
 * command; the reply shows in the idle console.
 */
public class CustomPopUpDialogActivity extends Dialog implements android.view.View.OnClickListener {

    private static final String TAG = CustomPopUpDialogActivity.class.getSimpleName();
    private Button MyPopUpButtonCancel;
    private Button MyPopUpButtonOk;
    private EditText MyNickName;
    private EditText MySsid;
    private EditText MyPassword;

    /* Reference to main activity object */
    private FieldToolActivity m_FieldToolActivity;
    private FieldTool_IdleModeActivity activity;

    public CustomPopUpDialogActivity(FieldTool_IdleModeActivity activity, FieldToolActivity mainActivity) {
        super(mainActivity);
        this.activity = activity;
        this.m_FieldToolActivity = mainActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_wifi_pop_up);
        MyPopUpButtonOk = (Button) findViewById(R.id.do_add_wifi);
        MyPopUpButtonOk.setOnClickListener(this);
        MyPopUpButtonCancel = (Button) findViewById(R.id.do_cancel_add_wifi);
        MyPopUpButtonCancel.setOnClickListener(this);
        MyNickName = (EditText) findViewById(R.id.get_wifi_nickname);
        MySsid = (EditText) findViewById(R.id.get_wifi_ssid);
        MyPassword = (EditText) findViewById(R.id.get_wifi_password);
    }



    @Override
    public void onClick(View view) {
        JSONObject cmd;
        if (view.getId() == R.id.do_add_wifi) {

            String MySsidVal = MySsid.getText().toString();
            // An empty SSID writes the error to the idle console and closes without sending.
            if (MySsidVal.isEmpty()) {
                activity.m_textOutput.setText("Wifi SSID format error! Please put the SSID of the network");
                dismiss();
                return;
            }

            FieldToolActivity.wifiNickName = MyNickName.getText().toString();
            FieldToolActivity.wifiSSID = MySsidVal;
            FieldToolActivity.wifiPassword = MyPassword.getText().toString();

            cmd = new JSONObject();
            try {
                cmd.put("command", "add_wifi");
                cmd.put("nickname", FieldToolActivity.wifiNickName);
                cmd.put("ssid", FieldToolActivity.wifiSSID);
                cmd.put("password", FieldToolActivity.wifiPassword);
                cmd.put("test", true);
            }
            catch (Exception e) {
                Log.e(TAG, "Json make error");
            }

            String cmd2Send = cmd.toString();

            // Make the BLE write of the JSON command string
            m_FieldToolActivity.m_bleWrapper.WriteData(cmd2Send);

        } else {
            Log.i(TAG, "Cancle button hit");
        }
        dismiss();
    }
}
