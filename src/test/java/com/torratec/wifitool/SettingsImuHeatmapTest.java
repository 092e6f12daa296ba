/*
 * Opens each screen with openFromMainMenu using its label in the main menu's list. Default
 * Settings must leave MainSettings unchanged on Cancel and store every field on Save. The IMU
 * stream must log packets while connected and stop when closed or left. The heat map must show and
 * upload scans until Stop. One test runs WiFiHeatmapServerConnThread against a local ServerSocket
 * instead. Result codes are read from the Robolectric shadow, and background work is awaited with
 * waitFor.
 */
package com.torratec.wifitool;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torratec.wifitool.userinterface.DefaultSettingsActivity;
import com.torratec.wifitool.userinterface.MainSettings;
import com.torratec.wifitool.userinterface.StreamIMUActivity;
import com.torratec.wifitool.userinterface.WiFiHeatmapActivity;
import com.torratec.wifitool.userinterface.WiFiHeatmapServerConnThread;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Default Settings, Stream IMU and Wi-Fi heat map, each opened from the main menu's
 * list and run against the stand-in gateway (and, for the heat map, the BLE Tempo stand-in).
 */
public class SettingsImuHeatmapTest extends AppTestBase {

    @Test
    public void defaultSettingsCancelLeavesAndSaveStores() throws Exception {
        DefaultSettingsActivity settings = openFromMainMenu("Default Settings", DefaultSettingsActivity.class);
        EditText ip = settings.findViewById(R.id.settings_target_gateway_ip);
        assertEquals("127.0.0.1", ip.getText().toString());
        ip.setText("localhost");
        settings.findViewById(R.id.settings_cancel_button).performClick();
        assertTrue(settings.isFinishing());
        // Cancel finishes with result code 0 and drops the edit, so MainSettings keeps 127.0.0.1.
        assertEquals(0, shadowOf(settings).getResultCode());
        assertEquals("127.0.0.1", MainSettings.getGatewayIP());

        // A fresh Default Settings screen, since the first one has finished.
        settings = openFromMainMenu("Default Settings", DefaultSettingsActivity.class);
        ((EditText) settings.findViewById(R.id.settings_target_gateway_ip)).setText("localhost");
        ((EditText) settings.findViewById(R.id.settings_target_gateway_port)).setText("9191");
        ((EditText) settings.findViewById(R.id.settings_target_tempo_id)).setText("7001");
        ((EditText) settings.findViewById(R.id.settings_target_user_id)).setText("1002");
        ((EditText) settings.findViewById(R.id.settings_client_user_id)).setText("1001");
        ((EditText) settings.findViewById(R.id.settings_client_auth_key)).setText("key-of-1001");
        CheckBox mic = settings.findViewById(R.id.settings_client_enable_mic);
        // The microphone box starts unchecked, and performClick toggles it on.
        assertFalse(mic.isChecked());
        mic.performClick();
        settings.findViewById(R.id.settings_save_button).performClick();

        assertTrue(settings.isFinishing());
        // Save finishes with result code 1. The texts typed above come back from MainSettings as
        // ints where the getter returns a number, such as 9191.
        assertEquals(1, shadowOf(settings).getResultCode());
        assertEquals("localhost", MainSettings.getGatewayIP());
        assertEquals(9191, MainSettings.getGatewayPort());
        assertEquals(7001, MainSettings.getTargetTempoID());
        assertEquals(1002, MainSettings.getTargetUserID());
        assertEquals(1001, MainSettings.getClientUserID());
        assertEquals("key-of-1001", MainSettings.getClientAuthKey());
        assertTrue(MainSettings.getEnableClientMic());
    }

    @Test
    public void streamImuLogsPacketsUntilClose() throws Exception {
        StreamIMUActivity imu = openFromMainMenu("Start IMU Stream", StreamIMUActivity.class);
        TextView status = imu.findViewById(R.id.stream_imu_status);
        TextView output = imu.findViewById(R.id.stream_imu_output);
        // Before the call button is pressed, the status shows that nothing is connected.
        assertEquals("(Not Connected)", status.getText().toString());

        ((EditText) imu.findViewById(R.id.stream_imu_tempo_id)).setText("7001");
        // A quick double tap must still leave one connection only.
        imu.findViewById(R.id.stream_imu_call_button).performClick();
        imu.findViewById(R.id.stream_imu_call_button).performClick();
        // The stand-in sends 5 samples every 100 ms; a sequence read in the wrong byte order
        // would have more than 3 digits.
        waitFor(() -> output.getText().toString().matches("(?s).*IMU data: packet count = 5 sequence # [1-9]\\d{0,2}\n.*"));
        assertEquals("(Connected - Streaming)", status.getText().toString());

        imu.findViewById(R.id.stream_imu_close_button).performClick();
        assertTrue(imu.isFinishing());
        // Close finishes the screen with result code 1, the same code Save uses in Default
        // Settings.
        assertEquals(1, shadowOf(imu).getResultCode());
        // The connection ends on another thread, so the status change is awaited.
        waitFor(() -> !status.getText().toString().startsWith("(Connected"));
        String closed = output.getText().toString();
        // Output is sampled after the status changes, then again after 500 ms, several of the 100
        // ms sending intervals. Equal text means no packet was logged after close.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(closed, output.getText().toString());
    }

    @Test
    public void streamImuClosesWhenTheScreenIsLeftByBack() throws Exception {
        // mainMenu() is called first, as for the other screens, and its result is not used here.
        mainMenu();
        // The controller is kept so the test can drive pause, stop and destroy itself after back.
        ActivityController<StreamIMUActivity> controller = Robolectric.buildActivity(StreamIMUActivity.class).setup();
        StreamIMUActivity imu = controller.get();
        TextView status = imu.findViewById(R.id.stream_imu_status);
        imu.findViewById(R.id.stream_imu_call_button).performClick();
        waitFor(() -> status.getText().toString().equals("(Connected - Streaming)"));

        imu.onBackPressed();
        assertTrue(imu.isFinishing());
        // Robolectric does not run the later lifecycle on its own after finish, so these calls
        // trigger the teardown that must close the stream.
        controller.pause().stop().destroy();
        waitFor(() -> !status.getText().toString().startsWith("(Connected"));
    }

    @Test
    public void heatmapMeasurementSetWhileOneIsSentIsSentNext() throws Exception {
        // Port 0 takes any free port, with a backlog of 5, bound to loopback only.
        try (ServerSocket gateway = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Each accept gives up after 5 s, so a sender that never connects fails the test
            // instead of hanging it.
            gateway.setSoTimeout(5000);
            WiFiHeatmapServerConnThread sender = new WiFiHeatmapServerConnThread("127.0.0.1", gateway.getLocalPort(), null);
            // Set before the first accept. The sender connects and sends this measurement as its
            // first message.
            sender.setLatestMeasurement("{\"scan\":1}");
            try (Socket first = gateway.accept()) {
                // The second measurement is set after the first body is read but before the
                // acknowledgement, so it arrives while one is in flight.
                assertEquals("{\"scan\":1}", readJsonAndReply(first, () -> sender.setLatestMeasurement("{\"scan\":2}")));
            }
            // Each message comes on its own connection, and the second one must carry the
            // measurement set in the meantime.
            try (Socket second = gateway.accept()) {
                assertEquals("{\"scan\":2}", readJsonAndReply(second, () -> {}));
            }
            // The sender thread is shut down before try-with-resources closes the server socket.
            sender.shutdown();
        }
    }

    /** Reads one JSON message (type 20), runs the action, then acknowledges it (type 1). */
    private static String readJsonAndReply(Socket socket, Runnable beforeReply) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // The first two bytes are a big-endian total length that counts the 8-byte header. For
        // example, {"scan":1} is 10 bytes, so the size is 18 and the body read is 18 - 8 = 10
        // bytes.
        int size = in.readShort();
        byte[] header = new byte[6];
        in.readFully(header);
        // The first of the six remaining header bytes is the message type.
        assertEquals(20, header[0]);
        byte[] body = new byte[size - 8];
        in.readFully(body);
        beforeReply.run();
        // The acknowledgement is a header only: a big-endian size of 8, type 1, then zero bytes.
        socket.getOutputStream().write(new byte[] {0, 8, 1, 0, 0, 0, 0, 0});
        return new String(body, Charset.forName("UTF-8"));
    }

    @Test
    public void heatmapShowsAndUploadsEachScanUntilStop() throws Exception {
        // The server is kept so its recorded heat-map uploads can be counted and searched.
        StandInServer server = server();
        WiFiHeatmapActivity heatmap = openFromMainMenu("WiFi Heat Map Tool", WiFiHeatmapActivity.class);
        TextView tempo = heatmap.findViewById(R.id.bluetooth_tempo_status);
        TextView output = heatmap.findViewById(R.id.bluetooth_output);
        EditText ssid = heatmap.findViewById(R.id.bluetooth_intended_ssid);
        // Scanning needs the BLE link, so the test waits for the connected status first.
        waitFor(() -> tempo.getText().toString().equals("Ble Connected"));

        // One network by name: its scan line is shown and sent.
        int before = server.getHeatmapUploads().size();
        ssid.setText("Clinic-Guest");
        heatmap.findViewById(R.id.bluetooth_connect_button).performClick();
        // equals, not contains: the output is replaced by this single scan line.
        waitFor(() -> output.getText().toString().equals("SSID: Clinic-Guest RSSI: -63 CH: 11\n"));
        waitFor(() -> uploadedSince(server, before, "{\"request\":\"rssi_map\",\"reason\":\"ble\",\"Networks\":"
                + "[{\"ssid\":\"Clinic-Guest\",\"rssi\":-63,\"ch_num\":11}]}"));

        // "*": every network of the scan.
        int beforeAll = server.getHeatmapUploads().size();
        ssid.setText("*");
        heatmap.findViewById(R.id.bluetooth_connect_button).performClick();
        waitFor(() -> output.getText().toString().equals("SSID: Clinic-Staff RSSI: -48 CH: 6\n"
                + "SSID: Clinic-Guest RSSI: -63 CH: 11\nSSID: Lab-Net RSSI: -77 CH: 1\n"));
        waitFor(() -> uploadedSince(server, beforeAll, "{\"request\":\"rssi_map\",\"reason\":\"ble\",\"Networks\":"
                + "[{\"ssid\":\"Clinic-Staff\",\"rssi\":-48,\"ch_num\":6},{\"ssid\":\"Clinic-Guest\",\"rssi\":-63,\"ch_num\":11},"
                + "{\"ssid\":\"Lab-Net\",\"rssi\":-77,\"ch_num\":1}]}"));

        // Stop: the Tempo scans every 2 s while the mode runs; after Stop no scan comes.
        heatmap.findViewById(R.id.bluetooth_wifi_scan_stop_button).performClick();
        // The upload count at Stop. The 2.5 s sleep is longer than the 2 s scan period, so a scan
        // still running would add an upload.
        int afterStop = server.getHeatmapUploads().size();
        Thread.sleep(2500);
        waitFor(() -> true);
        // After Stop, the output shows only the idle set_mode command sent to the Tempo.
        assertEquals("Running Command: {\"command\":\"set_mode\",\"mode\":\"idle\"}", output.getText().toString());
        assertEquals(afterStop, server.getHeatmapUploads().size());

        heatmap.findViewById(R.id.bluetooth_close_button).performClick();
        waitFor(heatmap::isFinishing);
        // waitForBleShutdown runs after the screen finishes, and the close button's result code 1
        // is checked after it.
        waitForBleShutdown();
        assertEquals(1, shadowOf(heatmap).getResultCode());
    }

    /**
     * Matches the exact JSON string among uploads from index from to the end. If from is larger
     * than the current size, subList throws IndexOutOfBoundsException.
     */
    private static boolean uploadedSince(StandInServer server, int from, String json) {
        List<String> uploads = server.getHeatmapUploads();
        return uploads.subList(from, uploads.size()).contains(json);
    }
}
