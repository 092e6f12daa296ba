package com.torratec.wifitool.userinterface;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torratec.wifitool.R;

import org.json.JSONObject;

/**
 * Dialog that puts the module in wifi_networks mode. Closing runs a background poll that keeps
 * sending idle until the module confirms it, BLE drops, or about 30 seconds pass.
 */
public class FieldTool_WifiNetWorkMode extends Dialog implements View.OnClickListener {

    static final String TAG = FieldTool_WifiNetWorkMode.class.getSimpleName();
    public TextView m_textOutput, m_tempoStatus;
    private Activity activity;
    private Button m_buttonClose, m_buttonExecCmdagain;
    private FieldToolActivity m_FieldToolActivity;
    private Thread m_closeThread;
    final Handler mHandler = new Handler();
    /**
     * Never set, so runOnUiThread always posts via mHandler.
     */
    private Thread mUiThread;


    public FieldTool_WifiNetWorkMode(Activity a, FieldToolActivity fieldToolActivity) {
        super(a);
        this.activity = a;
        this.m_FieldToolActivity = fieldToolActivity;
    }

    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_network_mode);

        m_tempoStatus = (TextView) findViewById(R.id.wifi_network_mode_tempo_status);

        if (m_FieldToolActivity.m_BleConnected) {
            m_tempoStatus.setText("Ble Connected");
        }

        m_textOutput = (TextView) findViewById(R.id.wifi_network_mode_output_view);
        m_textOutput.setMovementMethod(new ScrollingMovementMethod());

        m_buttonExecCmdagain = (Button) findViewById(R.id.wifi_network_mode_exec_cmd);
        m_buttonExecCmdagain.setOnClickListener(this);

        m_buttonClose = (Button) findViewById(R.id.exit_wifi_network_mode);
        m_buttonClose.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.wifi_network_mode_exec_cmd) {

            String MsgJson = new String(new StringBuffer());
            JSONObject JsonObj = new JSONObject();

            try {
                JsonObj.put("command", "set_mode");
                JsonObj.put("mode", "wifi_networks");
            } catch (Exception err) {
                Log.e(TAG, "Json make error");
            }

            MsgJson = JsonObj.toString();

            //Clearing global flags before send command to the module to set the mode
            m_FieldToolActivity.m_bleWrapper.isSetModeSuccess = false;
            m_FieldToolActivity.m_bleWrapper.isSetModeRespRcvd = false;
            m_FieldToolActivity.m_bleWrapper.WriteData(MsgJson);

        } else {
            startClosing();
        }

    }

    @Override
    public void onBackPressed() {

        Log.i(TAG, "onBackPressed: ");
        // Back uses the same confirmed close instead of dismissing at once.
        startClosing();
    }

    /**
     * Closing is done off the UI thread because the poll below sleeps between checks; presses
     * while it runs start no second one.
     */
    private void startClosing() {
        if (m_closeThread == null || !m_closeThread.isAlive()) {
            m_closeThread = new Thread(new CloseWifiNetworkModeThread());
            m_closeThread.start();
        }
    }

    /**
     * The idle command is re-sent when counter is a multiple of 5, so it goes out at 0, 5, 10 …
     * seconds. Once counter passes 30, the next resend at 35 also dismisses and ends the loop. A
     * reply received ends the loop, but a failed reply only shows a message and leaves the dialog
     * open.
     */
    public class CloseWifiNetworkModeThread implements Runnable {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                public void run() {
                    m_textOutput.setText("Waiting to close this mode...");
                }
            });

            // Re-send the idle command every 5 seconds until the module answers
            int counter = 0;
            while (true) {

                // No reply can come once BLE is lost, so the poll ends here.
                if (!m_FieldToolActivity.m_BleConnected) {
                    dismiss();
                    break;
                }

                if (counter % 5 == 0) {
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

                    if (counter > 30) {
                        dismiss();
                        break;
                    }

                }

                // Relies on the BLE side setting these flags after the write. Both are cleared on
                // success so the next command starts fresh.
                if (m_FieldToolActivity.m_bleWrapper.isSetModeRespRcvd) {
                    if (m_FieldToolActivity.m_bleWrapper.isSetModeSuccess) {
                        m_FieldToolActivity.m_bleWrapper.isSetModeSuccess = false;
                        m_FieldToolActivity.m_bleWrapper.isSetModeRespRcvd = false;
                        dismiss();
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                m_textOutput.setText("Comamnd Failed! Send it again..");
                            }
                        });
                    }
                    // Exits on any reply. After a failure the user must press close again to
                    // retry.
                    break;
                } else {
                    counter++;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            m_textOutput.setText("Waiting to close this mode...");
                        }
                    });

                    try {
                        // One-second ticks make counter roughly elapsed seconds.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }


        }
    }


    /**
     * Posts to mHandler's looper for every caller, including this worker thread.
     */
    public final void runOnUiThread(Runnable action) {
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }
}
