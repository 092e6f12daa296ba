/*
 * Lets the user edit the gateway, ID, auth-key and microphone settings held in MainSettings.
 * onCreate fills every field from the MainSettings getters, and the checkbox only updates a
 * pending flag. Save converts the port and the three IDs with DataUtil.intValue, writes all seven
 * values back to MainSettings and finishes with result 1. Cancel finishes with result 0 and writes
 * nothing. Choosing a menu item finishes with the item's id plus one. MainSettings is changed only
 * by Save.
 */
package com.torratec.wifitool.userinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.torratec.wifitool.R;
import com.torratec.wifitool.common.DataUtil;

public class DefaultSettingsActivity extends Activity implements View.OnClickListener {
    private static final String TAG = DefaultSettingsActivity.class.getSimpleName();

    private Button m_buttonSave;
    private Button m_buttonClose;

    private EditText m_gatewayIP;
    private EditText m_gatewayPort;
    private EditText m_targetTempoID;
    private EditText m_targetUserID;
    private EditText m_clientUserID;
    private EditText m_clientAuthKey;

    private CheckBox m_sendClientMic;
    /**
     * Pending microphone choice, seeded from MainSettings and committed only when Save is pressed.
     */
    private boolean m_enableClientMic;


    /*--------------------------------------
     *              ACTIVITY
     *--------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //Get settings all set up like they were on the last close.
        m_gatewayIP = (EditText) findViewById(R.id.settings_target_gateway_ip);
        // Concatenating with an empty string turns numeric settings into text; a String getter
        // that returns null would show the text "null".
        m_gatewayIP.setText(""+MainSettings.getGatewayIP());

        m_gatewayPort = (EditText) findViewById(R.id.settings_target_gateway_port);
        m_gatewayPort.setText(""+MainSettings.getGatewayPort());

        m_targetTempoID = (EditText) findViewById(R.id.settings_target_tempo_id);
        m_targetTempoID.setText(""+MainSettings.getTargetTempoID());

        m_targetUserID = (EditText) findViewById(R.id.settings_target_user_id);
        m_targetUserID.setText(""+MainSettings.getTargetUserID());

        m_clientUserID = (EditText) findViewById(R.id.settings_client_user_id);
        m_clientUserID.setText(""+MainSettings.getClientUserID());

        m_clientAuthKey = (EditText) findViewById(R.id.settings_client_auth_key);
        m_clientAuthKey.setText(""+MainSettings.getClientAuthKey());

        m_enableClientMic = MainSettings.getEnableClientMic();
        m_sendClientMic = (CheckBox) findViewById(R.id.settings_client_enable_mic);
        m_sendClientMic.setChecked(m_enableClientMic);
        // Toggling only updates the pending flag, so leaving through Cancel or the menu discards
        // the change.
        m_sendClientMic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                m_enableClientMic = isChecked;
            }
        });

        // Create button listeners.
        m_buttonSave = (Button) findViewById(R.id.settings_save_button);
        m_buttonSave.setOnClickListener(this);

        m_buttonClose = (Button) findViewById(R.id.settings_cancel_button);
        m_buttonClose.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The caller gets the selected item's id plus one as the result code, e.g. an id of 5
        // gives 6. The activity closes without saving.
        setResult(item.getItemId()+1);
        this.finish();

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.d(TAG,"button input: "+id);
        if(id == R.id.settings_save_button) {
            String stringIP;
            int intPort;
            int intID;
            int intTargetUserID;
            int intClientUserID;
            stringIP = m_gatewayIP.getText().toString();
            // Port and the three IDs are read through DataUtil.intValue; whatever that returns for
            // empty or non-numeric text is what gets stored.
            intPort = DataUtil.intValue(m_gatewayPort.getText().toString());
            intID = DataUtil.intValue(m_targetTempoID.getText().toString());
            intTargetUserID = DataUtil.intValue(m_targetUserID.getText().toString());
            intClientUserID = DataUtil.intValue(m_clientUserID.getText().toString());
            String strAuth = m_clientAuthKey.getText().toString();
            // Every setting is written on Save, including ones the user left unchanged, using the
            // values just read from the fields.
            MainSettings.setGatewayIP(stringIP);
            MainSettings.setGatewayPort(intPort);
            MainSettings.setTargetTempoID(intID);
            MainSettings.setTargetUserID(intTargetUserID);
            MainSettings.setClientUserID(intClientUserID);
            MainSettings.setClientAuthKey(strAuth);
            MainSettings.setEnableClientMic(m_enableClientMic);
            // Result 1 tells the caller that the settings were saved.
            setResult(1);
            this.finish();
        }
        else if(id == R.id.settings_cancel_button) {
            // Result 0 tells the caller the screen closed without saving.
            setResult(0);
            this.finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /*--------------------------------------
     *           HELPER SUBROUTINES
     *--------------------------------------*/
    private void displayToast(final Context context, final String dbgMessage) {
        // runOnUiThread runs the toast at once when already on the UI thread, and otherwise posts
        // it there, so the helper may be called from any thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, dbgMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
