package com.torratec.wifitool.bluetooth;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDevice.ReadWriteListener.ReadWriteEvent;
import com.idevicesinc.sweetblue.BleDevice.ReadWriteListener.Status;
import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleManager.DiscoveryListener;
import com.idevicesinc.sweetblue.BleManager.DiscoveryListener.DiscoveryEvent;
import com.idevicesinc.sweetblue.BleManager.DiscoveryListener.LifeCycle;
import com.torratec.wifitool.AppTestBase;
import com.torratec.wifitool.R;
import com.torratec.wifitool.userinterface.FieldToolActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the field tool: putting the Tempo's notification chunks back together, and what
 * the screens make of its replies. Replies are handed to a TempoReadWriteListener as the radio
 * would, on the screen of a field tool connected to the stand-in Tempo.
 */
public class BleRulesTest extends AppTestBase {

    private static FieldToolActivity fieldTool(String screen) throws Exception {
        Intent intent = new Intent(mainMenu(), FieldToolActivity.class);
        if (screen != null) {
            intent.putExtra("screen", screen);
        }
        FieldToolActivity tool = Robolectric.buildActivity(FieldToolActivity.class, intent).setup().visible().get();
        // shown on the UI thread once the link is up, with the page for a connected Tempo
        TextView status = tool.findViewById(R.id.filed_tool_tempo_status);
        waitFor(() -> status.getText().toString().equals("Ble Connected"));
        return tool;
    }

    /**
     * The notifications carrying this text and its 0 terminator: payloads of at most size bytes,
     * each after a 3-byte header whose byte 0 is the chunk's length; padding zero bytes follow.
     */
    private static List<byte[]> chunks(String text, int size, int padding) {
        // Example: the 48-byte set_tempo_time reply plus terminator is 49 bytes; size 20 gives
        // chunks of 20, 20 and 9, size 16 gives 16, 16, 16 and a last chunk holding only the
        // terminator.
        byte[] bytes = (text + "\0").getBytes(StandardCharsets.UTF_8);
        List<byte[]> chunks = new ArrayList<>();
        for (int start = 0; start < bytes.length; start += size) {
            int length = Math.min(size, bytes.length - start);
            byte[] chunk = new byte[3 + length + padding];
            // The length byte counts the 3-byte header, so a full 20-byte chunk starts with 23;
            // sizes above 124 make it wrap past 127.
            chunk[0] = (byte) (3 + length);
            System.arraycopy(bytes, start, chunk, 3, length);
            chunks.add(chunk);
        }
        return chunks;
    }

    /** A listener of its own, so that its chunks do not mix with the stand-in Tempo's. */
    private static TempoReadWriteListener listener(FieldToolActivity tool) {
        return new TempoReadWriteListener(new BleWrapper(tool, null, null, tool));
    }

    private static void notify(TempoReadWriteListener listener, byte[] chunk) throws Exception {
        // the stand-in radio's event; its constructor is not public
        Constructor<ReadWriteEvent> event =
                ReadWriteEvent.class.getDeclaredConstructor(Status.class, boolean.class, byte[].class);
        event.setAccessible(true);
        listener.onEvent(event.newInstance(Status.SUCCESS, true, chunk));
    }

    private static void send(TempoReadWriteListener listener, String reply) throws Exception {
        // Twenty bytes of payload per chunk and no padding.
        for (byte[] chunk : chunks(reply, 20, 0)) {
            notify(listener, chunk);
        }
    }

    /** A device of this advertised name, as the radio reports it to the manager's discovery listener. */
    private static void discover(BleManager manager, String name, LifeCycle lifeCycle) throws Exception {
        Constructor<BleDevice> device = BleDevice.class.getDeclaredConstructor(BleManager.class, String.class);
        Constructor<DiscoveryEvent> event = DiscoveryEvent.class.getDeclaredConstructor(BleDevice.class, LifeCycle.class);
        // Found by name at run time, so renaming the field breaks this test only when it runs.
        Field listener = BleManager.class.getDeclaredField("m_discoveryListener");
        device.setAccessible(true);
        event.setAccessible(true);
        listener.setAccessible(true);
        ((DiscoveryListener) listener.get(manager)).onEvent(event.newInstance(device.newInstance(manager, name), lifeCycle));
    }

    private static String text(FieldToolActivity tool, int id) {
        return ((TextView) tool.findViewById(id)).getText().toString();
    }

    private static String beacons(String... beacons) {
        return "{\"response\":\"raw_beacons\",\"timestamp\":1700000000,\"tempo_dser\":\"342606A1B2C3\",\"beacon\":["
                + String.join(",", beacons) + "]}";
    }

    private static String beacon(int serial, int rtype, int battLevel, int intensity, int frequency) {
        return "{\"serial\":" + serial + ",\"rtype\":" + rtype + ",\"battLevel\":" + battLevel + ",\"frequency\":" + frequency
                + ",\"timeSeen\":1700000000,\"intensity\":" + intensity + ",\"isV2beacon\":false}";
    }

    @Test
    public void chunksMakeOneMessageEndingAtTheChunkWhoseLastByteIsZero() throws Exception {
        FieldToolActivity tool = fieldTool(null);
        BleWrapper wrapper = new BleWrapper(tool, null, null, tool);
        TempoReadWriteListener listener = new TempoReadWriteListener(wrapper);
        String time = "{\"response\":\"set_tempo_time\",\"result\":\"success\"}";
        String reset = "{\"response\":\"reset_tempo\",\"result\":\"success\"}";
        // Cleared so what follows shows only text this listener writes.
        tool.m_textOutput.setText("");

        // zero header bytes and zero bytes after a chunk's length do not end a message; nor do
        // chunks too short or shorter than their length byte, which are dropped
        List<byte[]> parts = chunks(time, 20, 5);
        notify(listener, parts.get(0));
        // Claims 23 bytes but carries 2; dropped, and its zero does not end the message.
        notify(listener, new byte[]{23, 0});
        notify(listener, parts.get(1));
        // Claims 23 bytes but carries 4; dropped too.
        notify(listener, new byte[]{23, 0, 0, 'x'});
        // Two of three chunks in, nothing is shown yet.
        assertEquals("", tool.m_textOutput.getText().toString());
        notify(listener, parts.get(2));
        assertEquals(time, tool.m_textOutput.getText().toString());
        // A set_tempo_time reply does not fill the hot-spot information.
        assertEquals("", wrapper.mparsedSingleHotSpotInfo.HotSpotInfoJson_Str);

        // the terminator alone in the last chunk
        tool.m_textOutput.setText("");
        for (byte[] chunk : chunks(time, 16, 0)) {
            notify(listener, chunk);
        }
        assertEquals(time, tool.m_textOutput.getText().toString());

        // text that is not a reply is not shown, and does not stick to the next message
        send(listener, "Tempo ready");
        assertEquals(time, tool.m_textOutput.getText().toString());
        send(listener, reset);
        assertEquals(reset, tool.m_textOutput.getText().toString());

        // A successful set_mode sets both flags.
        send(listener, "{\"response\":\"set_mode\",\"mode\":\"idle\",\"result\":\"success\"}");
        assertTrue(wrapper.isSetModeRespRcvd && wrapper.isSetModeSuccess);
        // An error reply still counts as received but clears the success flag left by the previous
        // reply.
        send(listener, "{\"response\":\"set_mode\",\"mode\":\"nap\",\"result\":\"error\"}");
        assertTrue(wrapper.isSetModeRespRcvd);
        assertFalse(wrapper.isSetModeSuccess);
    }

    @Test
    public void scanSkipsNamelessDevicesAndConnectsToARediscoveredTempo() throws Exception {
        BleWrapper wrapper = new BleWrapper(RuntimeEnvironment.getApplication(), null, null, null);
        wrapper.findTempoAndConnect();
        // Discoveries are handed to this manager's listener as the radio would.
        BleManager manager = BleManager.get(null, null);
        // a neighbour advertising no name, then the Tempo seen again by a manager that knew it
        discover(manager, null, LifeCycle.DISCOVERED);
        // REDISCOVERED must connect as DISCOVERED does, and the nameless device before it must not
        // stop the scan.
        discover(manager, "TorraTec_TEMPO", LifeCycle.REDISCOVERED);
        waitFor(() -> wrapper.BleConnected);
        // Ends the link so it does not carry over into other tests.
        wrapper.BleDisconnect();
    }

    @Test
    public void savedListSkipsEmptySlotsAndDeletesByTheEntrysOrder() throws Exception {
        FieldToolActivity tool = fieldTool("DELETE_SSID_FROM_TEMPO");
        ListView saved = tool.findViewById(R.id.listView_wifi);
        waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getCount() > 0);
        TempoReadWriteListener listener = listener(tool);

        send(listener, "{\"response\":\"list_wifi\",\"result\":\"success\","
                + "\"wifi\":[{\"order\":0,\"nickname\":\"\",\"ssid\":\"\",\"connected\":false},"
                + "{\"order\":7,\"nickname\":\"Gone\",\"ssid\":\"Gone-Net\",\"connected\":false}]}");
        // The empty slot (order 0, no SSID) is not listed, leaving one entry.
        assertEquals(1, saved.getAdapter().getCount());
        saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
        assertEquals("Gone-Net", text(tool, R.id.et_ssid));
        // Delete sends the entry's order, 7, not its list position, 0.
        tool.findViewById(R.id.btn_delete).performClick();
        // the stand-in Tempo has no order 7, and says so
        waitFor(() -> ShadowToast.showedToast("No Wi-Fi network at order 7"));

        send(listener, "{\"response\":\"list_wifi\",\"result\":\"success\","
                + "\"wifi\":[{\"order\":0,\"nickname\":\"\",\"ssid\":\" \",\"connected\":false}]}");
        // A space-only SSID counts as empty, so a list of only such slots reports none added.
        assertTrue(ShadowToast.showedToast("No wifi added"));
    }

    @Test
    public void beaconReadingsFallBackToTheLastOnesReported() throws Exception {
        FieldToolActivity tool = fieldTool("VIEW_BEACON_INFO");
        // the stand-in's nearest beacon (a bedroom) and the gateway's description of it
        waitFor(() -> !text(tool, R.id.tv_room_description).isEmpty());
        TempoReadWriteListener listener = listener(tool);

        send(listener, beacons(beacon(555001, 2, 70, 30, 10)));
        assertEquals("555001", text(tool, R.id.tv_serial_no));
        // Room type 2 is shown as KITCHEN, and intensity 30 as LOW light.
        assertEquals("KITCHEN", text(tool, R.id.tv_room_type));
        assertEquals("", text(tool, R.id.tv_room_description)); // another room type
        assertEquals("70", text(tool, R.id.tv_battery_level));
        assertEquals("30", text(tool, R.id.tv_ir_intensity));
        assertEquals("LOW", text(tool, R.id.tv_light_level));
        // With one beacon the list of other beacons stays hidden.
        assertEquals(View.GONE, tool.findViewById(R.id.ll_other_visible_beacons).getVisibility());

        // -1: not reported this time, so the last reported value for that beacon is shown
        send(listener, beacons(beacon(555001, 2, -1, -1, 10), beacon(555002, 2, -1, -1, 5)));
        assertEquals("70", text(tool, R.id.tv_battery_level));
        assertEquals("30", text(tool, R.id.tv_ir_intensity));
        assertEquals("Serial Number: 555002", text(tool, R.id.tv_other_beacon_1));

        // a beacon never reporting them shows nothing
        send(listener, beacons(beacon(555002, 2, -1, -1, 5)));
        // 555002 never reported battery or intensity, so it has nothing to fall back to.
        assertEquals("", text(tool, R.id.tv_battery_level));
        assertEquals("", text(tool, R.id.tv_ir_intensity));
        assertEquals("", text(tool, R.id.tv_light_level));

        send(listener, beacons());
        // An empty list shows the not-detected message and clears the readings.
        assertEquals(tool.getString(R.string.info_beacon_not_detected), text(tool, R.id.tv_beacon_detection));
        assertEquals("", text(tool, R.id.tv_serial_no));
        tool.findViewById(R.id.btn_tempo_disconnect).performClick(); // ends the Tempo's beacon stream
        waitFor(() -> !tool.m_BleConnected);
    }

    @Test
    public void connectScreenShowsWifiStateAndErrors() throws Exception {
        FieldToolActivity tool = fieldTool("CONNECT_TEMPO_TO_WIFI");
        ListView networks = tool.findViewById(R.id.listView_wifi);
        waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getCount() > 0);
        TempoReadWriteListener listener = listener(tool);

        // a wrong password: the stand-in Tempo refuses the network
        networks.performItemClick(networks.getAdapter().getView(2, null, networks), 2, 2);
        assertEquals("Lab-Net", text(tool, R.id.wifiSSIDTxt));
        ((EditText) tool.findViewById(R.id.et_password)).setText("not-the-password");
        tool.findViewById(R.id.btn_connect_wifi).performClick();
        waitFor(() -> ShadowToast.showedToast("Connection error occurred. Please check wifi name and password is correct"));
        // The password field is cleared after the refusal.
        assertEquals("", text(tool, R.id.et_password));

        send(listener, "{\"response\":\"wifi_attached\",\"result\":\"success\",\"timestamp\":1700000000,\"ssid\":\"Lab-Net\","
                + "\"nickname\":\"Lab-Net\",\"connected\":true,\"cloud\":false,\"rssi\":-77,\"bandwidth\":24.0}");
        // connected true shows Yes; cloud false shows No for the Internet.
        assertEquals("Yes", text(tool, R.id.tv_tempoconnected_to_wifi_value));
        assertEquals("No", text(tool, R.id.tv_tempoconnected_to_internet));
        send(listener, "{\"response\":\"wifi_attached\",\"result\":\"success\",\"ssid\":\"Lab-Net\"}");
        // Without a connected field the state is Unknown.
        assertEquals("Unknown", text(tool, R.id.tv_tempoconnected_to_wifi_value));

        send(listener, "{\"response\":\"wifi_networks\",\"timestamp\":1700000000,\"networks\":[]}");
        // An empty network list gives a toast.
        assertTrue(ShadowToast.showedToast("No wifi network available"));

        // an unknown command: an error dialog whose Close ends the link and the screen
        send(listener, "{\"response\":\"console\",\"result\":\"error\",\"message\":\"Unknown command\"}");
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Unknown command\n\nPlease click Close and Re-Connect",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button, here Close.
        error.findViewById(android.R.id.button1).performClick();
        // Close must both finish the screen and drop the link.
        waitFor(() -> tool.isFinishing() && !tool.m_BleConnected);
    }
}
