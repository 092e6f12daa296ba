/*
 * Drives the field tool's mode buttons through Robolectric. Each test opens the tool from the main
 * menu and waits until its status reads "Ble Connected". It then taps a button, finds the dialog
 * that opened with shown(), and waits for reply text in that dialog's output view. Replies arrive
 * on other threads, so most checks first wait through waitFor before they read a view. The second
 * test ends the link with the tool's close button and waits for the Bluetooth shutdown. The third
 * drops the link with BleDisconnect and checks that waiting threads end and that buttons report
 * the missing Tempo.
 */
package com.torratec.wifitool;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torratec.wifitool.userinterface.CustomPopUpDeleteWifiDialogBox;
import com.torratec.wifitool.userinterface.CustomPopUpDialogActivity;
import com.torratec.wifitool.userinterface.CustomPopUpDialogCheckBeacon;
import com.torratec.wifitool.userinterface.CustomPopUpIdentifyTempo;
import com.torratec.wifitool.userinterface.FieldToolActivity;
import com.torratec.wifitool.userinterface.FieldTool_IdleModeActivity;
import com.torratec.wifitool.userinterface.FieldTool_LastBeaconModePopUp;
import com.torratec.wifitool.userinterface.FieldTool_RawBeaconModePopUp;
import com.torratec.wifitool.userinterface.FieldTool_WifiNetWorkMode;
import com.torratec.wifitool.userinterface.WifiAttachedMode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The mode buttons of the field tool (opened from the main menu's "Field Tool" item, so
 * with no page) and the dialogs they open, against the stand-in Tempo and gateway.
 */
public class FieldToolModesTest extends AppTestBase {

    /**
     * Returns only once the link is up, so callers can tap mode buttons straight away.
     */
    private static FieldToolActivity fieldTool() throws Exception {
        FieldToolActivity tool = openFromMainMenu("Field Tool", FieldToolActivity.class);
        // shown on the UI thread once the link is up
        TextView status = tool.findViewById(R.id.filed_tool_tempo_status);
        // The status text is set on the UI thread after the connection, so the exact text is
        // polled rather than read once.
        waitFor(() -> status.getText().toString().equals("Ble Connected"));
        return tool;
    }

    /** The dialog of that kind that is showing, once there is one. */
    private static <T extends Dialog> T shown(Class<T> kind) throws InterruptedException {
        // The lookup is a Supplier so that it can run inside the wait and once more to return the
        // match. It yields null while no dialog of that class is showing.
        Supplier<T> find = () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // isShowing is checked as well because the shadow keeps every dialog shown so far.
                // Without it, a popup of the same class that an earlier step dismissed could be
                // returned.
                if (kind.isInstance(dialog) && dialog.isShowing()) {
                    return kind.cast(dialog);
                }
            }
            return null;
        };
        waitFor(() -> find.get() != null);
        return find.get();
    }

    private static void waitForText(TextView view, String part) throws InterruptedException {
        // Matches part of the text, so the check holds whatever else the view shows around the
        // reply.
        waitFor(() -> view.getText().toString().contains(part));
    }

    @Test
    public void modePopupsShowWhatTheTempoAndGatewaySay() throws Exception {
        FieldToolActivity tool = fieldTool();

        // The last-beacon popup shows serial 100231, and the raw-beacon popup below shows 100232.
        // The two modes therefore report different beacons.
        tool.findViewById(R.id.field_tool_last_beacon_mode).performClick();
        FieldTool_LastBeaconModePopUp last = shown(FieldTool_LastBeaconModePopUp.class);
        // Waiting for the description label means the reply has been printed, so the serial and
        // description can then be read directly.
        waitForText(last.m_textOutput, "Discription: ");
        assertTrue(last.m_textOutput.getText().toString().contains("R-loc: 100231\n"));
        assertTrue(last.m_textOutput.getText().toString().contains("Discription: Room 101 bed"));
        last.findViewById(R.id.exit_last_beacon_mode).performClick();

        tool.findViewById(R.id.field_tool_raw_beacon_mode).performClick();
        FieldTool_RawBeaconModePopUp raw = shown(FieldTool_RawBeaconModePopUp.class);
        waitForText(raw.m_textOutput, "Discription : ");
        assertTrue(raw.m_textOutput.getText().toString().contains("R-loc: 100232\n"));
        raw.findViewById(R.id.exit_raw_beacon_mode).performClick();

        tool.findViewById(R.id.field_tool_wifi_network_mode).performClick();
        FieldTool_WifiNetWorkMode networks = shown(FieldTool_WifiNetWorkMode.class);
        // The network list prints each entry as ssid and rssi lines, and this waits for one whole
        // entry.
        waitForText(networks.m_textOutput, "ssid: Lab-Net\nrssi: -77\n");
        networks.findViewById(R.id.exit_wifi_network_mode).performClick();
        // Closing this popup does not take effect at once, so the test waits for it to go before
        // it taps the next mode.
        waitFor(() -> !networks.isShowing());

        tool.findViewById(R.id.field_tool_wifi_atatched_mode).performClick();
        WifiAttachedMode attached = shown(WifiAttachedMode.class);
        waitForText(attached.m_textOutput, "Is Connected: true");
        attached.findViewById(R.id.exit_wifi_attached_mode).performClick();

        tool.findViewById(R.id.field_tool_check_beacon_Mode).performClick();
        CustomPopUpDialogCheckBeacon check = shown(CustomPopUpDialogCheckBeacon.class);
        ((EditText) check.findViewById(R.id.check_beacon_tempo_serial)).setText("342606A1B2C3");
        ((EditText) check.findViewById(R.id.check_beacon_serial)).setText("100233");
        ((EditText) check.findViewById(R.id.check_beacon_type)).setText("0");
        // Serial 100233 of type 0 is known, so the reply carries its own description.
        check.findViewById(R.id.do_check_beacon).performClick();
        waitForText(check.m_textOutput, "Discription: Room 102 bed");
        ((EditText) check.findViewById(R.id.check_beacon_serial)).setText("999999");
        // For an unknown serial such as 999999, the reply offers a close match instead and is
        // shown in red.
        check.findViewById(R.id.do_check_beacon).performClick();
        waitForText(check.m_textOutput, "Discription (Close Match 1): ");
        assertEquals(Color.RED, check.m_textOutput.getCurrentTextColor());
        check.findViewById(R.id.exit_check_beacon).performClick();
    }

    @Test
    public void idleConsoleRunsCommandsAndCloseEndsTheLink() throws Exception {
        FieldToolActivity tool = fieldTool();
        tool.findViewById(R.id.field_tool_idle_mode).performClick();
        FieldTool_IdleModeActivity console = shown(FieldTool_IdleModeActivity.class);
        Spinner commands = console.findViewById(R.id.idle_mode_drop_down);
        // opening the console lists the saved networks
        waitForText(console.m_textOutput, "\"response\":\"list_wifi\"");

        // The spinner positions follow the command list: 1, 2, 5 and 6 here.
        commands.setSelection(1); // identify_tempo
        console.findViewById(R.id.idle_mode_exec_cmd).performClick();
        // Identify opens its own input popup, but its result appears in the console's output view.
        CustomPopUpIdentifyTempo identify = shown(CustomPopUpIdentifyTempo.class);
        ((EditText) identify.findViewById(R.id.get_identify_dser)).setText("342606A1B2C3");
        identify.findViewById(R.id.do_identify).performClick();
        waitForText(console.m_textOutput, "Tempo found! My Serial: 342606A1B2C3");

        commands.setSelection(2); // reset_tempo
        console.findViewById(R.id.idle_mode_exec_cmd).performClick();
        waitForText(console.m_textOutput, "\"response\":\"reset_tempo\",\"result\":\"success\"");

        commands.setSelection(5); // add_wifi
        console.findViewById(R.id.idle_mode_exec_cmd).performClick();
        CustomPopUpDialogActivity add = shown(CustomPopUpDialogActivity.class);
        ((EditText) add.findViewById(R.id.get_wifi_nickname)).setText("Guests");
        ((EditText) add.findViewById(R.id.get_wifi_ssid)).setText("Clinic-Guest");
        add.findViewById(R.id.do_add_wifi).performClick();
        waitForText(console.m_textOutput, "\"response\":\"add_wifi\",\"result\":\"success\"");

        commands.setSelection(6); // delete_wifi
        console.findViewById(R.id.idle_mode_exec_cmd).performClick();
        CustomPopUpDeleteWifiDialogBox delete = shown(CustomPopUpDeleteWifiDialogBox.class);
        ((EditText) delete.findViewById(R.id.get_wifi_order)).setText("99");
        // An order with no saved network gives an error line naming that order rather than a
        // success reply.
        delete.findViewById(R.id.do_delete_wifi).performClick();
        waitForText(console.m_textOutput, "No Wi-Fi network at order 99");

        console.findViewById(R.id.exit_idle_mode).performClick();
        // Exiting the console hides it at once, unlike the Wi-Fi network popup.
        assertFalse(console.isShowing());
        // The link stays up after the console closes, and the tool itself can still send commands
        // and print the replies in its own output view.
        tool.executeCommand("reset_tempo");
        waitForText(tool.m_textOutput, "\"response\":\"reset_tempo\",\"result\":\"success\"");

        tool.findViewById(R.id.field_tool_close).performClick();
        // Close drops the link before the activity finishes, and waitForBleShutdown lets the
        // Bluetooth work end before the next test.
        waitFor(() -> !tool.m_BleConnected);
        assertTrue(tool.isFinishing());
        waitForBleShutdown();
    }

    @Test
    public void modeButtonsWithoutTheLinkSayTempoIsNotConnected() throws Exception {
        FieldToolActivity tool = fieldTool();
        tool.findViewById(R.id.field_tool_wifi_network_mode).performClick();
        FieldTool_WifiNetWorkMode networks = shown(FieldTool_WifiNetWorkMode.class);
        tool.m_bleWrapper.BleDisconnect(); // the link drops
        TextView status = tool.findViewById(R.id.filed_tool_tempo_status);
        waitFor(() -> status.getText().toString().equals("Ble Disconnected"));

        // without the link, the Wi-Fi network popup's close poll and a mode's wait for its reply end
        tool.m_bleWrapper.isSetModeRespRcvd = false; // as a mode button leaves it before the reply
        // Both threads are built from the inner classes and run directly instead of through
        // buttons. Each join waits at most 3 s, and the assertion requires both to have ended
        // without the link.
        Thread close = new Thread(networks.new CloseWifiNetworkModeThread());
        Thread monitor = new Thread(tool.new SetMode_MonitorThread(tool, FieldToolActivity.Idle_Mode));
        close.start();
        monitor.start();
        close.join(3000);
        monitor.join(3000);
        assertFalse(close.isAlive() || monitor.isAlive());
        waitFor(() -> !networks.isShowing());

        // With the link down, a mode button opens no popup and writes a red warning to the tool's
        // own output view.
        tool.findViewById(R.id.field_tool_raw_beacon_mode).performClick();
        assertTrue(tool.m_textOutput.getText().toString().startsWith("TEMPO is not connected yet...!"));
        assertEquals(Color.RED, tool.m_textOutput.getCurrentTextColor());
    }
}
