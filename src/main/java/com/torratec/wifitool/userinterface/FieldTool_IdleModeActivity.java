/*
 * A dialog that lets the user pick a device command from a spinner and run it over BLE through the
 * main FieldToolActivity. onCreate sets up the status line, the scrolling output view, the
 * spinner, the two buttons and three sub-dialogs. Pressing Exec first checks the main activity's
 * m_BleConnected flag. It then either writes a fixed or freshly built JSON command through
 * m_bleWrapper.WriteData, or opens a sub-dialog that gathers input for identify_tempo, add_wifi or
 * delete_wifi. Any other button closes the dialog.
 */
package com.torratec.wifitool.userinterface;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.torratec.wifitool.R;

import org.json.JSONObject;

public class FieldTool_IdleModeActivity extends Dialog implements View.OnClickListener {
    private static final String TAG = FieldToolActivity.class.getSimpleName();

    /* Reference to main activity object */
    private FieldToolActivity m_FieldToolActivity;
    private Activity activity;

    /* Buttons */
    private Button m_buttonExec;
    private Button m_buttonClose;

    /* Text Views */
    public TextView m_textOutput;
    public TextView m_tempoStatus;


    /* Description: Enum of Commands used */
    private String[] CmdSet = {"Select", "identify_tempo", "reset_tempo", "set_tempo_time", "list_wifi", "add_wifi", "delete_wifi", "exit_bluetooth"};

    /**
     * Shows CmdSet in order; entry 0, "Select", matches no command and lands in the unknown
     * branch.
     */
    private Spinner m_spinner;
    private CustomPopUpIdentifyTempo m_CustomPopUpIdentifyTempo;
    private CustomPopUpDeleteWifiDialogBox m_CustomPopUpDeleteWifiDialogBox;
    private CustomPopUpDialogActivity m_CustomPopUpDialogActivity;

    /* ============================================================
     * @brief Constructor
     * ============================================================ */
    public FieldTool_IdleModeActivity(Activity activity, FieldToolActivity mainActivity) {
        super(activity);
        this.activity = activity;
        this.m_FieldToolActivity = mainActivity;
    }

    /* ============================================================
     * @brief onCreate Method
     * ============================================================ */
    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) {

        // onCreate and onClick both synchronize on this dialog, so a click cannot run while its
        // views and sub-dialogs are being created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idle_mode);

        /* Primarily setup a spinner to select single commands and set a button to execute them */

        /* Setup the Status for Ble Connection */
        m_tempoStatus = (TextView) findViewById(R.id.idle_mode_tempo_status);
        // Only onCreate sets the connected text here. If BLE is down at creation, the layout's
        // default text stays until an Exec click finds it disconnected.
        if(m_FieldToolActivity.m_BleConnected) {
            m_tempoStatus.setText("Ble Connected");
        }

        /* Setup a output view where the command status will be shown */
        m_textOutput = (TextView) findViewById(R.id.idle_mode_output_view);
        // Lets long output, such as the multi-line disconnected warning, be scrolled inside the
        // view.
        m_textOutput.setMovementMethod(new ScrollingMovementMethod());


        /* Set the drop down menu */
        m_spinner = (Spinner) findViewById(R.id.idle_mode_drop_down);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(m_FieldToolActivity, android.R.layout.simple_spinner_dropdown_item, CmdSet);
        m_spinner.setAdapter(adapter);

        m_buttonExec = (Button) findViewById(R.id.idle_mode_exec_cmd);
        m_buttonExec.setOnClickListener(this);

        m_buttonClose = (Button) findViewById(R.id.exit_idle_mode);
        m_buttonClose.setOnClickListener(this);

        // The sub-dialogs are built once and reused on every show; Dialog runs their onCreate on
        // first show, so their views exist before they handle clicks.
        m_CustomPopUpIdentifyTempo = new CustomPopUpIdentifyTempo(this, m_FieldToolActivity);

        m_CustomPopUpDeleteWifiDialogBox = new CustomPopUpDeleteWifiDialogBox(this, m_FieldToolActivity);

        m_CustomPopUpDialogActivity = new CustomPopUpDialogActivity(this, m_FieldToolActivity);
    }




    /* ============================================================
     * @brief  Button onClick Method
     * ============================================================ */
    @Override
    public synchronized  void onClick(View v) {
        // Exec runs a command; every other clicked view, i.e. the close button, falls to dismiss.
        if(v.getId() == R.id.idle_mode_exec_cmd) {

            /* If BLE is disconnected, then update the tempo status */
            if (m_FieldToolActivity.m_BleConnected != true) {
                // When disconnected nothing is sent; the status line and a red instruction text
                // are updated instead.
                m_tempoStatus.setText("Ble Disconnected");
                /* Make the Text size in Red to emphasize */
                m_textOutput.setTextColor(Color.RED);
                m_textOutput.setText("TEMPO is not connected yet...!\n\n\r1. Please press the TEMPO button TWICE to connect it with the App\n\n\r2. Wait until the Status is changed to --< Ble Connected.. >--\n\n\r3. Try sending the command again!");
            } else {
                /* Back to the layout's text color after a disconnected warning */
                m_textOutput.setTextColor(Color.parseColor("#212121"));

            /* Read the drop down menu status and based on that, populate the commands.
             * When received the ble write should happen! */
            String Cmd2Exec = m_spinner.getSelectedItem().toString();
            // The spinner item's text is compared with the CmdSet strings, so renaming an entry
            // there without changing the matching branch sends it to the unknown branch.
            if (Cmd2Exec.equals("identify_tempo")) {
                Log.i(TAG, "Cmd2Exec: \"identify_tempo\"");
                m_textOutput.setText("Running Command: \"identify_tempo\"");
                // Only opens the serial dialog; that dialog validates the input and sends the
                // command itself.
                m_CustomPopUpIdentifyTempo.show();
            } else if (Cmd2Exec.equals("reset_tempo")) {
                Log.i(TAG, "Cmd2Exec: \"reset_tempo\"");
                // The reset command is written as a fixed JSON literal, with nothing to build.
                m_textOutput.setText("Running Command: \"reset_tempo\"");
                // Make the BLE write of the JSON command string
                m_FieldToolActivity.m_bleWrapper.WriteData("{\"command\":\"reset_tempo\"}");
            } else if (Cmd2Exec.equals("set_tempo_time")) {
                Log.i(TAG, "Cmd2Exec: \"set_tempo_time\"");
                long UTCtime;
                // Milliseconds divided by 1000 give whole seconds, e.g. 1,700,000,000,500 ms
                // becomes 1,700,000,000. The int cast keeps the value only while it stays at or
                // below 2,147,483,647.
                UTCtime = System.currentTimeMillis() / 1000;
                String tempS;
                // tempS starts empty; if building the JSON throws, that empty string is what gets
                // written and shown.
                tempS = new String(new StringBuffer());
                JSONObject cmd = new JSONObject();
                try {
                    cmd.put("command", "set_tempo_time");
                    cmd.put("utcTime", (int)UTCtime);
                    tempS = cmd.toString();
                }
                catch (Exception e) {
                    Log.i(TAG, "Json make error");
                }

                // Make the BLE write of the JSON command string
                m_FieldToolActivity.m_bleWrapper.WriteData(tempS);
                // Shows the exact string that was written.
                m_textOutput.setText("Running Command: " + tempS);
            } else if(Cmd2Exec.equals("list_wifi")) {
                Log.i(TAG, "Cmd2Exec: \"list_wifi\"");
                String tempS;
                tempS = new String(new StringBuffer());
                JSONObject cmd = new JSONObject();
                try {
                    cmd.put("command", "list_wifi");
                    // list_wifi takes no arguments, so its JSON holds only the command name.
                    tempS = cmd.toString();
                }
                catch (Exception e) {
                    Log.i(TAG, "Json make error");
                }
                // Make the BLE write of the JSON command string
                m_FieldToolActivity.m_bleWrapper.WriteData(tempS);
                m_textOutput.setText("Running Command: " + tempS);
            } else if (Cmd2Exec.equals("add_wifi")) {
                Log.i(TAG, "Cmd2Exec: \"add_wifi\"");
                m_textOutput.setText("Running Command: \"add_wifi\"");
                // Opens the add-wifi sub-dialog, which handles its own input and sending.
                m_CustomPopUpDialogActivity.show();
            } else if (Cmd2Exec.equals("delete_wifi")) {
                Log.i(TAG, "Cmd2Exec: \"delete_wifi\"");
                m_textOutput.setText("Running Command: \"delete_wifi\"");
                // Opens the delete-wifi sub-dialog, which handles its own input and sending.
                m_CustomPopUpDeleteWifiDialogBox.show();
            } else if (Cmd2Exec.equals("exit_bluetooth")) {
                Log.i(TAG, "Cmd2Exec: \"exit_bluetooth\"");
                String tempS;
                tempS = new String(new StringBuffer());
                JSONObject cmd = new JSONObject();
                try {
                    cmd.put("command", "exit_bluetooth");
                    // Like list_wifi, exit_bluetooth is sent with only the command name.
                    tempS = cmd.toString();
                }
                catch (Exception e) {
                    Log.i(TAG, "Json make error");
                }
                // Make the BLE write of the JSON command string
                m_FieldToolActivity.m_bleWrapper.WriteData(tempS);
                m_textOutput.setText("Running Command: " + tempS);
            } else {
                Log.e(TAG, "Cmd2Exec: UNKNOWN");
                // Reached for "Select" and for any entry without a matching branch.
                m_textOutput.setText("!Error: UNKNOWN Command");
            }
        }
    } else {
            // Closes only this dialog; the main activity and its BLE connection stay as they are.
            dismiss();
        }
    }
}
