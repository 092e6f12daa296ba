/*
 * Drives a Bluetooth LE field-tool screen for a Tempo device: it writes JSON commands through
 * BleWrapper, receives the device's JSON replies in PrintResInAppMonitor, and swaps fragments and
 * mode pop-ups to match. Most flows are chained through set_mode replies: a request is written,
 * its reply branch acts, and a successful idle reply then runs the follow-up named in the action
 * field, such as exit_bluetooth or a serial request. Mode buttons instead start a
 * SetMode_MonitorThread that polls BleWrapper's reply flags and opens the matching pop-up. A
 * not-found identify reply starts a chain of up to three Retrofit calls that registers the device,
 * looks up a location and stores the Wi-Fi entry. Two progress dialogs are shared state:
 * progressDialog is bounded by a 30-second countdown, while mProgressDialog covers the REST chain.
 */
package com.torratec.wifitool.userinterface;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torratec.wifitool.R;
import com.torratec.wifitool.bluetooth.BleWrapper;
import com.torratec.wifitool.modelRequests.RequestsTempo;
import com.torratec.wifitool.modelRequests.RequestsWifi;
import com.torratec.wifitool.models.AvailableWifiNetworks;
import com.torratec.wifitool.models.CommonResponse;
import com.torratec.wifitool.models.ConnectedWifiListFromTempo;
import com.torratec.wifitool.models.GetLocationId;
import com.torratec.wifitool.models.RawBeacons;
import com.torratec.wifitool.models.Tempos;
import com.torratec.wifitool.network.CheckBeaconCallBackInterface;
import com.torratec.wifitool.network.GatewayResponse;
import com.torratec.wifitool.network.GatewayServerConnection;
import com.torratec.wifitool.services.ApiClient;
import com.torratec.wifitool.services.ApiInterface;
import com.torratec.wifitool.services.SharedPreferenceManager;
import com.torratec.wifitool.userinterface.fragments.DeleteWIFINetworkSSIDTempoFragment;
import com.torratec.wifitool.userinterface.fragments.TempoConnectedWifiFragment;
import com.torratec.wifitool.userinterface.fragments.TempoNotConnectedFragment;
import com.torratec.wifitool.userinterface.fragments.ViewBeaconTempoConnectedFragment;
import com.torratec.wifitool.utils.JSONUtils;
import com.torratec.wifitool.utils.Utility;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that owns the BLE link, the fragment container R.id.frame_layout and five mode pop-ups;
 * it also serves as the CheckBeaconCallBackInterface for beacon lookups and as the OnClickListener
 * for every button wired in onCreate.
 */
public class FieldToolActivity extends AppCompatActivity implements View.OnClickListener, CheckBeaconCallBackInterface
{
    private static final String TAG = FieldToolActivity.class.getSimpleName();
    private EditText etWifiSSID;
    private EditText etWifiPassword;
    /**
     * Static, so shared by every instance of the activity; getLocationIdDetails reads all three
     * when it calls createUpdateWifi, and no statement in this class assigns them.
     */
    public static String wifiSSID = "";
    public static String wifiNickName = "";
    public static String wifiPassword = "";
    public TextView m_textOutput;
    /**
     * Mode ids handed to SetMode_MonitorThread; its switch maps RawBeacon, LastBeacon,
     * WifiNetwork, Idle and WifiAttached to the pop-up it opens, and any other value is logged as
     * unknown.
     */
    public static final int RawBeacon_Mode = 3;
    public static final int LastBeacon_Mode = 2;
    public static final int WifiNetwork_Mode = 4;
    public static final int Idle_Mode = 1;
    public static final int WifiAttached_Mode = 5;
    public static final int Mode_NOT_SELECTE = 0;
    /**
     * Size of the rolling line buffer m_outputStrings used by appendOutput; the newest line always
     * sits in the last slot.
     */
    private static final int NUM_DEBUG = 60;
    /**
     * Dialog for the REST chain (tempo, getLocationIdDetails, createUpdateWifi); shown through
     * showProgressDialogCustom and closed by hideCustomProgressDialog, with no timeout attached.
     */
    ProgressDialog mProgressDialog;
    /**
     * Dialog for waits on device replies; showProgressDialog and showProgressDialogWifiAttach pair
     * it with the 30-second countdown, and hideProgressDialog cancels both together.
     */
    public ProgressDialog progressDialog;
    public BleWrapper m_bleWrapper = null;
    /**
     * Not assigned within this class; updateDisplay, onClick, viewSwitch, executeCommand and
     * SetMode_MonitorThread all read it to choose between connected and disconnected behavior.
     */
    public boolean m_BleConnected = false;
    private Button btnConnectWifi;
    private String[] m_outputStrings = new String[NUM_DEBUG];
    /**
     * Running number prefixed to each appended output line; starts at 1 and only grows.
     */
    private int m_outputCount = 1;
    private Button m_buttonSetIdleMode;
    private Button m_buttonSetLastBeaconMode;
    private Button m_buttonSetRawBeaconMode;
    private Button m_buttonSetWifiNetworkMode;
    private Button m_buttonSetWifiAttachedMode;
    private Button m_buttonClose;
    private TextView m_tempoStatus;
    private Button m_buttonCheckBeaconMode;
    private CustomPopUpDialogCheckBeacon m_CustomPopUpDialogCheckBeacon;
    private FieldTool_IdleModeActivity m_FieldTool_IdleModeActivity;
    private FieldTool_LastBeaconModePopUp m_FieldTool_LastBeaconModePopUp;
    private FieldTool_RawBeaconModePopUp m_FieldTool_RawBeaconModePopUp;
    private FieldTool_WifiNetWorkMode m_FieldTool_WifiNetWorkMode;
    private WifiAttachedMode m_WifiAttachedMode;
    /**
     * Shared by every SetMode_MonitorThread: each thread's constructor overwrites it and run reads
     * it after the reply arrives, so the most recently constructed thread decides which pop-up any
     * waiting thread opens.
     */
    private int MyModeId = Mode_NOT_SELECTE;
    /**
     * When true, the connect-Wi-Fi button accepts an empty password.
     */
    private boolean isWifiNetworkOpen;
    /**
     * Created on the first checkBeacon call and reused for every later lookup.
     */
    private CheckBeaconServerActivity m_serverConnThread = null;
    public int lastBatteryLvl;
    public int lastIRintensity;
    public int lastSerial;
    public int lastValidValueBatteryLvl;
    public int lastValidValueIRintensity;
    /**
     * Pending screen id for viewSwitch; -1 means none. The idle-success branch of
     * PrintResInAppMonitor applies it and sets it back to -1.
     */
    public int screenId = -1;
    /**
     * Follow-up run when the next successful idle set_mode reply arrives: WIFI_CHECK_MODE,
     * ADD_WIFI_TO_TEMPO, IDENTIFY_TEMPO, SCAN_AVAILABLE_WIFI_NETWORKS or EXIT. The idle branch
     * clears it after acting, and an empty or unknown value does nothing.
     */
    public String action = "";
    /**
     * Screen key taken from the launching intent's "screen" extra or set by viewSwitch; it selects
     * the title and which connected fragment is shown.
     */
    public String page;
    private TempoNotConnectedFragment tempoNotConnectedFragment;
    private TempoConnectedWifiFragment tempoConnectedWifiFragment;
    private DeleteWIFINetworkSSIDTempoFragment deleteWIFINetworkSSIDTempoFragment;
    private ViewBeaconTempoConnectedFragment viewBeaconTempoConnectedFragment;
    /**
     * At most one countdown is live at a time; startTimer cancels the previous one before creating
     * another.
     */
    CountDownTimer countDownTimer;
    boolean isClosed;
    /**
     * Makes the direct exit path run once: once set it is never cleared, so later back presses
     * outside the Wi-Fi fragment do nothing.
     */
    private boolean isExitBluetoothCalled = false;
    /**
     * Cleared only when the countdown finishes; a reply that arrives in time cancels the countdown
     * and leaves it set.
     */
    private boolean isIdleModeCalled = false;

    /**
     * Shows a fragment under a tag: when the manager holds none with that tag, it replaces the
     * container content and pushes the transaction on the back stack under the same tag; otherwise
     * it shows the existing instance and the passed fragment is not used. context must be an
     * AppCompatActivity or the cast throws ClassCastException.
     */
    public static void attachFragment(int frameID, Fragment fragment, Context context, String tag)
    {
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        fragmentManager.findFragmentByTag(tag);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag(tag) == null)
        {
            fragmentTransaction.replace(frameID, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        }
        else
        {
            // The existing instance is shown without a new back-stack entry.
            fragmentTransaction.show(Objects.requireNonNull(fragmentManager.findFragmentByTag(tag))).commit();
        }
    }

    /**
     * Maps page to an action-bar title; a null page or a key outside the three cases leaves the
     * current title unchanged.
     */
    void actionbarTitle()
    {
        if (page != null)
        {
            switch (page)
            {
                case "VIEW_BEACON_INFO":
                    setTitle("View Beacon Info");
                    break;
                case "DELETE_SSID_FROM_TEMPO":
                    setTitle("Delete Wifi Network SSID from Tempo");
                    break;
                case "CONNECT_TEMPO_TO_WIFI":
                    setTitle("Connect Tempo to WIFI");
                    break;
            }
        }
    }

    /**
     * Locks on the activity instance while it wires the UI, builds the mode windows and starts the
     * BLE search; the status text reads "Scanning for Tempo..." until updateDisplay replaces it.
     */
    @Override
    protected synchronized void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_tool);
        // Only the up-indicator icon is replaced; without a support action bar the default stays.
        Drawable myDrawable = ContextCompat.getDrawable(this, R.drawable.back_button);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeAsUpIndicator(myDrawable);
        }
        m_tempoStatus = (TextView) findViewById(R.id.filed_tool_tempo_status);
        etWifiSSID = (EditText) findViewById(R.id.wifiSSIDTxt);
        etWifiPassword = (EditText) findViewById(R.id.et_password);
        m_textOutput = (TextView) findViewById(R.id.field_tool_output_view);
        m_buttonSetIdleMode = (Button) findViewById(R.id.field_tool_idle_mode);
        m_buttonSetIdleMode.setOnClickListener(this);
        m_buttonSetLastBeaconMode = (Button) findViewById(R.id.field_tool_last_beacon_mode);
        m_buttonSetLastBeaconMode.setOnClickListener(this);
        m_buttonSetRawBeaconMode = (Button) findViewById(R.id.field_tool_raw_beacon_mode);
        m_buttonSetRawBeaconMode.setOnClickListener(this);
        m_buttonSetWifiNetworkMode = (Button) findViewById(R.id.field_tool_wifi_network_mode);
        m_buttonSetWifiNetworkMode.setOnClickListener(this);
        m_buttonSetWifiAttachedMode = (Button) findViewById(R.id.field_tool_wifi_atatched_mode);
        m_buttonSetWifiAttachedMode.setOnClickListener(this);
        //CheckBeacon button
        m_buttonCheckBeaconMode = (Button) findViewById(R.id.field_tool_check_beacon_Mode);
        m_buttonCheckBeaconMode.setOnClickListener(this);
        //Close Button
        m_buttonClose = (Button) findViewById(R.id.field_tool_close);
        m_buttonClose.setOnClickListener(this);
        // Constructing the mode windows and passing the reference of current Activity
        m_FieldTool_IdleModeActivity = new FieldTool_IdleModeActivity(this, this);
        m_FieldTool_LastBeaconModePopUp = new FieldTool_LastBeaconModePopUp(this, this);
        m_FieldTool_RawBeaconModePopUp = new FieldTool_RawBeaconModePopUp(this, this);
        m_WifiAttachedMode = new WifiAttachedMode(this, this);
        m_FieldTool_WifiNetWorkMode = new FieldTool_WifiNetWorkMode(this, this);
        // Only warns with a toast when the BLE feature is missing; onCreate still goes on to
        // create BleWrapper and start the search.
        checkBluetoothAvailable();
        m_tempoStatus.setText("Scanning for Tempo...");
        //actionbar title, which view need to show
        Bundle extras = getIntent().getExtras();
        // Without extras page stays null; tempoConnectedView then throws on its switch and its
        // catch leaves the current fragment showing.
        if (extras != null)
        {
            page = extras.getString("screen");
            actionbarTitle();
        }
        //create Tempo not connected view
        tempoNotConnectedView();
        //Tempo scan and check connection status
        m_bleWrapper = new BleWrapper( this, null, null, this);
        m_bleWrapper.findTempoAndConnect();// connect to tempo
    }

    /**
     * This method is supposed to call after tempo got disconnected
     * sets default tempo not connected view
     */
    void tempoNotConnectedView()
    {
        // hideProgressDialog runs first so a pending loading dialog and its countdown do not stay
        // over the disconnected view; the fragment replaces the container without a back-stack
        // entry.
        try
        {
            hideProgressDialog();
            tempoNotConnectedFragment = new TempoNotConnectedFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_layout, tempoNotConnectedFragment);
            transaction.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method is supposed to call after tempo got connected
     * sets tempo connected view
     */
    void tempoConnectedView()
    {
        // Builds a new connected fragment for the current page on every call, so state held by the
        // previous fragment instance is dropped.
        try
        {
            actionbarTitle();
            FragmentTransaction transaction;
            switch (page)
            {
                case "VIEW_BEACON_INFO":
                    viewBeaconTempoConnectedFragment = new ViewBeaconTempoConnectedFragment();
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_layout, viewBeaconTempoConnectedFragment);
                    transaction.commit();
                    break;
                case "DELETE_SSID_FROM_TEMPO":
                    deleteWIFINetworkSSIDTempoFragment = new DeleteWIFINetworkSSIDTempoFragment();
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_layout, deleteWIFINetworkSSIDTempoFragment);
                    transaction.commit();
                    break;
                // The wifi_networks scan request is written before the fragment is created; its
                // reply reaches the new fragment only if that fragment is visible by then, because
                // the wifi_networks branch of PrintResInAppMonitor checks isVisible.
                case "CONNECT_TEMPO_TO_WIFI":
                    getAvailableWifiNetworks();
                    tempoConnectedWifiFragment = new TempoConnectedWifiFragment();
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_layout, tempoConnectedWifiFragment);
                    transaction.commit();
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method switches the view for the selected screen.
     * Screen id 1 selects "Connect Tempo to wifi network", 2 "View beacon info" and 3 "Delete wifi
     * network SSID from Tempo".
     *
     * @param id selected screen id
     */
    public void viewSwitch(int id)
    {
        // Ids other than 1, 2 and 3 keep the current page but still rebuild the view.
        switch (id)
        {
            case 1:
                page = "CONNECT_TEMPO_TO_WIFI";
                break;
            case 2:
                page = "VIEW_BEACON_INFO";
                break;
            case 3:
                page = "DELETE_SSID_FROM_TEMPO";
                break;
        }

        // The fragment follows the BLE flag, so a switch while disconnected shows the
        // not-connected view and leaves page set for the next connected rebuild.
        if (m_BleConnected)
        {
            tempoConnectedView();
        }
        else
        {
            tempoNotConnectedView();
        }
        actionbarTitle();
    }

    public void checkBluetoothAvailable()
    {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home (up) button enters the disconnect flow; every item, including others, is
        // reported as handled by returning true.
        if (item.getItemId() == android.R.id.home)
        {
            disconnectTempo();
        }
        return true;
    }

    /**
     * calling this method from wifi fragment
     * when clicking on disconnect tempo button in a wifi fragment or
     * when clicking on back button in a toolbar or back press button in a device
     */
    public void disconnectTempo()
    {
        // The idle-then-exit path runs only while the Wi-Fi fragment is visible: idle is requested
        // with action EXIT, and the idle-success branch of PrintResInAppMonitor then sends
        // exit_bluetooth and waits for its reply to finish the activity.
        if (tempoConnectedWifiFragment != null && tempoConnectedWifiFragment.isVisible())
        {
            // The idle guard holds until the loading dialog times out, so presses while waiting
            // for the idle reply send nothing more; the exit guard is never reset.
            if(!isIdleModeCalled)
            {
                showProgressDialog();
                isIdleModeCalled = true;
                setIdleMode();
                action = "EXIT";
            }
        }
        else
        {
            // Every other screen sends exit_bluetooth and finishes at once, without waiting for
            // the device's reply.
            System.out.println("wifi exit mode called disconnect tempo method");
            if (!isExitBluetoothCalled)
            {
                isExitBluetoothCalled = true;
                sendExitBluetooth();
                closeActivity();
            }
        }
    }

    void closeActivity()
    {
        if (!isClosed)
        {
            finish();
        }
    }

    /**
     * Builds {"command":"exit_bluetooth"} and clears isExeBleModeSuccess before writing, so a
     * poller such as CloseWifiNetworkModeThread sees true only after a new reply.
     */
    void sendExitBluetooth()
    {
        JSONObject msg_cmd = new JSONObject();
        try
        {
            msg_cmd.put("command", "exit_bluetooth");
        }
        catch (Exception e)
        {
            Log.i(TAG, "Json make error");
        }

        String json_cmd_str = msg_cmd.toString();
        m_bleWrapper.isExeBleModeSuccess = false;
        m_bleWrapper.WriteData(json_cmd_str);
    }

    /**
     * Routes every button click: close and disconnect share the exit flow, connect-Wi-Fi validates
     * and writes add_wifi, check-beacon opens its pop-up, and every other id falls to the default
     * branch, which needs a live BLE link.
     */
    @Override
    public void onClick(View v)
    {
        JSONObject json_cmd;
        JSONObject msg_cmd;

        switch (v.getId())
        {
            case R.id.field_tool_close:
            case R.id.btn_tempo_disconnect:
                disconnectTempo();
                break;
            case R.id.btn_connect_wifi:
                // Both fields are trimmed, so input made only of spaces counts as empty.
                String ssid = etWifiSSID.getText().toString().trim();
                String password = etWifiPassword.getText().toString().trim();
                if (ssid.isEmpty())
                {
                    Toast.makeText(FieldToolActivity.this, "Please enter wifi network SSID name", Toast.LENGTH_SHORT).show();
                }
                else if (password.isEmpty() && !isWifiNetworkOpen)
                {
                    Toast.makeText(FieldToolActivity.this, "Please enter wifi network passowrd", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The SSID doubles as the nickname; the dialog shown inside this block is
                    // hidden by the add_wifi reply branch or by the 30-second countdown.
                    json_cmd = new JSONObject();

                    try
                    {
                        json_cmd.put("command", "add_wifi");
                        json_cmd.put("nickname", ssid);
                        json_cmd.put("ssid", ssid);
                        json_cmd.put("password", password);
                        json_cmd.put("test", password);
                        json_cmd.put("test", true);
                        showProgressDialog();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    String json_cmd_str = json_cmd.toString();
                    // The write happens even when the try block failed part way, sending whichever
                    // keys were already set.
                    m_bleWrapper.WriteData(json_cmd_str);
                }
                break;
            // A new check-beacon pop-up is built on each press.
            case R.id.field_tool_check_beacon_Mode:
                m_CustomPopUpDialogCheckBeacon = new CustomPopUpDialogCheckBeacon(FieldToolActivity.this, this);
                m_CustomPopUpDialogCheckBeacon.show();
                break;
            default:
                // Reached by the five mode buttons; without a BLE link the output turns red with
                // reconnect steps and the not-connected fragment is restored.
                if (!m_BleConnected)
                {
                    m_textOutput.setTextColor(Color.RED);
                    m_textOutput.setText("TEMPO is not connected yet...!\n\n\r1. Please press the TEMPO button 5 times to connect it with the App\n\n\r2. Wait until the Status is changed to --< Ble Connected.. >--\n\n\r3. Try sending the command again!");
                    tempoNotConnectedView();
                }
                else
                {
                    // Each mode button follows the same steps: build set_mode JSON, clear
                    // isSetModeSuccess and isSetModeRespRcvd, write, then start a
                    // SetMode_MonitorThread. Clearing before the write matters because the
                    // thread's wait ends as soon as isSetModeRespRcvd is true, and a stale true
                    // would open the pop-up before the device answers.
                    if (v.getId() == R.id.field_tool_idle_mode)
                    {
                        Log.i(TAG, "Going to set Idle Mode");

                        //Set mode command JSON make
                        msg_cmd = new JSONObject();
                        try
                        {
                            msg_cmd.put("command", "set_mode");
                            msg_cmd.put("mode", "idle");

                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "Json make error");
                        }
                        String json_cmd_str = msg_cmd.toString();
                        m_bleWrapper.isSetModeSuccess = false;
                        m_bleWrapper.isSetModeRespRcvd = false;
                        //Start Data Transport
                        m_bleWrapper.WriteData(json_cmd_str);
                        // Started after the write; the thread's constructor sets MyModeId to
                        // Idle_Mode on this thread before it runs.
                        new Thread(new SetMode_MonitorThread(this, Idle_Mode)).start();

                    }
                    else
                    {
                        if (v.getId() == R.id.field_tool_last_beacon_mode)
                        {
                            Log.i(TAG, "Going to set Last Beacon Mode");
                            //Set mode command JSON make
                            msg_cmd = new JSONObject();
                            try
                            {
                                msg_cmd.put("command", "set_mode");
                                msg_cmd.put("mode", "last_beacon");

                            }
                            catch (Exception e)
                            {
                                Log.e(TAG, "Json make error");
                            }
                            String json_cmd_str = msg_cmd.toString();
                            //Start Data Transport
                            m_bleWrapper.isSetModeSuccess = false;
                            m_bleWrapper.isSetModeRespRcvd = false;
                            m_bleWrapper.WriteData(json_cmd_str);
                            // Same flow with mode last_beacon; a successful reply opens the
                            // last-beacon pop-up.
                            new Thread(new SetMode_MonitorThread(this, LastBeacon_Mode)).start();

                        }
                        else
                        {
                            if (v.getId() == R.id.field_tool_raw_beacon_mode)
                            {
                                Log.i(TAG, "Going to set Raw Beacon Mode");

                                //Set mode command JSON make
                                msg_cmd = new JSONObject();
                                try
                                {
                                    msg_cmd.put("command", "set_mode");
                                    msg_cmd.put("mode", "raw_beacons");

                                }
                                catch (Exception e)
                                {
                                    Log.e(TAG, "Json make error");
                                }
                                String json_cmd_str = msg_cmd.toString();
                                //Start Data Transport
                                m_bleWrapper.isSetModeSuccess = false;
                                m_bleWrapper.isSetModeRespRcvd = false;
                                m_bleWrapper.WriteData(json_cmd_str);
                                // Same flow with mode raw_beacons; a successful reply opens the
                                // raw-beacon pop-up.
                                new Thread(new SetMode_MonitorThread(this, RawBeacon_Mode)).start();

                            }
                            else
                            {
                                if (v.getId() == R.id.field_tool_wifi_network_mode)
                                {
                                    Log.i(TAG, "Going to set Wifi Network Mode");
                                    //Set mode command JSON make
                                    msg_cmd = new JSONObject();
                                    try
                                    {
                                        msg_cmd.put("command", "set_mode");
                                        msg_cmd.put("mode", "wifi_networks");

                                    }
                                    catch (Exception e)
                                    {
                                        Log.e(TAG, "Json make error");
                                    }
                                    String json_cmd_str = msg_cmd.toString();
                                    //Start Data Transport
                                    m_bleWrapper.isSetModeSuccess = false;
                                    m_bleWrapper.isSetModeRespRcvd = false;
                                    m_bleWrapper.WriteData(json_cmd_str);
                                    // Same flow with mode wifi_networks; a successful reply opens
                                    // the Wi-Fi network pop-up, whose text is filled by the
                                    // wifi_networks branch of PrintResInAppMonitor.
                                    new Thread(new SetMode_MonitorThread(this, WifiNetwork_Mode)).start();
                                }
                                else if (v.getId() == R.id.field_tool_wifi_atatched_mode)
                                {
                                    Log.i(TAG, "Going to set Wifi Attached Mode");
                                    // checkWifiConnectionStatus clears the reply flags and writes
                                    // mode wifi_attached before the monitor thread starts, keeping
                                    // the clear-then-wait order.
                                    checkWifiConnectionStatus();
                                    new Thread(new SetMode_MonitorThread(this, WifiAttached_Mode)).start();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back never reaches the default handling, since super is not called; it always enters the
        // disconnect flow, so leaving the screen depends on that flow calling finish.
        Log.i(TAG, "onBackPressed: ");
        disconnectTempo();
    }

    public void updateDisplay()
    {
        // Work is posted with runOnUiThread, so callers on any thread can use it; the connected
        // branch resets the output colour to green and rebuilds the fragment for page.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_BleConnected)
                {
                    m_tempoStatus.setText("Ble Connected");
                    m_textOutput.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                    m_textOutput.setText("No Data yet...!");
                    tempoConnectedView();
                }
                else
                {
                    m_tempoStatus.setText("Ble Disconnected");
                    m_textOutput.setText("TEMPO is Disconnected...!\n\r1. Please press the TEMPO button 5 times to connect it with the App\n\r2. Wait until the Status is changed to --< Ble Connected.. >--\n\r3. Try sending the command again!");
                    //Turn the Tempo status in every pop up window to Disconnect
                    PrintStatusOnPopUpWindow("Ble Disconnected");
                    tempoNotConnectedView();
                }
            }
        });
    }

    /**
     * Asks the device for a Wi-Fi scan by switching to wifi_networks mode, showing the loading
     * dialog after the write; the reply's branch hands the list to the Wi-Fi fragment and then
     * requests idle.
     */
    public void getAvailableWifiNetworks()
    {
        JSONObject msg_cmd = new JSONObject();
        try
        {
            msg_cmd.put("command", "set_mode");
            msg_cmd.put("mode", "wifi_networks");
        }
        catch (Exception e)
        {
            Log.e(TAG, "Json make error");
        }
        String json_cmd_str = msg_cmd.toString();
        m_bleWrapper.isSetModeSuccess = false;
        m_bleWrapper.isSetModeRespRcvd = false;
        m_bleWrapper.WriteData(json_cmd_str);
        showProgressDialog();
    }

    /**
     * Switches the device to wifi_attached mode; the reply is handled in the wifi_attached branch,
     * which reports LAN and cloud status to the Wi-Fi fragment. The dialog is shown before the
     * write here, the reverse of getAvailableWifiNetworks.
     */
    public void checkWifiConnectionStatus()
    {
        JSONObject msg_cmd = new JSONObject();
        try
        {
            msg_cmd.put("command", "set_mode");
            msg_cmd.put("mode", "wifi_attached");
        }
        catch (Exception e)
        {
            Log.e(TAG, "Json make error");
        }
        String json_cmd_str = msg_cmd.toString();
        m_bleWrapper.isSetModeSuccess = false;
        m_bleWrapper.isSetModeRespRcvd = false;
        showProgressDialogWifiAttach();
        //Start Data Transport
        m_bleWrapper.WriteData(json_cmd_str);
    }

    /**
     * Switches the device to idle and shows the loading dialog first; the idle-success reply hides
     * it and then applies screenId and action, which disconnectTempo and the add_wifi branch set
     * around this call.
     */
    public void setIdleMode()
    {
        showProgressDialog();
        JSONObject msg_cmd = new JSONObject();
        try
        {
            msg_cmd.put("command", "set_mode");
            msg_cmd.put("mode", "idle");

        }
        catch (Exception e)
        {
            Log.e(TAG, "Json make error");
        }
        String json_cmd_str = msg_cmd.toString();
        m_bleWrapper.isSetModeSuccess = false;
        m_bleWrapper.isSetModeRespRcvd = false;
        m_bleWrapper.WriteData(json_cmd_str);

    }

    /* *******************************************************************
     * This function captures the notification response from Tempo
     * and parses it following the corresponding Structure by identifying
     * 1. Command ID by Checking the Resp ID received in the Response JSON
     * 2. Mode ID by checking the mode field in the JSON
     * After identifying that it calls the corresponding function to
     * print the data in the Monitor TextView
     *****************************************************************/
    public void PrintResInAppMonitor(String RespRcvd)
    {
        String Response_Str = null;
        // RespRcvd must not be null; a null throws here, before any try block.
        Response_Str = RespRcvd.trim();
        // Checking for Timeval received and then parsing the data and displaying it in the monitor
        if (m_FieldTool_IdleModeActivity.isShowing())
        {
            m_FieldTool_IdleModeActivity.m_textOutput.setText(Response_Str);
        }
        else
        {
            if (m_FieldTool_LastBeaconModePopUp.isShowing())
            {
                m_FieldTool_LastBeaconModePopUp.ProcessJson_n_Display(Response_Str);
            }
            else
            {
                if (m_FieldTool_RawBeaconModePopUp.isShowing())
                {
                    m_FieldTool_RawBeaconModePopUp.ProcessJson_n_Display(Response_Str);
                }
                else
                {
                    // Only the mode's own data is shown, so the following set_mode reply does not
                    // wipe it.
                    if (m_FieldTool_WifiNetWorkMode.isShowing() && Response_Str.contains("\"response\":\"wifi_networks\""))
                    {
                        String parsedResponse = ParseNetworkModeResp(Response_Str);
                        m_FieldTool_WifiNetWorkMode.m_textOutput.setText(parsedResponse);
                    }
                    else
                    {
                        if (m_WifiAttachedMode.isShowing() && Response_Str.contains("\"response\":\"wifi_attached\""))
                        {
                            String parsedResponse = ParseWifiAttachedModeData(Response_Str);
                            m_WifiAttachedMode.m_textOutput.setText(parsedResponse);
                        }
                    }
                }
            }
        }

        // Independently of the pop-ups, the reply is then acted on; any exception here is printed
        // and the raw text still reaches the main output at the end.
        try
        {
            // A not-found identify reply starts the REST registration chain with the fixed
            // nickname "My Tempo". The serial is the text between "My Serial: " and " and you":
            // for a message ending "My Serial: AB12 and you ..." the first split keeps "AB12 and
            // you ..." and the second keeps "AB12".
            if (Response_Str.contains("\"response\":\"identify_tempo\"") && Response_Str.contains("\"message\":\"Tempo is not found! My Serial: "))
            {
                String serialDetails = Response_Str.split("My Serial: ")[1];
                tempo(this, "My Tempo", serialDetails.split(" and you")[0]);
            }
            // Text that is not valid JSON skips every branch below but still reaches the output
            // view.
            if (JSONUtils.isJSONValid(Response_Str))
            {
                JSONObject jsonObject = new JSONObject(Response_Str);
                if (jsonObject.has("response") && jsonObject.getString("response") != null)
                {
                    // add_wifi reply: the dialog is hidden and the password field cleared for
                    // every result. On success the fragment is marked connected, action becomes
                    // IDENTIFY_TEMPO and idle is requested, so the idle reply then asks the
                    // fragment for the serial; on error only a toast appears.
                    if (jsonObject.getString("response").equals("add_wifi"))
                    {
                        hideProgressDialog();
                        tempoConnectedWifiFragment.resetEditPassword();
                        if (jsonObject.has("result") && jsonObject.getString("result") != null && jsonObject.getString("result").equals("success"))
                        {
                            tempoConnectedWifiFragment.connectedToWifi();
                            action = "IDENTIFY_TEMPO";
                            Toast.makeText(getApplicationContext(), "Tempo successfully connected to the selected wifi network", Toast.LENGTH_SHORT).show();
                            setIdleMode();
                        }
                        else if (jsonObject.has("result") && jsonObject.getString("result") != null && jsonObject.getString("result").equals("error"))
                        {
                            Toast.makeText(getApplicationContext(), "Connection error occurred. Please check wifi name and password is correct", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (jsonObject.getString("response").equals("wifi_networks"))
                    {
                        Response_Str = Response_Str.trim();
                        AvailableWifiNetworks availableWifiNetworks = new Gson().fromJson(Response_Str, AvailableWifiNetworks.class);
                        if (availableWifiNetworks != null && availableWifiNetworks.getNetworks() != null && availableWifiNetworks.getNetworks().size() > 0)
                        {
                            if (tempoConnectedWifiFragment != null && tempoConnectedWifiFragment.isVisible())
                            {
                                tempoConnectedWifiFragment.wifiList(availableWifiNetworks);
                            }
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "No wifi network available", Toast.LENGTH_SHORT).show();
                        }
                        setIdleMode();
                    }
                    else if (jsonObject.getString("response").equals("wifi_attached"))
                    {
                        if (jsonObject.has("result") && jsonObject.getString("result") != null)
                        {
                            if (jsonObject.getString("result").equals("success") && jsonObject.has("connected") && jsonObject.has("cloud"))
                            {
                                setIdleMode();
                                hideProgressDialog();
                                // getBoolean throws if connected or cloud is not a boolean; the
                                // catch at the end then skips the report.
                                wifiInternetConnectStatus("attached", jsonObject.getBoolean("connected"), jsonObject.getBoolean("cloud"));
                            }
                            else if (jsonObject.getString("result").equals("error"))
                            {
                                if (jsonObject.has("message") && jsonObject.getString("message").contains("Unable to connect to WiFi"))
                                {
                                    setIdleMode();
                                }
                            }
                            else
                            {
                                wifiInternetConnectStatus("Unknown", false, false);
                            }
                        }
                        else
                        {
                            wifiInternetConnectStatus("Unknown", false, false);
                        }
                    }
                    else if (jsonObject.getString("response").equals("exit_bluetooth"))
                    {
                        hideProgressDialog();
                        closeActivity();
                    }
                    else if (jsonObject.getString("response").equals("raw_beacons"))
                    {
                        RawBeacons rawBeacons = new Gson().fromJson(Response_Str, RawBeacons.class);
                        System.out.println("wifi: data: outside raw beacons " + jsonObject.toString());
                        if (rawBeacons != null)
                        {
                            if (rawBeacons.getBeacon() != null && rawBeacons.getBeacon().size() > 0)
                            {
                                System.out.println("wifi: data: inside raw beacons " + jsonObject.toString());
                                //check beacon and show beacon info
                                checkBeacon(rawBeacons.getTempoDser(), rawBeacons.getBeacon().get(0).getSerial() + "",rawBeacons.getBeacon().get(0).getRtype() + "", rawBeacons.getBeacon().get(0).isV2beacon());
                                if (viewBeaconTempoConnectedFragment != null && viewBeaconTempoConnectedFragment.isVisible())
                                {
                                    viewBeaconTempoConnectedFragment.showBeaconDetails(rawBeacons);
                                }
                            }
                            else
                            {
                                if (viewBeaconTempoConnectedFragment != null && viewBeaconTempoConnectedFragment.isVisible())
                                {
                                    viewBeaconTempoConnectedFragment.beaconNotDetectedResetView();
                                }
                            }
                        }
                    }
                    else if (jsonObject.getString("response").equals("list_wifi"))
                    {
                        hideProgressDialog();
                        ConnectedWifiListFromTempo connectedWifiListFromTempo = new Gson().fromJson(Response_Str, ConnectedWifiListFromTempo.class);
                        if (connectedWifiListFromTempo != null && connectedWifiListFromTempo.getResult() != null && connectedWifiListFromTempo.getResult().equals("success") && connectedWifiListFromTempo.getWifi() != null && connectedWifiListFromTempo.getWifi().size() > 0)
                        {
                            List<ConnectedWifiListFromTempo.WifiItem> wifiItems = new ArrayList<>();
                            int index = 0;
                            for (ConnectedWifiListFromTempo.WifiItem wifiItem : connectedWifiListFromTempo.getWifi())
                            {
                                //skip entries without an SSID
                                if (wifiItem.getSsid() != null && !wifiItem.getSsid().trim().isEmpty())
                                {
                                    wifiItems.add(connectedWifiListFromTempo.getWifi().get(index));
                                }
                                index = index + 1;
                            }
                            if (wifiItems.size() > 0)
                            {
                                if (deleteWIFINetworkSSIDTempoFragment != null && deleteWIFINetworkSSIDTempoFragment.isVisible())
                                {
                                    deleteWIFINetworkSSIDTempoFragment.wifiListFromTempo(wifiItems);
                                }
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "No wifi added", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else if (jsonObject.getString("response").equals("delete_wifi"))
                    {
                        hideProgressDialog();
                        if (jsonObject.has("result") && jsonObject.getString("result").equals("success"))
                        {
                            deleteWIFINetworkSSIDTempoFragment.wifiItemDeleted();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (jsonObject.getString("response").equals("set_mode"))
                    {
                        if (jsonObject.has("mode") && jsonObject.getString("mode").equals("idle") && jsonObject.has("result") && jsonObject.getString("result").equals("success"))
                        {
                            hideProgressDialog();
                            if (screenId != -1)
                            {
                                viewSwitch(screenId);
                                screenId = -1;
                            }
                            switch (action)
                            {
                                case "WIFI_CHECK_MODE":
                                    action = "";
                                    break;
                                case "ADD_WIFI_TO_TEMPO":
                                    if (tempoConnectedWifiFragment != null && tempoConnectedWifiFragment.isVisible())
                                    {
                                        tempoConnectedWifiFragment.addWifi();
                                    }
                                    action = "";
                                    break;
                                case "IDENTIFY_TEMPO":
                                    if (tempoConnectedWifiFragment != null && tempoConnectedWifiFragment.isVisible())
                                    {
                                        tempoConnectedWifiFragment.getSerial();
                                    }
                                    action = "";
                                    break;
                                case "SCAN_AVAILABLE_WIFI_NETWORKS":
                                    getAvailableWifiNetworks();
                                    action = "";
                                    break;
                                // EXIT completes the idle-then-exit flow from disconnectTempo: a
                                // fresh loading dialog and countdown cover the wait for the
                                // exit_bluetooth reply, whose branch closes the activity.
                                case "EXIT":
                                    showProgressDialog();
                                    System.out.println("wifi exit mode called idle mode success");
                                    sendExitBluetooth();
                                    action = "";
                                    break;
                            }
                        }
                    }
                    else if (jsonObject.getString("response").equals("console"))
                    {
                        if(jsonObject.has("result") && jsonObject.getString("result").equals("error"))
                        {
                            hideProgressDialog();
                            showErrorDialog("Error", jsonObject.getString("message") +"\n\n" +"Please click Close and Re-Connect");
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // After the dispatch, whether or not it threw, the main output is replaced with the
        // trimmed raw reply.
        m_textOutput.setText(Response_Str);
    }

    //region Tempo API Configure Wifi module
    public void tempo(Activity activity, String nickName, String serialNum)
    {
        if (Utility.isConnectingToInternet(activity, activity))
        {
            RequestsTempo requestsTempo = new RequestsTempo();
            requestsTempo.setNickname(nickName);
            requestsTempo.setSerialNum(serialNum);
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            // The call carries a fixed key string plus the stored auth token and consumer account
            // id alongside requestsTempo.
            Call<Tempos> callTempos = apiInterface.tempoAPI("application/json", "test_key", SharedPreferenceManager.getAuthToken(activity), SharedPreferenceManager.getConsumerAccountId(activity), requestsTempo);
            callTempos.enqueue(new Callback<Tempos>()
            {
                @Override
                public void onResponse(Call<Tempos> call, Response<Tempos> response)
                {
                    int statusCode = response.code();
                    Log.d("", " Status code " + statusCode);
                    // Records whether the next call took over, so the dialog is hidden only when
                    // the chain stops here.
                    boolean isLocationApiCalled = false;
                    if (statusCode == 200)
                    {
                        System.out.println(new Gson().toJson(response.body()));
                        if (response.body().getTempoID() != null && !response.body().getTempoID().isEmpty())
                        {
                            isLocationApiCalled = true;
                            getLocationIdDetails(activity);
                        }
                        else
                        {
                            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                    if (!isLocationApiCalled)
                    {
                        hideCustomProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<Tempos> call, Throwable t)
                {
                    hideCustomProgressDialog();
                    Log.e("", t.toString());
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Second step: shows "Fetching Location Details..." and requests the location for the stored
     * email. It goes on only when both the HTTP status and the body's own code are 200 and the
     * location id is non-zero, then passes the static wifiNickName, wifiSSID and wifiPassword to
     * createUpdateWifi. A non-200 HTTP status hides the dialog without a toast.
     */
    public void getLocationIdDetails(Activity activity)
    {
        if (Utility.isConnectingToInternet(activity, activity))
        {
            showProgressDialogCustom("Fetching Location Details...");
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<GetLocationId> callGetlocation = apiInterface.getLocationAPI("application/json", SharedPreferenceManager.getEmail(activity), "test_key", SharedPreferenceManager.getAuthToken(activity));
            callGetlocation.enqueue(new Callback<GetLocationId>()
            {
                @Override
                public void onResponse(Call<GetLocationId> call, Response<GetLocationId> response)
                {
                    int statusCode = response.code();
                    Log.d("", " Status code " + statusCode);
                    boolean isAddWifiApiCalled = false;
                    if (statusCode == 200)
                    {
                        Log.d("", " Response code " + response.body().getCode());
                        if (response.body().getCode() == 200)
                        {
                            if (response.body().getLocationID() != 0)
                            {
                                isAddWifiApiCalled = true;
                                createUpdateWifi(activity, response.body().getLocationID(), wifiNickName, wifiSSID, wifiPassword);
                            }
                            else
                            {
                                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (!isAddWifiApiCalled)
                    {
                        hideCustomProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<GetLocationId> call, Throwable t)
                {
                    hideCustomProgressDialog();
                    Log.e("", t.toString());
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Last step: stores the Wi-Fi entry under locationID, marked as tested. The dialog is hidden
     * as soon as any response arrives, and HTTP 200 alone counts as success; the body is not
     * inspected.
     */
    public void createUpdateWifi(Activity activity, int locationID, String nickName, String ssid, String password)
    {
        if (Utility.isConnectingToInternet(activity, activity))
        {
            showProgressDialogCustom("Configuring Tempo...");
            RequestsWifi requestsWifi = new RequestsWifi();
            requestsWifi.setNickname(nickName);
            requestsWifi.setPassword(password);
            requestsWifi.setSsid(ssid);
            requestsWifi.setIsTested(true);
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<CommonResponse> call = apiInterface.createUpdateWiFiAPI("application/json", locationID, "test_key", SharedPreferenceManager.getAuthToken(activity), SharedPreferenceManager.getConsumerAccountId(activity), requestsWifi);
            call.enqueue(new Callback<CommonResponse>()
            {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response)
                {
                    hideCustomProgressDialog();
                    int statusCode = response.code();
                    Log.d("", " Status code " + statusCode);
                    if (statusCode == 200)
                    {
                        Toast.makeText(activity, "Tempo configured successfully.", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t)
                {
                    hideCustomProgressDialog();
                    Log.e("", t.toString());
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
//endregion

    public void showErrorDialog(String title, String message)
    {
        // Built with setCancelable(false), so it closes only through Close, which also starts the
        // disconnect flow.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                disconnectTempo();
            }
        }).show();
    }

    public void wifiInternetConnectStatus(String type, boolean connectedToLAN, boolean connectedToCloud)
    {
        // Forwards "attached" or "Unknown" status only while the Wi-Fi fragment is visible;
        // otherwise the status is dropped.
        if (tempoConnectedWifiFragment != null && tempoConnectedWifiFragment.isVisible())
        {
            tempoConnectedWifiFragment.tempoConnectedToWifi(type, connectedToLAN, connectedToCloud);
        }
    }

    /**
     * Checking beacon information from the server
     *
     * @param temposerail Tempo serial
     * @param serial      beacon serial
     * @param type        beacon type
     * @param v2beacon    whether the beacon is a v2 beacon
     */
    public void checkBeacon(String temposerail, String serial, String type, boolean v2beacon)
    {
        try
        {
            // Gateway IP and port are read from MainSettings only when the connection object is
            // first created; later calls reuse it, so a changed setting is not picked up by this
            // activity instance.
            if (m_serverConnThread == null)
            {
                m_serverConnThread = new CheckBeaconServerActivity(MainSettings.getGatewayIP(),
                        MainSettings.getGatewayPort(), this,
                        this);
            }
            // Exceptions from creating or sending are printed and otherwise ignored.
            m_serverConnThread.SendCheckBeaconInfoCall(temposerail, serial,type,v2beacon);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void networkException(String errorMessage, Exception e)
    {
    }

    @Override
    public void gatewayResponseAvailable(GatewayResponse gatewayResponse)
    {
        // Only JSON-typed gateway messages are parsed, and the payload bytes are decoded with the
        // platform default charset. The room description is updated only when status is success,
        // isFound is true, an identifier exists, the beacon fragment is visible and page is still
        // VIEW_BEACON_INFO.
        if (gatewayResponse != null && gatewayResponse.getMessageType() == GatewayServerConnection.MESSAGE_TYPE_JSON)
        {
            String responseStr = new String(gatewayResponse.getMessagePayload());
            try
            {
                JSONObject responseJson = new JSONObject(responseStr);
                if (responseJson.has("status") && responseJson.getString("status") != null && responseJson.getString("status").equals("success") && responseJson.has("isFound") && responseJson.getBoolean("isFound") && responseJson.has("identifier") && responseJson.getString("identifier") != null)
                {
                    if (viewBeaconTempoConnectedFragment != null && viewBeaconTempoConnectedFragment.isVisible())
                    {
                        if (page.equals("VIEW_BEACON_INFO"))
                        {
                            viewBeaconTempoConnectedFragment.updateRoomDescription(responseJson.getString("identifier"));
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void PrintStatusOnPopUpWindow(String m_TempoStatusStr)
    {
        // Same first-showing order as PrintResInAppMonitor, so at most one pop-up's status label
        // is updated.
        if (m_FieldTool_IdleModeActivity.isShowing())
        {
            m_FieldTool_IdleModeActivity.m_tempoStatus.setText(m_TempoStatusStr);
        }
        else
        {
            if (m_FieldTool_LastBeaconModePopUp.isShowing())
            {
                m_FieldTool_LastBeaconModePopUp.m_tempoStatus.setText(m_TempoStatusStr);
            }
            else
            {
                if (m_FieldTool_RawBeaconModePopUp.isShowing())
                {
                    m_FieldTool_RawBeaconModePopUp.m_tempoStatus.setText(m_TempoStatusStr);
                }
                else
                {
                    if (m_FieldTool_WifiNetWorkMode.isShowing())
                    {
                        m_FieldTool_WifiNetWorkMode.m_tempoStatus.setText(m_TempoStatusStr);
                    }
                    else
                    {
                        if (m_WifiAttachedMode.isShowing())
                        {
                            m_WifiAttachedMode.m_tempoStatus.setText(m_TempoStatusStr);
                        }
                    }
                }
            }
        }
    }

    public void appendOutput(final String _message)
    {
        // Keeps the last NUM_DEBUG lines in m_outputStrings and redraws all of them on each call,
        // on the UI thread; lines are also sent to the debug log.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_textOutput != null)
                {
                    synchronized (m_textOutput)
                    {
                        m_textOutput.setText("");
                        // shift the buffered lines up by one
                        for (int i = 0; i < NUM_DEBUG - 1; i++)
                        {
                            m_outputStrings[i] = m_outputStrings[i + 1];
                            if (m_outputStrings[i] != null)
                            {
                                m_textOutput.append(m_outputStrings[i]);
                            }
                        }
                        // The new line gets the next counter value: from an empty buffer,
                        // appending "a" then "b" leaves slot 58 as "1: a" and slot 59 as "2: b",
                        // each ending in a newline; after 61 calls the line numbered 1 has been
                        // shifted out.
                        m_outputStrings[NUM_DEBUG - 1] = (m_outputCount++) + ": " + _message + "\n";
                        m_textOutput.append(m_outputStrings[NUM_DEBUG - 1]);
                    }
                }
                Log.d(TAG, _message);
            }
        });
    }

    /**
     * Formats seconds since the epoch as hour, minute, second and zone in the device's default
     * time zone.
     */
    public String ConvertUTC_2_ReadableFormat(int timeUTCGMT)
    {

        // The long cast comes before the multiply; in int arithmetic any value above 2,147,483
        // seconds would overflow when multiplied by 1000.
        Date tempoTimeAt = new Date((long) timeUTCGMT * 1000);
        SimpleDateFormat jdf = new SimpleDateFormat("HH:mm:ss z");
        String TempoDisplayTime = jdf.format(tempoTimeAt);
        Log.d(TAG, TempoDisplayTime);
        return TempoDisplayTime;
    }

    /**
     * Builds display text for a wifi_networks reply: the timestamp, then ssid, rssi, connected and
     * is_open for each network. On any exception it returns the text built so far, so a reply
     * without timestamp yields just "Time Stamp: ".
     */
    String ParseNetworkModeResp(String networkJSON)
    {
        String Data4Display = new String(new StringBuffer());
        try
        {
            JSONObject jsonData = new JSONObject(networkJSON);
            Data4Display = "Time Stamp: ";
            int tempoTimeAt = jsonData.getInt("timestamp");
            Date tempoTimeAtDate = new Date((long) tempoTimeAt * 1000L);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss z  MM-dd-yyyy");
            // Fixed GMT-4 offset regardless of the device setting, unlike
            // ConvertUTC_2_ReadableFormat.
            TimeZone tz = TimeZone.getTimeZone("GMT-4");
            simpleDateFormat.setTimeZone(tz);
            String TempoDisplayTime = simpleDateFormat.format(tempoTimeAtDate);
            Log.d(TAG, TempoDisplayTime);
            Data4Display = Data4Display + TempoDisplayTime;
            Data4Display = Data4Display + "\n";
            JSONArray jsonArray = jsonData.getJSONArray("networks");
            int repeat = jsonArray.length();
            Data4Display = Data4Display + "Networks:\n\n";
            for (int n = 0; n < repeat; n++)
            {
                JSONObject networkList = jsonArray.getJSONObject(n);
                Data4Display = Data4Display + "ssid: " + networkList.getString("ssid") + "\n";
                Data4Display = Data4Display + "rssi: " + networkList.getInt("rssi") + "\n";
                Data4Display = Data4Display + "isConnected: " + networkList.getBoolean("connected") + "\n";
                Data4Display = Data4Display + "is_open: " + networkList.getBoolean("is_open") + "\n\n";
            }
        }
        catch (Exception e)
        {
        }
        return Data4Display;
    }

    /**
     * Same approach for a wifi_attached reply with one network: SSID, nickname, connected, rssi
     * with a dB suffix and bandwidth with an Mbps suffix. A missing or mistyped key ends the text
     * at the last field that parsed.
     */
    String ParseWifiAttachedModeData(String networkJSON)
    {
        String Data4Display = new String(new StringBuffer());
        try
        {
            JSONObject jsonData = new JSONObject(networkJSON);
            Data4Display = "\nTime Stamp: ";
            int tempoTimeAt = jsonData.getInt("timestamp");
            Date tempoTimeAtDate = new Date((long) tempoTimeAt * 1000L);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss z  MM-dd-yyyy");
            TimeZone tz = TimeZone.getTimeZone("GMT-4");
            simpleDateFormat.setTimeZone(tz);
            String TempoDisplayTime = simpleDateFormat.format(tempoTimeAtDate);
            Log.d(TAG, TempoDisplayTime);
            Data4Display = Data4Display + TempoDisplayTime;
            Data4Display = Data4Display + "\n\n";
            Data4Display = Data4Display + "SSID: " + jsonData.getString("ssid") + "\n";
            Data4Display = Data4Display + "Nick Name: " + jsonData.getString("nickname") + "\n";
            Data4Display = Data4Display + "Is Connected: " + jsonData.getBoolean("connected") + "\n";
            Data4Display = Data4Display + "RSSI: " + jsonData.getInt("rssi") + "dB\n";
            Data4Display = Data4Display + "Band-Width: " + jsonData.getDouble("bandwidth") + "Mbps\n";
        }
        catch (Exception e)
        {
        }
        return Data4Display;
    }

    /**
     * Parses and re-serializes the reply, giving a compact JSON string; invalid JSON returns an
     * empty string.
     */
    public String Parse_ListWifi_Json(String ListWifiJson_str)
    {
        String m_ListWifiJson_str = new String(new StringBuffer());
        try
        {
            JSONObject msg_resp_json = new JSONObject(ListWifiJson_str);
            m_ListWifiJson_str = msg_resp_json.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return m_ListWifiJson_str;
    }

    /**
     * Formats a raw beacon reply for display, with both timestamps passed through
     * ConvertUTC_2_ReadableFormat. Frequency 2 prints "2-Second Mode" and any other value prints
     * "10-Second Mode". A JSONException stops at the failing field and returns what was built.
     */
    public String ParseRawIrData(String RawIrJSON)
    {
        String Data4Display = new String(new StringBuffer());
        try
        {
            JSONObject jsonData = new JSONObject(RawIrJSON);
            jsonData.getString("response");
            Data4Display = "Response\t\t\t\t\t: " + jsonData.getString("response") + "\n";
            Data4Display = Data4Display + "Time Stamp: \t\t: " + ConvertUTC_2_ReadableFormat(jsonData.getInt("timestamp")) + "\n";

            Data4Display = Data4Display + "Beacon List: \n\n";
            JSONArray jsonArray = jsonData.getJSONArray("beacon");
            for (int ii = 0; ii < jsonArray.length(); ii++)
            {
                JSONObject irLastDataList = jsonArray.getJSONObject(ii);
                Data4Display += "Serial\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t: " + irLastDataList.getInt("serial") + "\n";
                Data4Display += "R-type\t\t\t\t\t\t\t\t\t\t\t\t\t\t: " + irLastDataList.getInt("rtype") + "\n";
                Data4Display += "Beacon bat level\t\t\t\t\t: " + irLastDataList.getInt("battLevel") + "\n";
                Data4Display += "Frequency\t\t\t\t\t\t\t\t\t\t: " + ((irLastDataList.getInt("frequency") == 2) ? "2-Second Mode" : "10-Second Mode") + "\n\n";
                Data4Display += "Time beacon Seen at\t: " + ConvertUTC_2_ReadableFormat(irLastDataList.getInt("timeSeen")) + "\n";
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return Data4Display;
    }

    /**
     * Same formatting as ParseRawIrData except the heading reads "Beacon Info:".
     */
    public String ParseLastIrData(String LastIrJSON)
    {
        String Data4Display = new String(new StringBuffer());
        try
        {
            JSONObject jsonData = new JSONObject(LastIrJSON);
            jsonData.getString("response");
            Data4Display = "Response\t\t\t\t\t: " + jsonData.getString("response") + "\n";
            Data4Display = Data4Display + "Time Stamp: \t\t: " + ConvertUTC_2_ReadableFormat(jsonData.getInt("timestamp")) + "\n";

            Data4Display = Data4Display + "Beacon Info: \n\n";
            JSONArray jsonArray = jsonData.getJSONArray("beacon");
            for (int ii = 0; ii < jsonArray.length(); ii++)
            {
                JSONObject irLastDataList = jsonArray.getJSONObject(ii);
                Data4Display += "Serial\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t: " + irLastDataList.getInt("serial") + "\n";
                Data4Display += "R-type\t\t\t\t\t\t\t\t\t\t\t\t\t\t: " + irLastDataList.getInt("rtype") + "\n";
                Data4Display += "Beacon bat level\t\t\t\t\t: " + irLastDataList.getInt("battLevel") + "\n";
                Data4Display += "Frequency\t\t\t\t\t\t\t\t\t\t: " + ((irLastDataList.getInt("frequency") == 2) ? "2-Second Mode" : "10-Second Mode") + "\n\n";
                Data4Display += "Time beacon Seen at\t: " + ConvertUTC_2_ReadableFormat(irLastDataList.getInt("timeSeen")) + "\n";
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return Data4Display;
    }

    public void executeCommand(String command_str)
    {
        // Runs a named console command only when BLE is connected; without a link it shows
        // reconnect steps and restores the not-connected fragment.
        if (!m_BleConnected)
        {
            m_tempoStatus.setText("Ble Disconnected");
            m_textOutput.setTextColor(Color.RED);
            m_textOutput.setText("TEMPO is not connected yet...!\n\n\r1. Please press the TEMPO button TWICE to connect it with the App\n\n\r2. Wait until the Status is changed to --< Ble Connected.. >--\n\n\r3. Try sending the command again!");
            tempoNotConnectedView();
        }
        else
        {
            if (command_str.equals("identify_tempo"))
            {
                Log.i(TAG, "Cmd2Exec: \"identify_tempo\"");
                m_textOutput.setText("Running Command: \"identify_tempo\"");
            }
            else
            {
                if (command_str.equals("reset_tempo"))
                {
                    Log.i(TAG, "Cmd2Exec: \"reset_tempo\"");
                    m_textOutput.setText("Running Command: \"reset_tempo\"");
                    // reset_tempo is written as a literal JSON string rather than built with
                    // JSONObject.
                    m_bleWrapper.WriteData("{\"command\":\"reset_tempo\"}");
                }
                else
                {
                    if (command_str.equals("set_tempo_time"))
                    {
                        Log.i(TAG, "Cmd2Exec: \"set_tempo_time\"");
                        // Current time in whole seconds, narrowed to int for the utcTime field.
                        long time_val = System.currentTimeMillis() / 1000;
                        JSONObject msg_cmd = new JSONObject();
                        try
                        {
                            msg_cmd.put("command", "set_tempo_time");
                            msg_cmd.put("utcTime", (int) time_val);
                        }
                        catch (Exception e)
                        {
                            Log.i(TAG, "Json make error");
                        }
                        String json_cmd_str = msg_cmd.toString();
                        m_bleWrapper.WriteData(json_cmd_str);
                        m_textOutput.setText("Running Command: " + json_cmd_str);
                    }
                    else
                    {
                        // The list_wifi reply is handled by the list_wifi branch of
                        // PrintResInAppMonitor, which feeds the delete fragment.
                        if (command_str.equals("list_wifi"))
                        {
                            Log.i(TAG, "Cmd2Exec: \"list_wifi\"");
                            JSONObject msg_cmd = new JSONObject();
                            try
                            {
                                msg_cmd.put("command", "list_wifi");
                            }
                            catch (Exception e)
                            {
                                Log.i(TAG, "Json make error");
                            }
                            String json_cmd_str = msg_cmd.toString();
                            m_bleWrapper.WriteData(json_cmd_str);
                            m_textOutput.setText("Running Command: " + json_cmd_str);
                        }
                        else
                        {
                            if (command_str.equals("add_wifi"))
                            {
                                Log.i(TAG, "Cmd2Exec: \"add_wifi\"");
                                m_textOutput.setText("Running Command: \"add_wifi\"");

                            }
                            else
                            {
                                if (command_str.equals("delete_wifi"))
                                {
                                    Log.i(TAG, "Cmd2Exec: \"delete_wifi\"");
                                    m_textOutput.setText("Running Command: \"delete_wifi\"");
                                }
                                else
                                {
                                    // Unlike sendExitBluetooth, this path leaves
                                    // isExeBleModeSuccess untouched.
                                    if (command_str.equals("exit_bluetooth"))
                                    {
                                        Log.i(TAG, "Cmd2Exec: \"exit_bluetooth\"");
                                        JSONObject msg_cmd = new JSONObject();
                                        try
                                        {
                                            msg_cmd.put("command", "exit_bluetooth");
                                        }
                                        catch (Exception e)
                                        {
                                            Log.i(TAG, "Json make error");
                                        }
                                        String json_cmd_str = msg_cmd.toString();
                                        m_bleWrapper.WriteData(json_cmd_str);
                                        m_textOutput.setText("Running Command: " + json_cmd_str);
                                    }
                                    else
                                    {
                                        // Any other name writes nothing and reports an unknown
                                        // command.
                                        Log.e(TAG, "Cmd2Exec: UNKNOWN");
                                        m_textOutput.setText("!Error: UNKNOWN Command");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void showProgressDialogCustom(String message)
    {
        try
        {
            // Hides the reply-wait dialog and its countdown first so only one dialog shows; an
            // already showing custom dialog is reused with the new message, and no timeout is
            // attached.
            hideProgressDialog();
            if (mProgressDialog == null || !mProgressDialog.isShowing())
            {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(message);
                mProgressDialog.show();
            }
            else
            {
                mProgressDialog.setMessage(message);
                mProgressDialog.show();
            }
        }
        catch (Exception e)
        {
            System.out.println("progressdialog exwception");
            e.printStackTrace();
        }
    }

    public void hideCustomProgressDialog()
    {
        try
        {
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void showProgressDialog()
    {
        try
        {
            // Because hideProgressDialog has just dismissed any open dialog, the branch below
            // normally runs, so a call builds a new non-cancelable "Loading" dialog and restarts
            // the 30-second countdown.
            hideProgressDialog();
            if (progressDialog == null || !progressDialog.isShowing())
            {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
                startTimer();
            }
        }
        catch (Exception e)
        {
            System.out.println("progressdialog exwception");
            e.printStackTrace();
        }
    }

    public void showProgressDialogWifiAttach()
    {
        try
        {
            // Same as showProgressDialog, with the text "Fetching connection status".
            hideProgressDialog();
            if (progressDialog == null || !progressDialog.isShowing())
            {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Fetching connection status");
                progressDialog.setCancelable(false);
                progressDialog.show();
                startTimer();
            }
        }
        catch (Exception e)
        {
            System.out.println("progressdialog exception");
            e.printStackTrace();
        }
    }

    public void hideProgressDialog()
    {
        try
        {
            // Cancels the countdown before dismissing, so a reply that arrives in time also keeps
            // the timeout from clearing isIdleModeCalled.
            closeTimer();
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Tempo may fail to respond, so the loading indicator is closed after a timeout
    void startTimer()
    {
        // Cancels the previous countdown so its onFinish cannot fire for an earlier wait.
        if (countDownTimer != null)
        {
            closeTimer();
        }
        // A 30-second countdown with 1 s ticks; only onFinish acts, dismissing the loading dialog
        // if Tempo never answers and letting a later back or close press send idle again.
        countDownTimer = new CountDownTimer(1000 * 30, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                Log.e("wifi ", "Tempo not responding. closing loading indicator");
                hideProgressDialog();
                isIdleModeCalled = false;
            }
        };
        countDownTimer.start();
    }

    void closeTimer()
    {
        try
        {
            if (countDownTimer != null)
            {
                countDownTimer.cancel();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both progress dialogs are dismissed and the countdown is cancelled here.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The reply-wait dialog is dismissed directly here, and the countdown is cancelled
        // separately below.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        hideCustomProgressDialog();
        closeTimer();
    }

    /**
     * Background loop that writes exit_bluetooth on every fifth one-second pass and finishes with
     * RESULT_FIRST_USER when BLE drops, isExeBleModeSuccess turns true, or the counter passes 30.
     * The limit is checked only on write passes: writes happen at 0, 5, ..., 35, and at 35 the
     * check ends the loop, about 35 seconds after start.
     */
    public class CloseWifiNetworkModeThread implements Runnable
    {
        int look_cnt = 0;

        @Override
        public void run()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    m_textOutput.setText("Waiting to close this mode...");
                }
            });
            while (true)
            {
                // Checked before each write so a dropped link ends the loop at once.
                if (!m_bleWrapper.BleConnected)
                {
                    setResult(RESULT_FIRST_USER);
                    finish();
                    return;
                }
                if (look_cnt % 5 == 0)
                {
                    JSONObject msg_cmd = new JSONObject();
                    try
                    {
                        msg_cmd.put("command", "exit_bluetooth");
                    }
                    catch (Exception e)
                    {
                        Log.i(TAG, "Json make error");
                    }
                    String json_cmd_str = msg_cmd.toString();
                    m_bleWrapper.isExeBleModeSuccess = false;
                    m_bleWrapper.WriteData(json_cmd_str);
                    if (look_cnt > 30)
                    {
                        setResult(RESULT_FIRST_USER);
                        finish();
                        return;
                    }
                }
                // Polled once per pass after the write, so a reply landing during the sleep is
                // seen on the next pass.
                if (m_bleWrapper.isExeBleModeSuccess)
                {
                    setResult(RESULT_FIRST_USER);
                    finish();
                    break;
                }
                look_cnt++;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_textOutput.setText("Waiting to close this mode...");
                    }
                });
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Waits on BleWrapper's reply flags for one set_mode request, then opens the pop-up for
     * MyModeId on the UI thread.
     */
    public class SetMode_MonitorThread implements Runnable
    {
        private FieldToolActivity t_FieldToolActivity;

        public SetMode_MonitorThread(FieldToolActivity main_activity, int Mode_Id)
        {
            t_FieldToolActivity = main_activity;
            // Written on the calling thread before start, so run sees this value unless another
            // thread is constructed first.
            MyModeId = Mode_Id;
        }

        @Override
        public void run()
        {
            //Wait for response
            while (m_bleWrapper.isSetModeRespRcvd != true)
            {
                // No reply can come once BLE is lost, so the wait ends here.
                if (!m_BleConnected)
                {
                    return;
                }
                // Polls every 500 ms with no time limit; only the reply flag or a lost BLE link
                // ends the wait.
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            // Both flags are cleared after a success so the next request starts from cleared
            // flags; after a failed reply they are left as received.
            if (m_bleWrapper.isSetModeSuccess == true)
            {
                m_bleWrapper.isSetModeSuccess = false;
                m_bleWrapper.isSetModeRespRcvd = false;
                switch (MyModeId)
                {
                    case RawBeacon_Mode:
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                m_FieldTool_RawBeaconModePopUp.show();
                            }
                        });
                        break;
                    case LastBeacon_Mode:
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                m_FieldTool_LastBeaconModePopUp.show();
                            }
                        });
                        break;
                    case WifiNetwork_Mode:
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                m_FieldTool_WifiNetWorkMode.show();
                            }
                        });
                        break;
                    // A successful switch to idle opens the idle console and is followed by a
                    // list_wifi request, which refreshes the stored network list.
                    case Idle_Mode:
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                m_FieldTool_IdleModeActivity.show();
                                executeCommand("list_wifi");
                            }
                        });
                        break;
                    case WifiAttached_Mode:
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                m_WifiAttachedMode.show();
                            }
                        });
                        break;
                    default:
                        Log.e(TAG, "Unknown mode passed");
                        break;
                }
            }
            else
            {
                // A received but unsuccessful reply only logs; no pop-up opens.
                Log.e(TAG, "Bad Resp.........................");
            }
        }
    }
}
