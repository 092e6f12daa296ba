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
 * Dialog that asks for the order of a saved network and sends it over BLE as a delete_wifi JSON
 * command; the reply shows in the idle console.
 */
public class CustomPopUpDeleteWifiDialogBox extends Dialog implements android.view.View.OnClickListener {

    private static final String TAG = CustomPopUpDeleteWifiDialogBox.class.getSimpleName();
    private Button MyPopUpButtonCancel;
    private Button MyPopUpButtonOk;
    private EditText MyOrder;

    /* Reference to main activity object */
    private FieldToolActivity m_FieldToolActivity;
    private FieldTool_IdleModeActivity activity;

    public CustomPopUpDeleteWifiDialogBox(FieldTool_IdleModeActivity activity, FieldToolActivity mainActivity) {
        super(mainActivity);
        this.activity = activity;
        this.m_FieldToolActivity = mainActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_wifi_pop_up);
        MyPopUpButtonOk = (Button) findViewById(R.id.do_delete_wifi);
        MyPopUpButtonOk.setOnClickListener(this);
        MyPopUpButtonCancel = (Button) findViewById(R.id.do_cancel_delete_wifi);
        MyPopUpButtonCancel.setOnClickListener(this);
        MyOrder = (EditText) findViewById(R.id.get_wifi_order);
    }



    @Override
    public void onClick(View view) {
        JSONObject cmd;
        if (view.getId() == R.id.do_delete_wifi) {

            int MyOrderVal;
            // A non-numeric order writes the error to the idle console and closes without sending.
            try {
                MyOrderVal = Integer.parseInt(MyOrder.getText().toString().trim());
            }
            catch (NumberFormatException e) {
                activity.m_textOutput.setText("Wifi order format error! Please put the order number of the network as list_wifi shows it");
                dismiss();
                return;
            }

            cmd = new JSONObject();
            try {
                cmd.put("command", "delete_wifi");
                cmd.put("order", MyOrderVal);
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
