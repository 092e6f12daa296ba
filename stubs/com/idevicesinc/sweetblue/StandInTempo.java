// Stand-in for the Tempo device, because neither the device nor SweetBlue (which reaches it) can be
// had here; BleDevice carries its messages. It answers the commands the app writes from its own state
// (serial, mode, clock, saved Wi-Fi networks with their orders) and from a data file naming the Wi-Fi
// networks and beacons it sees: the file the system property "tempo.data" names, by default
// stubs/tempo.json under the working directory. The networks and beacons are read again for every
// message, so editing the file changes what the app shows; the serial and the saved Wi-Fi list are
// taken from it once, when the Tempo is first used.
//
// Data file:
// {"serial": "342606A1B2C3",
//  "saved_wifi": [{"order": 0, "nickname": "Staff", "ssid": "Clinic-Staff"}],
//  "networks": [{"ssid": "Clinic-Staff", "rssi": -48, "ch_num": 6, "is_open": false,
//                "password": "staff1234", "cloud": true, "bandwidth": 72.2}],
//  "beacons": [{"serial": 100231, "rtype": 0, "battLevel": 85, "frequency": 2, "intensity": 40,
//               "isV2beacon": false}]}
// A network without "password" takes any non-empty password; "is_open", "cloud" and "bandwidth"
// default to false, true and 0. A beacon's "battLevel" and "intensity" default to -1 (not reported),
// "frequency" to 10, "isV2beacon" to false. Beacons are listed nearest first.
//
// Every method runs on the stand-in radio thread (BleManager.schedule), one at a time.
package com.idevicesinc.sweetblue;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInTempo {

    private static final String TAG = "TempoStandIn";

    private static final List<String> MODES = Arrays.asList("idle", "last_beacon", "raw_beacons", "wifi_networks", "wifi_attached", "wifi_heatmap");

    // Modes whose data repeats; the others send one message.
    private static final List<String> STREAM_MODES = Arrays.asList("last_beacon", "raw_beacons", "wifi_heatmap");

    // A mode's first data comes this long after the set_mode reply, then every DATA_PERIOD_MS,
    // at most MAX_DATA_MESSAGES times.
    private static final long FIRST_DATA_DELAY_MS = 1000;
    private static final long DATA_PERIOD_MS = 2000;
    private static final int MAX_DATA_MESSAGES = 30;

    private static StandInTempo s_tempo;

    private final String m_serial;
    private final List<SavedWifi> m_savedWifi = new ArrayList<>();
    private String m_attachedSsid = null;
    private String m_mode = "idle";
    // counts mode changes, so data of an earlier mode stops
    private int m_modeRun = 0;
    private long m_clockOffset = 0;
    private BleDevice m_link = null;

    static StandInTempo get() {
        if (s_tempo == null) {
            s_tempo = new StandInTempo(readDataFile());
        }
        return s_tempo;
    }

    private StandInTempo(JsonObject data) {
        m_serial = text(data, "serial");
        if (data.has("saved_wifi")) {
            for (JsonElement e : data.getAsJsonArray("saved_wifi")) {
                JsonObject o = e.getAsJsonObject();
                m_savedWifi.add(new SavedWifi(o.get("order").getAsInt(), text(o, "nickname"), text(o, "ssid")));
            }
        }
        // At start the Tempo is on the first saved network (lowest order) that it sees.
        SavedWifi first = null;
        for (SavedWifi w : m_savedWifi) {
            if (nearby(w.ssid) != null && (first == null || w.order < first.order)) {
                first = w;
            }
        }
        m_attachedSsid = first == null ? null : first.ssid;
    }

    // A new link: the Tempo starts in idle mode.
    void connect(BleDevice link) {
        m_link = link;
        m_mode = "idle";
        m_modeRun++;
    }

    void disconnect(BleDevice link) {
        if (m_link == link) {
            m_link = null;
            m_mode = "idle";
            m_modeRun++;
        }
    }

    // One command written by the app: JSON with "command".
    void receive(BleDevice from, String text) {
        Log.d(TAG, "Command: " + text);
        JsonObject cmd;
        try {
            cmd = new Gson().fromJson(text, JsonObject.class);
        } catch (JsonParseException | ClassCastException e) {
            cmd = null;
        }
        String command = cmd == null ? "" : text(cmd, "command");
        JsonObject reply;
        switch (command) {
            case "set_mode":
                setMode(from, text(cmd, "mode"));
                return;
            case "add_wifi":
                reply = addWifi(cmd);
                break;
            case "list_wifi":
                reply = listWifi();
                break;
            case "delete_wifi":
                reply = deleteWifi(cmd.has("order") ? cmd.get("order").getAsInt() : -1);
                break;
            case "identify_tempo":
                reply = identify(text(cmd, "serial"));
                break;
            case "set_tempo_time":
                m_clockOffset = cmd.get("utcTime").getAsLong() - System.currentTimeMillis() / 1000;
                reply = result("set_tempo_time", "success");
                break;
            case "reset_tempo":
                m_mode = "idle";
                m_modeRun++;
                reply = result("reset_tempo", "success");
                break;
            case "exit_bluetooth":
                m_mode = "idle";
                m_modeRun++;
                reply = result("exit_bluetooth", "success");
                break;
            default:
                reply = result("console", "error");
                reply.addProperty("message", "Unknown command");
                break;
        }
        from.notifyMessage(reply.toString());
    }

    private void setMode(BleDevice from, String mode) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", "set_mode");
        reply.addProperty("mode", mode);
        if (!MODES.contains(mode)) {
            reply.addProperty("result", "error");
            reply.addProperty("message", "Unknown mode");
            from.notifyMessage(reply.toString());
            return;
        }
        m_mode = mode;
        final int run = ++m_modeRun;
        reply.addProperty("result", "success");
        from.notifyMessage(reply.toString());
        if (!mode.equals("idle")) {
            BleManager.schedule(() -> sendData(from, run, 1), FIRST_DATA_DELAY_MS);
        }
    }

    // Sends the mode's data while the mode set in run is still on.
    private void sendData(BleDevice to, int run, int count) {
        if (run != m_modeRun) {
            return;
        }
        to.notifyMessage(modeData().toString());
        if (STREAM_MODES.contains(m_mode) && count < MAX_DATA_MESSAGES) {
            BleManager.schedule(() -> sendData(to, run, count + 1), DATA_PERIOD_MS);
        }
    }

    private JsonObject modeData() {
        JsonObject data = new JsonObject();
        switch (m_mode) {
            case "wifi_networks": {
                data.addProperty("response", "wifi_networks");
                data.addProperty("timestamp", now());
                JsonArray networks = new JsonArray();
                for (JsonElement e : readDataFile().getAsJsonArray("networks")) {
                    JsonObject n = e.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.addProperty("ssid", text(n, "ssid"));
                    item.addProperty("rssi", n.get("rssi").getAsInt());
                    item.addProperty("connected", text(n, "ssid").equals(m_attachedSsid));
                    item.addProperty("is_open", flag(n, "is_open", false));
                    networks.add(item);
                }
                data.add("networks", networks);
                break;
            }
            case "wifi_heatmap": {
                data.addProperty("response", "wifi_heatmap");
                data.addProperty("timestamp", now());
                JsonArray networks = new JsonArray();
                for (JsonElement e : readDataFile().getAsJsonArray("networks")) {
                    JsonObject n = e.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.addProperty("ssid", text(n, "ssid"));
                    item.addProperty("rssi", n.get("rssi").getAsInt());
                    item.addProperty("ch_num", n.get("ch_num").getAsInt());
                    networks.add(item);
                }
                // "networks" stays the last key: the heat map screen passes on the text after it.
                data.add("networks", networks);
                break;
            }
            case "raw_beacons":
            case "last_beacon": {
                data.addProperty("response", m_mode);
                data.addProperty("timestamp", now());
                data.addProperty("tempo_dser", m_serial);
                JsonArray beacons = new JsonArray();
                for (JsonElement e : readDataFile().getAsJsonArray("beacons")) {
                    JsonObject b = e.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.addProperty("serial", b.get("serial").getAsInt());
                    item.addProperty("rtype", b.get("rtype").getAsInt());
                    item.addProperty("battLevel", number(b, "battLevel", -1).intValue());
                    item.addProperty("frequency", number(b, "frequency", 10).intValue());
                    item.addProperty("timeSeen", now());
                    item.addProperty("intensity", number(b, "intensity", -1).intValue());
                    item.addProperty("isV2beacon", flag(b, "isV2beacon", false));
                    beacons.add(item);
                    // last_beacon reports only the nearest beacon
                    if (m_mode.equals("last_beacon")) {
                        break;
                    }
                }
                data.add("beacon", beacons);
                break;
            }
            case "wifi_attached": {
                JsonObject network = m_attachedSsid == null ? null : nearby(m_attachedSsid);
                if (network == null) {
                    data = result("wifi_attached", "error");
                    data.addProperty("message", "Unable to connect to WiFi");
                    break;
                }
                data = result("wifi_attached", "success");
                data.addProperty("timestamp", now());
                data.addProperty("ssid", m_attachedSsid);
                data.addProperty("nickname", saved(m_attachedSsid).nickname);
                data.addProperty("connected", true);
                data.addProperty("cloud", flag(network, "cloud", true));
                data.addProperty("rssi", network.get("rssi").getAsInt());
                data.addProperty("bandwidth", number(network, "bandwidth", 0).doubleValue());
                break;
            }
        }
        return data;
    }

    // Saves the network (the same SSID replaces its entry) and joins it. With "test" the network must
    // be in sight and take the password first.
    private JsonObject addWifi(JsonObject cmd) {
        String ssid = text(cmd, "ssid");
        String password = text(cmd, "password");
        JsonObject network = nearby(ssid);
        boolean joins = network != null && (flag(network, "is_open", false)
                || (network.has("password") ? text(network, "password").equals(password) : !password.isEmpty()));
        if (flag(cmd, "test", false) && !joins) {
            JsonObject reply = result("add_wifi", "error");
            reply.addProperty("message", "Unable to connect to WiFi");
            return reply;
        }
        SavedWifi entry = saved(ssid);
        if (entry == null) {
            int order = 0;
            for (SavedWifi w : m_savedWifi) {
                order = Math.max(order, w.order + 1);
            }
            entry = new SavedWifi(order, text(cmd, "nickname"), ssid);
            m_savedWifi.add(entry);
        } else {
            entry.nickname = text(cmd, "nickname");
        }
        if (joins) {
            m_attachedSsid = ssid;
        }
        return result("add_wifi", "success");
    }

    private JsonObject listWifi() {
        JsonObject reply = result("list_wifi", "success");
        JsonArray wifi = new JsonArray();
        List<SavedWifi> byOrder = new ArrayList<>(m_savedWifi);
        byOrder.sort((a, b) -> a.order - b.order);
        for (SavedWifi w : byOrder) {
            JsonObject item = new JsonObject();
            item.addProperty("order", w.order);
            item.addProperty("nickname", w.nickname);
            item.addProperty("ssid", w.ssid);
            item.addProperty("connected", w.ssid.equals(m_attachedSsid) && nearby(w.ssid) != null);
            wifi.add(item);
        }
        reply.add("wifi", wifi);
        return reply;
    }

    // Orders stay with their entries; a deleted order is not given to the others.
    private JsonObject deleteWifi(int order) {
        for (SavedWifi w : m_savedWifi) {
            if (w.order == order) {
                m_savedWifi.remove(w);
                if (w.ssid.equals(m_attachedSsid)) {
                    m_attachedSsid = null;
                }
                return result("delete_wifi", "success");
            }
        }
        JsonObject reply = result("delete_wifi", "error");
        reply.addProperty("message", "No Wi-Fi network at order " + order);
        return reply;
    }

    private JsonObject identify(String serial) {
        JsonObject reply;
        if (serial.equals(m_serial)) {
            reply = result("identify_tempo", "success");
            reply.addProperty("message", "Tempo found! My Serial: " + m_serial);
        } else {
            reply = result("identify_tempo", "error");
            reply.addProperty("message", "Tempo is not found! My Serial: " + m_serial + " and you sent: " + serial);
        }
        return reply;
    }

    private static JsonObject result(String response, String result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", response);
        reply.addProperty("result", result);
        return reply;
    }

    // The Tempo's clock in epoch seconds.
    private int now() {
        return (int) (System.currentTimeMillis() / 1000 + m_clockOffset);
    }

    private SavedWifi saved(String ssid) {
        for (SavedWifi w : m_savedWifi) {
            if (w.ssid.equals(ssid)) {
                return w;
            }
        }
        return null;
    }

    // The network of the data file with this SSID, or null when the Tempo does not see it.
    private static JsonObject nearby(String ssid) {
        for (JsonElement e : readDataFile().getAsJsonArray("networks")) {
            if (text(e.getAsJsonObject(), "ssid").equals(ssid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static boolean flag(JsonObject o, String key, boolean absent) {
        return o.has(key) ? o.get(key).getAsBoolean() : absent;
    }

    private static Number number(JsonObject o, String key, Number absent) {
        return o.has(key) ? o.get(key).getAsNumber() : absent;
    }

    // An unreadable file counts as one that names nothing.
    private static JsonObject readDataFile() {
        String path = System.getProperty("tempo.data", "stubs/tempo.json");
        JsonObject data = null;
        try (Reader in = new InputStreamReader(new FileInputStream(path), Charset.forName("UTF-8"))) {
            data = new Gson().fromJson(in, JsonObject.class);
        } catch (Exception e) {
            Log.e(TAG, "Cannot read Tempo data file " + path, e);
        }
        if (data == null) {
            data = new JsonObject();
        }
        if (!data.has("networks")) {
            data.add("networks", new JsonArray());
        }
        if (!data.has("beacons")) {
            data.add("beacons", new JsonArray());
        }
        return data;
    }

    private static class SavedWifi {

        final int order;
        String nickname;
        final String ssid;

        SavedWifi(int order, String nickname, String ssid) {
            this.order = order;
            this.nickname = nickname;
            this.ssid = ssid;
        }
    }
}
