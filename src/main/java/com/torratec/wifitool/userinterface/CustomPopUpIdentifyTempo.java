/*
 * Collects a device serial in a small dialog and sends it over BLE as a JSON "identify_tempo"
 * command, using the main activity's BLE wrapper. Both buttons go through onClick. A serial of the
 * wrong length is reported in the main activity's output view, and the dialog closes without
 * sending anything.
 */
package com.torratec.wifitool.userinterface;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torratec.wifitool.R;

import org.json.JSONObject;

public class CustomPopUpIdentifyTempo extends Dialog implements android.view.View.OnClickListener {

    private static final String TAG = CustomPopUpDialogActivity.class.getSimpleName();
    private Button MyPopUpButtonCancel;
    private Button MyPopUpButtonOk;
    private Dialog dialog;
    private EditText MyDser;

    /* Reference to main activity object */
    private FieldToolActivity m_FieldToolActivity;
    private FieldTool_IdleModeActivity activity;

    /**
     * The dialog uses the main activity as its context, and the idle-mode dialog that opened it is
     * only stored.
     */
    public CustomPopUpIdentifyTempo(FieldTool_IdleModeActivity activity, FieldToolActivity mainActivity) {
        super(mainActivity);
        this.activity = activity;
        this.m_FieldToolActivity = mainActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_tempo);
        MyPopUpButtonOk = (Button) findViewById(R.id.do_identify);
        MyPopUpButtonOk.setOnClickListener(this);
        MyPopUpButtonCancel = (Button) findViewById(R.id.do_cancel_identify);
        MyPopUpButtonCancel.setOnClickListener(this);
        MyDser = (EditText) findViewById(R.id.get_identify_dser);

    }



    @Override
    public void onClick(View view) {
        JSONObject cmd;
        if (view.getId() == R.id.do_identify) {

            String MyDserVal = MyDser.getText().toString();
            // Only the character count is checked, not which characters were typed, so any
            // 12-character text is sent as the serial.
            if ((MyDserVal.length() != 12)) {
                m_FieldToolActivity.m_textOutput.setText("Tempo DSER format error! Plese put 12 characrers DSER i.e. 342606A1B2C3");
                dismiss();
                return;
            }

            cmd = new JSONObject();
            try {
                cmd.put("command", "identify_tempo");
                cmd.put("serial", MyDserVal);
            }
            catch (Exception e) {
                Log.e(TAG, "Json make error");
            }

            // cmd was created before the try, so it is never null here even if a put failed.
            String cmd2Send = cmd.toString();

            // Make the BLE write of the JSON command string
            m_FieldToolActivity.m_bleWrapper.WriteData(cmd2Send);

        } else {
            Log.i(TAG, "Cancle button hit");
        }
        // Reached after a send or a cancel, so the dialog closes in both cases.
        dismiss();
    }
}
