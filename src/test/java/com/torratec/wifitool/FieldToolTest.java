package com.torratec.wifitool;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torratec.wifitool.userinterface.FieldToolActivity;
import com.torratec.wifitool.userinterface.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu's Tempo tiles open the field tool, which finds the stand-in Tempo over
 * the stand-in radio and talks to it, the backend and the gateway stand-ins.
 */
public class FieldToolTest extends AppTestBase {

    /** The field tool the main menu has just started, once the Tempo is connected. */
    private static FieldToolActivity fieldTool(MainActivity main) throws InterruptedException {
        // The tile's intent decides which page the tool shows, so the tool is built from that
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        FieldToolActivity tool = Robolectric.buildActivity(FieldToolActivity.class, intent).setup().visible().get();
        // shown on the UI thread once the link is up, with the page for a connected Tempo
        TextView status = tool.findViewById(R.id.filed_tool_tempo_status);
        waitFor(() -> status.getText().toString().equals("Ble Connected"));
        return tool;
    }

    /** The text of a view of the screen, "" while the view is not there. */
    private static String text(FieldToolActivity tool, int id) {
        // Each tile's page has only its own views. A missing view reads as "", so waits can poll
        // before the page is there.
        TextView view = tool.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Taps the row of a Wi-Fi list that shows the given network name. */
    private static void tapRow(ListView list, String ssid) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds the row for each position to read its name, then clicks that row at that
            // position, as a tap on the list would.
            View row = adapter.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_wifi_name)).getText().toString().equals(ssid)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Failing with the name shows which network was absent from the list.
        throw new AssertionError(ssid + " not listed");
    }

    @Test
    public void connectTempoToWifi() throws Exception {
        MainActivity main = mainMenu();
        main.findViewById(R.id.liner_layout_connect_tempo).performClick();
        FieldToolActivity tool = fieldTool(main);
        ListView networks = tool.findViewById(R.id.listView_wifi);
        // Waits for all three rows, so the tap below finds Lab-Net.
        waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getCount() == 3);

        tapRow(networks, "Lab-Net");
        assertEquals("Lab-Net", text(tool, R.id.wifiSSIDTxt));
        ((EditText) tool.findViewById(R.id.et_password)).setText("lab-pass");
        // The backend's replies are logged to System.out. They are captured only around the
        // connect, and the old stream is put back even when the wait times out.
        PrintStream out = System.out;
        ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
        System.setOut(new PrintStream(serverLog, true));
        try {
            tool.findViewById(R.id.btn_connect_wifi).performClick();
            waitFor(() -> ShadowToast.showedToast("Tempo configured successfully."));
        } finally {
            System.setOut(out);
        }

        assertEquals("Yes", text(tool, R.id.tv_tempoconnected_to_wifi_value));
        // the serial taken from the identify reply is the Tempo's own, known to the backend as 7001
        assertTrue(serverLog.toString(),
                serverLog.toString().contains("POST /v1/tempos -> 200 {\"code\":200,\"tempoID\":\"7001\"}"));
    }

    @Test
    public void viewBeaconInfo() throws Exception {
        MainActivity main = mainMenu();
        main.findViewById(R.id.linear_layout_view_beacon).performClick();
        FieldToolActivity tool = fieldTool(main);
        waitFor(() -> !text(tool, R.id.tv_room_description).isEmpty());

        // the nearest beacon of stubs/tempo.json, and its place in stubs/backend.json
        assertEquals("100231", text(tool, R.id.tv_serial_no));
        assertEquals("BEDROOM", text(tool, R.id.tv_room_type));
        assertEquals("Room 101 bed", text(tool, R.id.tv_room_description));
        assertEquals("85", text(tool, R.id.tv_battery_level));
        assertEquals("40", text(tool, R.id.tv_ir_intensity));
        assertEquals("HIGH", text(tool, R.id.tv_light_level));
        assertEquals("Serial Number: 100233", text(tool, R.id.tv_other_beacon_1));
        // a later packet with two beacons shows one other beacon, not the third of the one before
        assertEquals(View.VISIBLE, tool.findViewById(R.id.tv_other_beacon_2).getVisibility());
        // Feeds the tool a reply as if it had come from the Tempo.
        tool.PrintResInAppMonitor("{\"response\":\"raw_beacons\",\"tempo_dser\":\"342606A1B2C3\",\"beacon\":["
                + "{\"serial\":100231,\"rtype\":0,\"battLevel\":85},{\"serial\":100233,\"rtype\":0,\"battLevel\":62}]}");
        assertEquals(View.GONE, tool.findViewById(R.id.tv_other_beacon_2).getVisibility());

        // Disconnect ends the Tempo's beacon stream, the link and the screen
        tool.findViewById(R.id.btn_tempo_disconnect).performClick();
        // m_BleConnected turns false off the UI thread, hence the wait.
        waitFor(() -> !tool.m_BleConnected);
        assertTrue(tool.isFinishing());
        waitForBleShutdown();
    }

    @Test
    public void deleteWifiSsidFromTempo() throws Exception {
        MainActivity main = mainMenu();
        main.findViewById(R.id.linear_layout_delete_wifi_ssid).performClick();
        FieldToolActivity tool = fieldTool(main);
        ListView saved = tool.findViewById(R.id.listView_wifi);
        waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getCount() > 0);

        // a shorter list arriving after a tap drops the selection, as its row has moved
        tapRow(saved, "Office-2G");
        // This list holds only Office-2G at order 1 and arrives after the tap.
        tool.PrintResInAppMonitor("{\"response\":\"list_wifi\",\"result\":\"success\",\"wifi\":[{\"order\":1,\"ssid\":\"Office-2G\"}]}");
        tool.findViewById(R.id.btn_delete).performClick();
        assertTrue(ShadowToast.showedToast("Please select wifi network SSID to delete"));

        // A fresh tap on the new list sets the selection again.
        tapRow(saved, "Office-2G");
        assertEquals("Office-2G", text(tool, R.id.et_ssid));
        tool.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> ShadowToast.showedToast("Deleted successfully"));

        // the Tempo's own list has lost that network
        tool.executeCommand("list_wifi");
        // The reply arrives after the command returns.
        waitFor(() -> tool.m_textOutput.getText().toString().contains("\"response\":\"list_wifi\""));
        assertFalse(tool.m_textOutput.getText().toString().contains("Office-2G"));
    }
}
