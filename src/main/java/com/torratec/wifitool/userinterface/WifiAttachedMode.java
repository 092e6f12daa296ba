/*
 * Shows a dialog over FieldToolActivity while the device is in wifi attached mode, using that
 * activity's BLE flag and wrapper instead of holding its own. The close button asks the activity
 * to set idle mode and dismisses at once. Back starts a thread that sends set_mode idle itself and
 * polls the wrapper's isSetModeRespRcvd and isSetModeSuccess flags once a second. That thread
 * reaches the views through this class's own runOnUiThread, which posts to a Handler.
 */
package com.torratec.wifitool.userinterface;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torratec.wifitool.R;

import org.json.JSONObject;

/**
 * Dialog for the TEMPO's wifi attached mode.
 * Closing it sets TEMPO back to idle mode over Ble.
 */
public class WifiAttachedMode extends Dialog implements View.OnClickListener {

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the dialog; runOnUiThread posts view updates through it.
     */
    final Handler mHandler = new Handler();

    private Thread mUiThread;
    private Activity activity;
    public TextView m_textOutput;
    public TextView m_tempoStatus;
    private static final String TAG = WifiAttachedMode.class.getSimpleName();
    private Button m_buttonClose;
    private Button m_buttonExecCmdagain;
    private FieldToolActivity m_FieldToolActivity;
    private Thread m_closeThread;


    public WifiAttachedMode(Activity a, FieldToolActivity fieldToolActivity) {
        super(a);
        this.activity = a;
        m_FieldToolActivity = fieldToolActivity;
    }

    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_attached_mode);

        m_tempoStatus = (TextView) findViewById(R.id.wifi_attached_mode_tempo_status);
        // Only the connected case is labelled; otherwise the layout's own text stays.
        if (m_FieldToolActivity.m_BleConnected == true) {
            m_tempoStatus.setText("Ble Connected");
        }

        m_textOutput = (TextView) findViewById(R.id.wifi_attached_mode_output_view);
        m_buttonExecCmdagain = (Button) findViewById(R.id.wifi_attached_mode_exec_cmd);
        m_buttonExecCmdagain.setOnClickListener(this);

        m_buttonClose = (Button) findViewById(R.id.exit_wifi_attached_mode);
        m_buttonClose.setOnClickListener(this);

    }

    /**
     * The run button asks for wifi_attached mode again; the close button sets idle and dismisses.
     */
    @Override
    public void onClick(View btnClicked) {
        if (btnClicked.getId() == R.id.wifi_attached_mode_exec_cmd) {
            m_FieldToolActivity.checkWifiConnectionStatus();
        } else {
            // Asks for idle once and closes without waiting for any reply, unlike the back path.
            m_FieldToolActivity.setIdleMode();
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed: ");

        // Back does not dismiss at once; the close thread does after the device answers or the
        // tries run out. Presses while it runs start no second one.
        if (m_closeThread == null || !m_closeThread.isAlive()) {
            m_closeThread = new Thread(new WifiAttachedMode.CloseWifiAttachedModeThread());
            m_closeThread.start();
        }
    }

    /**
     * Sends set_mode idle when i is 0, 5, 10 and so on, clearing both reply flags before each send
     * so only a reply to the latest send counts. A dropped link, or the first send pass with i
     * above 30 (i = 35), dismisses the dialog.
     */
    public class CloseWifiAttachedModeThread implements Runnable {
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
                if (m_FieldToolActivity.m_BleConnected == false) {
                    dismiss();
                    break;
                }

                if (i % 5 == 0) {
                    String jsonString = new String(new StringBuffer());
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("command", "set_mode");
                        jsonObject.put("mode", "idle");
                    } catch (Exception e) {
                        Log.e (TAG, "Json make error");
                    }

                    jsonString = jsonObject.toString();
                    m_FieldToolActivity.m_bleWrapper.isSetModeSuccess = false;
                    m_FieldToolActivity.m_bleWrapper.isSetModeRespRcvd = false;
                    m_FieldToolActivity.m_bleWrapper.WriteData(jsonString);

                    if (i > 30) {
                        dismiss();
                        break;
                    }
                }

                // Any reply ends the loop. On success the flags are cleared and the dialog is
                // dismissed. On failure a message shows and the dialog stays open, and because
                // this thread then ends, another back press can start a fresh try.
                if (m_FieldToolActivity.m_bleWrapper.isSetModeRespRcvd == true) {
                    if (m_FieldToolActivity.m_bleWrapper.isSetModeSuccess == true) {
                        m_FieldToolActivity.m_bleWrapper.isSetModeSuccess = false;
                        m_FieldToolActivity.m_bleWrapper.isSetModeRespRcvd = false;

                        dismiss();
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_textOutput.setText("Comamnd Failed! Send it again..");
                            }
                        });
                    }
                    break;
                }

                i++;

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

    /**
     * Posts the action to mHandler whenever the caller is not mUiThread, otherwise runs it inline.
     * The handler belongs to the thread that built the dialog, so posted view updates run on that
     * thread.
     */
    public final void runOnUiThread(Runnable action) {
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }
}
