/*
 * Stand-in for the REST backend and the TCP gateway, because neither server is served. It is not
 * part of the app: it runs on a PC (or inside a test) and listens on 127.0.0.1 only. Both servers
 * answer from one in-memory store seeded by stubs/backend.json (or the file named by the system
 * property "standin.data"); nothing is written back to the file.
 *
 * Start: java -cp <classes>:<gson.jar> standin.StandInServer [httpPort] [gatewayPort]
 * (defaults 8080 and 9090, 0 = any free port). Tests: StandInServer.start(httpPort, gatewayPort)
 * and stop().
 */
package standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Legacy REST response codes; the app treats everything but "100" as "Something went wrong".
     */
    private static final String CODE_SUCCESS       = "100";
    private static final String CODE_NOT_FOUND     = "101";
    private static final String CODE_INVALID_TOKEN = "102";
    private static final String CODE_MISSING_FIELD = "103";

    /**
     * Gateway message types (header byte 2).
     */
    private static final byte MESSAGE_POLL          = 0;
    private static final byte MESSAGE_ACK           = 1;
    private static final byte MESSAGE_BUSY          = 2;
    private static final byte MESSAGE_WAITING       = 3;
    private static final byte MESSAGE_CONNECTED     = 4;
    private static final byte MESSAGE_AUTHENTICATE  = 5;
    private static final byte MESSAGE_REQUEST_AUDIO = 6;
    private static final byte MESSAGE_ACCEPT_AUDIO  = 7;
    private static final byte MESSAGE_REQUEST_IMU   = 8;
    private static final byte MESSAGE_REFUSED       = 9;
    private static final byte MESSAGE_AUDIO_DATA    = 10;
    private static final byte MESSAGE_IMU_DATA      = 11;
    private static final byte MESSAGE_DISCONNECT    = 15;
    private static final byte MESSAGE_JSON          = 20;

    private static final int  HEADER_SIZE = 8;
    private static final byte FURTHER_ACTION_INCOMING_CALL = 1;
    private static final byte STREAM_TARGET_TEMPO = 1;
    private static final byte STREAM_TARGET_USER  = 2;

    /**
     * IMU stream: 5 samples of 60 bytes every 100 ms, i.e. 50 samples a second.
     */
    private static final int IMU_SAMPLE_SIZE = 60;
    private static final int IMU_SAMPLES_PER_MESSAGE = 5;
    private static final int IMU_INTERVAL_MS = 100;

    private final Gson m_gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * The store; it is also the lock for every read and change of it.
     */
    private final Data m_data;
    private final List<String> m_heatmapUploads = new ArrayList<>();

    /**
     * Calls to a user that wait for an answer: target account id to the caller. Guarded by
     * m_clients, as are the peers of the clients.
     */
    private final Map<Integer, GatewayClient> m_pendingCalls = new HashMap<>();
    private final List<GatewayClient> m_clients = new ArrayList<>();

    private final HttpServer m_httpServer;
    private final ServerSocket m_gatewaySocket;
    private volatile boolean m_stopped = false;

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int gatewayPort = args.length > 1 ? Integer.parseInt(args[1]) : 9090;

        StandInServer server = start(httpPort, gatewayPort);
        System.out.println("Stand-in REST backend: http://127.0.0.1:" + server.getHttpPort() + "/");
        System.out.println("Stand-in gateway:      127.0.0.1:" + server.getGatewayPort());
    }

    /**
     * Loads the data file and starts both servers; port 0 picks a free port.
     */
    public static StandInServer start(int httpPort, int gatewayPort) throws IOException {
        String path = System.getProperty("standin.data", "stubs/backend.json");
        Data data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(path)), UTF_8)) {
            data = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(reader, Data.class);
        }
        return new StandInServer(data, httpPort, gatewayPort);
    }

    private StandInServer(Data data, int httpPort, int gatewayPort) throws IOException {
        m_data = data;

        m_httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        m_httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleHttp(exchange);
            }
        });
        m_httpServer.start();

        m_gatewaySocket = new ServerSocket(gatewayPort, 50, InetAddress.getLoopbackAddress());
        Thread acceptThread = new Thread("Stand-in gateway") {
            @Override
            public void run() {
                acceptGatewayClients();
            }
        };
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getHttpPort() {
        return m_httpServer.getAddress().getPort();
    }

    public int getGatewayPort() {
        return m_gatewaySocket.getLocalPort();
    }

    /**
     * The heat-map uploads received so far, as the JSON texts the app sent.
     */
    public List<String> getHeatmapUploads() {
        synchronized (m_heatmapUploads) {
            return new ArrayList<>(m_heatmapUploads);
        }
    }

    public void stop() {
        m_stopped = true;
        m_httpServer.stop(0);
        try {
            m_gatewaySocket.close();
        } catch (IOException e) {}
        List<GatewayClient> clients;
        synchronized (m_clients) {
            clients = new ArrayList<>(m_clients);
        }
        for (GatewayClient client : clients) {
            client.close();
        }
    }

    private static void log(String message) {
        System.out.println("[stand-in] " + message);
    }

    //region REST

    /**
     * An HTTP status and a JSON body.
     */
    private static class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        try {
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String body = new String(readAll(exchange.getRequestBody()), UTF_8);
            synchronized (m_data) {
                if (path.startsWith("/v1/")) {
                    reply = handleV1(path.substring(4), query, body);
                } else {
                    reply = handleLegacy(path.substring(1), exchange.getRequestHeaders(), query, parseForm(body));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = v1Error(500, e.toString());
        }

        byte[] bytes = reply.body.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
        log("REST " + exchange.getRequestMethod() + " " + path + " -> " + reply.status + " " + reply.body);
    }

    /**
     * The v1/ paths: apikey and auth in the query, JSON bodies; errors are HTTP errors with a JSON
     * object {"code":status,"status":text}.
     */
    private Reply handleV1(String path, Map<String, String> query, String body) {
        if (path.equals("login")) {
            JsonObject request = parseJsonObject(body);
            String username = text(request, "username");
            String password = text(request, "password");
            User user = null;
            for (User u : m_data.users) {
                if (u.username.equalsIgnoreCase(username == null ? "" : username)) {
                    user = u;
                }
            }
            if (user == null || !user.password.equals(password)) {
                return v1Error(401, "Invalid username or password");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.addProperty("status", "success");
            reply.addProperty("authToken", user.authToken);
            reply.addProperty("email", user.email);
            reply.addProperty("consumerAccountId", user.consumerAccountId);
            reply.addProperty("userId", user.userId);
            reply.addProperty("userName", user.username);
            reply.addProperty("firstName", user.firstName);
            reply.addProperty("lastName", user.lastName);
            return new Reply(200, reply);
        }

        User user = findUserByToken(query.get("auth"));
        if (user == null) {
            return v1Error(401, "Invalid auth token");
        }

        if (path.equals("tempos")) {
            JsonObject request = parseJsonObject(body);
            String serial = text(request, "serialNum");
            if (serial == null || serial.isEmpty()) {
                return v1Error(400, "serialNum is missing");
            }
            Tempo tempo = null;
            int nextId = 1;
            for (Tempo t : m_data.tempos) {
                if (t.serial.equalsIgnoreCase(serial)) {
                    tempo = t;
                }
                nextId = Math.max(nextId, t.tempoId + 1);
            }
            if (tempo == null) {
                tempo = new Tempo();
                tempo.tempoId = nextId;
                tempo.serial = serial;
                tempo.consumerAccountId = query.containsKey("consumerAccountId")
                        ? intValue(query.get("consumerAccountId")) : user.consumerAccountId;
                m_data.tempos.add(tempo);
            }
            if (text(request, "nickname") != null) {
                tempo.nickname = text(request, "nickname");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.addProperty("tempoID", String.valueOf(tempo.tempoId));
            return new Reply(200, reply);
        }

        if (path.startsWith("locations/by-email/")) {
            Location location = null;
            String email = path.substring("locations/by-email/".length());
            for (Location l : m_data.locations) {
                if (l.email.equalsIgnoreCase(email)) {
                    location = l;
                }
            }
            if (location == null) {
                return v1Error(404, "No location for " + email);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.addProperty("status", "success");
            reply.addProperty("locationID", location.locationId);
            reply.addProperty("homePhoneNumber", location.homePhoneNumber);
            reply.addProperty("timezoneId", location.timezoneId);
            reply.addProperty("countryId", location.countryId);
            reply.add("address", m_gson.toJsonTree(location.address));
            if (!location.wifi.isEmpty()) {
                reply.add("locationWifi", locationWifi(location.wifi.get(location.wifi.size() - 1)));
            }
            return new Reply(200, reply);
        }

        if (path.startsWith("locations/") && path.endsWith("/wifi")) {
            int locationId = intValue(path.substring("locations/".length(), path.length() - "/wifi".length()));
            Location location = null;
            int nextId = 1;
            for (Location l : m_data.locations) {
                if (l.locationId == locationId) {
                    location = l;
                }
                for (Wifi w : l.wifi) {
                    nextId = Math.max(nextId, w.id + 1);
                }
            }
            if (location == null) {
                return v1Error(404, "No location " + locationId);
            }
            JsonObject request = parseJsonObject(body);
            String ssid = text(request, "ssid");
            if (ssid == null || ssid.isEmpty()) {
                return v1Error(400, "ssid is missing");
            }
            Wifi wifi = null;
            for (Wifi w : location.wifi) {
                if (w.ssid.equals(ssid)) {
                    wifi = w;
                }
            }
            if (wifi == null) {
                wifi = new Wifi();
                wifi.id = nextId;
                wifi.ssid = ssid;
                location.wifi.add(wifi);
            }
            wifi.nickname = text(request, "nickname");
            wifi.password = text(request, "password");
            wifi.isTested = request.has("isTested") && request.get("isTested").getAsBoolean();
            return new Reply(200, locationWifi(wifi));
        }

        return v1Error(404, "Unknown path v1/" + path);
    }

    private JsonObject locationWifi(Wifi wifi) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("id", wifi.id);
        reply.addProperty("isTested", wifi.isTested);
        return reply;
    }

    private static Reply v1Error(int status, String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", status);
        reply.addProperty("status", text);
        return new Reply(status, reply);
    }

    /**
     * The legacy paths: apikey and authtoken headers, the facility in the facilityid header, form
     * fields; always HTTP 200 with the outcome in "ResponseCode".
     */
    private Reply handleLegacy(String path, Headers headers, Map<String, String> query, Map<String, String> form) {
        if (findUserByToken(headers.getFirst("authtoken")) == null) {
            return legacyReply(CODE_INVALID_TOKEN, "Message", null);
        }
        int facilityId = intValue(headers.getFirst("facilityid"));

        switch (path) {
            case "get_facilities_list": {
                return legacyReply(CODE_SUCCESS, "Message", m_gson.toJsonTree(m_data.facilities));
            }
            case "get_all_beacon_list": {
                List<Description> descriptions = facilityDescriptions(facilityId);
                Collections.sort(descriptions, new Comparator<Description>() {
                    @Override
                    public int compare(Description a, Description b) {
                        return a.roomId != b.roomId ? Integer.compare(a.roomId, b.roomId) : Integer.compare(a.id, b.id);
                    }
                });
                JsonArray rows = new JsonArray();
                for (Description d : descriptions) {
                    Beacon beacon = findBeacon(d.beaconId);
                    RoomType roomType = null;
                    for (RoomType r : m_data.roomTypes) {
                        if (r.roomId == d.roomId) {
                            roomType = r;
                        }
                    }
                    SubRoom subRoom = null;
                    for (SubRoom s : m_data.subRooms) {
                        if (s.subroomId == d.subroomId) {
                            subRoom = s;
                        }
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("id", d.id);
                    row.addProperty("description", d.description);
                    row.addProperty("floor_id", d.floorId);
                    row.addProperty("beacon_id", beacon == null ? 0 : beacon.beaconId);
                    row.addProperty("rloc", beacon == null ? "" : beacon.serial);
                    row.addProperty("room_name", roomType == null ? "" : roomType.roomName);
                    row.addProperty("subroom_name", subRoom == null ? "" : subRoom.subroomName);
                    row.addProperty("room_value", d.roomId);
                    rows.add(row);
                }
                return legacyReply(CODE_SUCCESS, "Message", rows);
            }
            case "get_beacon_description_for_edit": {
                int id = intValue(form.get("id"));
                for (Description d : facilityDescriptions(facilityId)) {
                    if (d.id == id) {
                        JsonArray rows = new JsonArray();
                        rows.add(m_gson.toJsonTree(d));
                        return legacyReply(CODE_SUCCESS, "Message", rows);
                    }
                }
                return legacyReply(CODE_NOT_FOUND, "Message", null);
            }
            case "get_all_beacon_description": {
                return legacyReply(CODE_SUCCESS, "Message", m_gson.toJsonTree(facilityDescriptions(facilityId)));
            }
            case "get_room_type_facility": {
                List<RoomType> roomTypes = new ArrayList<>();
                for (RoomType r : m_data.roomTypes) {
                    if (r.facilityId == facilityId) {
                        roomTypes.add(r);
                    }
                }
                return legacyReply(CODE_SUCCESS, "Message", m_gson.toJsonTree(roomTypes));
            }
            case "get_subroom_type": {
                int roomId = intValue(query.get("v_room_id"));
                List<SubRoom> subRooms = new ArrayList<>();
                for (SubRoom s : m_data.subRooms) {
                    if (s.roomId == roomId) {
                        subRooms.add(s);
                    }
                }
                return legacyReply(CODE_SUCCESS, "Message", m_gson.toJsonTree(subRooms));
            }
            case "get_room_identifier": {
                int floorId = intValue(form.get("floor_id"));
                List<Identifier> identifiers = new ArrayList<>();
                for (Identifier i : m_data.identifiers) {
                    if (i.floorId == floorId) {
                        identifiers.add(i);
                    }
                }
                return legacyReply(CODE_SUCCESS, "Result", m_gson.toJsonTree(identifiers));
            }
            case "validate_beacon": {
                String serial = form.get("v_beacon_dser");
                if (serial == null || serial.isEmpty()) {
                    return legacyReply(CODE_MISSING_FIELD, "Result", null);
                }
                // A serial is a duplicate when a beacon other than v_beacon_id has it.
                int beaconId = intValue(form.get("v_beacon_id"));
                int duplicate = 0;
                for (Beacon b : m_data.beacons) {
                    if (b.beaconId != beaconId && b.serial.equalsIgnoreCase(serial)) {
                        duplicate = 1;
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("dup_beacon_status", duplicate);
                JsonArray rows = new JsonArray();
                rows.add(row);
                return legacyReply(CODE_SUCCESS, "Result", rows);
            }
            case "update_beacon": {
                String text = form.get("v_description");
                String serial = form.get("v_beacon_dser");
                if (text == null || serial == null || serial.isEmpty()) {
                    return legacyReply(CODE_MISSING_FIELD, "Message", null);
                }
                Description description = null;
                for (Description d : facilityDescriptions(facilityId)) {
                    if (d.description.equals(text)) {
                        description = d;
                    }
                }
                if (description == null) {
                    return legacyReply(CODE_NOT_FOUND, "Message", null);
                }
                // The description's beacon v_beacon_id_del gets the new serial; with none, a new
                // beacon is made for it.
                Beacon beacon = findBeacon(intValue(form.get("v_beacon_id_del")));
                if (beacon == null) {
                    beacon = new Beacon();
                    for (Beacon b : m_data.beacons) {
                        beacon.beaconId = Math.max(beacon.beaconId, b.beaconId);
                    }
                    beacon.beaconId++;
                    m_data.beacons.add(beacon);
                }
                beacon.serial = serial;
                if (description.beaconId != 0 && description.beaconId != beacon.beaconId) {
                    m_data.beacons.remove(findBeacon(description.beaconId));
                }
                description.beaconId = beacon.beaconId;
                description.floorId = intValue(form.get("v_floor_id"));
                description.facilityRoomId = intValue(form.get("v_identifier"));
                description.roomId = intValue(form.get("v_room_id"));
                description.subroomId = intValue(form.get("v_subroom_id"));
                description.x = form.get("v_x");
                description.y = form.get("v_y");
                return legacyReply(CODE_SUCCESS, "Message", m_gson.toJsonTree("Beacon updated successfully"));
            }
            case "remove_beacon": {
                Beacon beacon = findBeacon(intValue(form.get("v_beacon_id_del")));
                if (beacon == null) {
                    return legacyReply(CODE_NOT_FOUND, "Message", null);
                }
                m_data.beacons.remove(beacon);
                for (Description d : m_data.descriptions) {
                    if (d.beaconId == beacon.beaconId) {
                        d.beaconId = 0;
                    }
                }
                return legacyReply(CODE_SUCCESS, "Message", m_gson.toJsonTree("Beacon removed"));
            }
            default:
                return v1Error(404, "Unknown path " + path);
        }
    }

    /**
     * {"ResponseCode":code, key:value}; a null value leaves the key out.
     */
    private static Reply legacyReply(String code, String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ResponseCode", code);
        if (value != null) {
            reply.add(key, value);
        }
        return new Reply(200, reply);
    }

    private List<Description> facilityDescriptions(int facilityId) {
        List<Description> descriptions = new ArrayList<>();
        for (Description d : m_data.descriptions) {
            if (d.facilityId == facilityId) {
                descriptions.add(d);
            }
        }
        return descriptions;
    }

    private User findUserByToken(String token) {
        for (User u : m_data.users) {
            if (u.authToken.equals(token)) {
                return u;
            }
        }
        return null;
    }

    private Beacon findBeacon(int beaconId) {
        for (Beacon b : m_data.beacons) {
            if (b.beaconId == beaconId) {
                return b;
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    private static JsonObject parseJsonObject(String text) {
        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * 0 for null or text that is not a number.
     */
    private static int intValue(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int amtRead;
        while ((amtRead = in.read(buffer)) > 0) {
            out.write(buffer, 0, amtRead);
        }
        return out.toByteArray();
    }

    //endregion

    //region Gateway

    private void acceptGatewayClients() {
        while (!m_stopped) {
            try {
                Socket socket = m_gatewaySocket.accept();
                final GatewayClient client = new GatewayClient(socket);
                synchronized (m_clients) {
                    m_clients.add(client);
                }
                Thread thread = new Thread("Stand-in gateway client") {
                    @Override
                    public void run() {
                        client.serve();
                    }
                };
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!m_stopped) {
                    log("Gateway accept failed: " + e);
                }
            }
        }
    }

    /**
     * One connection to the gateway, served on its own thread.
     */
    private class GatewayClient {
        private final Socket m_socket;
        private final DataInputStream m_in;
        private final OutputStream m_out;
        private boolean m_authenticated = false;
        private int m_accountId;
        /**
         * The other side of an established call: the peer user, or this client itself on a call to
         * a Tempo, which echoes the audio back. Guarded by m_clients.
         */
        private GatewayClient m_peer;
        private volatile boolean m_imuStreaming = false;

        GatewayClient(Socket socket) throws IOException {
            m_socket = socket;
            m_in = new DataInputStream(socket.getInputStream());
            m_out = socket.getOutputStream();
        }

        void serve() {
            try {
                while (!m_stopped) {
                    byte[] header = new byte[HEADER_SIZE];
                    m_in.readFully(header);
                    int size = ((header[0] & 0xff) << 8) | (header[1] & 0xff);
                    if (size < HEADER_SIZE) {
                        break;
                    }
                    byte[] body = new byte[size - HEADER_SIZE];
                    m_in.readFully(body);
                    if (!handleMessage(header[2], body)) {
                        break;
                    }
                }
            } catch (IOException e) {}
            close();
        }

        /**
         * Returns false when the client disconnects.
         */
        private boolean handleMessage(byte type, byte[] body) {
            ByteBuffer buffer = ByteBuffer.wrap(body);
            switch (type) {
                case MESSAGE_AUTHENTICATE:
                    // Any key is granted: the key is not checked, the account id names the user.
                    if (body.length < 5) {
                        send(MESSAGE_REFUSED, null);
                        break;
                    }
                    m_authenticated = true;
                    m_accountId = buffer.getInt(1);
                    log("Gateway: client type " + body[0] + " authenticated as account " + m_accountId);
                    send(MESSAGE_ACK, null);
                    break;

                case MESSAGE_POLL:
                    if (!m_authenticated) {
                        send(MESSAGE_REFUSED, null);
                        break;
                    }
                    boolean callWaiting;
                    synchronized (m_clients) {
                        callWaiting = m_pendingCalls.containsKey(m_accountId);
                    }
                    send(MESSAGE_ACK, callWaiting ? FURTHER_ACTION_INCOMING_CALL : 0, null);
                    break;

                case MESSAGE_REQUEST_AUDIO:
                    if (!m_authenticated || body.length < 5) {
                        send(MESSAGE_REFUSED, null);
                        break;
                    }
                    int targetId = buffer.getInt(1);
                    if (body[0] == STREAM_TARGET_TEMPO) {
                        // Every Tempo answers at once and echoes the audio back.
                        synchronized (m_clients) {
                            m_peer = this;
                        }
                        log("Gateway: account " + m_accountId + " called Tempo " + targetId);
                        send(MESSAGE_CONNECTED, null);
                    } else if (body[0] == STREAM_TARGET_USER) {
                        boolean busy = false;
                        synchronized (m_clients) {
                            busy = m_pendingCalls.containsKey(targetId);
                            for (GatewayClient c : m_clients) {
                                busy |= c.m_authenticated && c.m_accountId == targetId && c.m_peer != null;
                            }
                            // The 3 goes out before a poll can see the call, so it never follows the 4.
                            if (!busy) {
                                send(MESSAGE_WAITING, null);
                                m_pendingCalls.put(targetId, this);
                            }
                        }
                        log("Gateway: account " + m_accountId + " called account " + targetId + (busy ? " (busy)" : ""));
                        if (busy) {
                            send(MESSAGE_BUSY, null);
                        }
                    } else {
                        send(MESSAGE_REFUSED, null);
                    }
                    break;

                case MESSAGE_ACCEPT_AUDIO:
                    // A Tempo connecting with its serial is not served.
                    GatewayClient caller = null;
                    if (m_authenticated && body.length == 0) {
                        synchronized (m_clients) {
                            caller = m_pendingCalls.remove(m_accountId);
                            if (caller != null) {
                                caller.m_peer = this;
                                m_peer = caller;
                            }
                        }
                    }
                    if (caller == null) {
                        send(MESSAGE_REFUSED, null);
                        break;
                    }
                    log("Gateway: account " + m_accountId + " answered account " + caller.m_accountId);
                    caller.send(MESSAGE_CONNECTED, null);
                    send(MESSAGE_CONNECTED, null);
                    break;

                case MESSAGE_REQUEST_IMU:
                    if (!m_authenticated || body.length < 4) {
                        send(MESSAGE_REFUSED, null);
                        break;
                    }
                    log("Gateway: IMU stream of Tempo " + buffer.getInt(0));
                    send(MESSAGE_CONNECTED, null);
                    if (!m_imuStreaming) {
                        m_imuStreaming = true;
                        Thread imuThread = new Thread("Stand-in IMU stream") {
                            @Override
                            public void run() {
                                streamImu();
                            }
                        };
                        imuThread.setDaemon(true);
                        imuThread.start();
                    }
                    break;

                case MESSAGE_AUDIO_DATA:
                    GatewayClient peer;
                    synchronized (m_clients) {
                        peer = m_peer;
                    }
                    if (peer != null) {
                        peer.send(MESSAGE_AUDIO_DATA, body);
                    }
                    break;

                case MESSAGE_DISCONNECT:
                    return false;

                case MESSAGE_JSON:
                    send(MESSAGE_JSON, handleJson(body).toString().getBytes(UTF_8));
                    break;

                default:
                    send(MESSAGE_REFUSED, null);
                    break;
            }
            return true;
        }

        /**
         * Generated samples: gravity on Z with a slow sway on X and Y, and a slow turn about Z.
         */
        private void streamImu() {
            int sequence = 0;
            while (m_imuStreaming && !m_stopped) {
                ByteBuffer buffer = ByteBuffer.allocate(IMU_SAMPLES_PER_MESSAGE * IMU_SAMPLE_SIZE);
                for (int i = 0; i < IMU_SAMPLES_PER_MESSAGE; i++, sequence++) {
                    double t = sequence / 50.0;
                    int offset = i * IMU_SAMPLE_SIZE;
                    buffer.putInt(offset, sequence);
                    buffer.putFloat(offset + 4, (float) (0.2 * Math.sin(t)));
                    buffer.putFloat(offset + 8, (float) (0.2 * Math.cos(t)));
                    buffer.putFloat(offset + 12, 9.81f);
                    buffer.putFloat(offset + 16, (float) Math.cos(t / 8));
                    buffer.putFloat(offset + 20, 0f);
                    buffer.putFloat(offset + 24, 0f);
                    buffer.putFloat(offset + 28, (float) Math.sin(t / 8));
                }
                if (!send(MESSAGE_IMU_DATA, buffer.array())) {
                    break;
                }
                try {
                    Thread.sleep(IMU_INTERVAL_MS);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        private boolean send(byte type, byte[] body) {
            return send(type, (byte) 0, body);
        }

        /**
         * Writes one message; false when the connection is gone. Synchronized, as the client's own
         * thread, its peer's thread and the IMU thread all write.
         */
        private synchronized boolean send(byte type, byte furtherAction, byte[] body) {
            int bodyLength = body == null ? 0 : body.length;
            ByteBuffer message = ByteBuffer.allocate(HEADER_SIZE + bodyLength);
            message.putShort((short) (HEADER_SIZE + bodyLength));
            message.put(type);
            message.put(furtherAction);
            message.putInt(0);
            if (body != null) {
                message.put(body);
            }
            try {
                m_out.write(message.array());
                m_out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Ends this client's streams: a call waiting for an answer is dropped, the peer of a call
         * is sent a disconnect, the IMU stream stops; then the socket is closed.
         */
        void close() {
            GatewayClient peer;
            synchronized (m_clients) {
                while (m_pendingCalls.values().remove(this)) {}
                peer = m_peer;
                m_peer = null;
                if (peer != null && peer != this) {
                    peer.m_peer = null;
                }
                m_clients.remove(this);
            }
            if (peer != null && peer != this) {
                peer.send(MESSAGE_DISCONNECT, null);
            }
            m_imuStreaming = false;
            try {
                m_socket.close();
            } catch (IOException e) {}
        }
    }

    /**
     * The JSON requests: heat-map uploads are kept, beacon checks are answered from the store.
     */
    private JsonObject handleJson(byte[] body) {
        // The heat map's text may end with the Tempo's 0 terminator.
        String text = new String(body, UTF_8).replace("\u0000", "").trim();
        JsonObject reply = new JsonObject();
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            reply.addProperty("status", "error");
            reply.addProperty("message", "Invalid JSON");
            return reply;
        }

        String kind = text(request, "request");
        if ("rssi_map".equals(kind)) {
            synchronized (m_heatmapUploads) {
                m_heatmapUploads.add(text);
            }
            log("Gateway: heat map " + text);
            reply.addProperty("status", "success");
        } else if ("check_beacon".equals(kind)) {
            String serial = text(request, "serial") == null ? "" : text(request, "serial").trim();
            reply.addProperty("status", "success");
            synchronized (m_data) {
                Beacon closest = null;
                int closestDistance = Integer.MAX_VALUE;
                for (Beacon b : m_data.beacons) {
                    int distance = editDistance(b.serial.toUpperCase(), serial.toUpperCase());
                    if (distance < closestDistance) {
                        closest = b;
                        closestDistance = distance;
                    }
                }
                if (closest != null && closestDistance == 0) {
                    reply.addProperty("isFound", true);
                    reply.addProperty("identifier", beaconDescription(closest));
                } else {
                    reply.addProperty("isFound", false);
                    reply.addProperty("closeMatch1", closest == null ? "" : beaconDescription(closest));
                }
            }
            log("Gateway: check beacon " + serial + " -> " + reply);
        } else {
            reply.addProperty("status", "error");
            reply.addProperty("message", "Unknown request");
        }
        return reply;
    }

    /**
     * The text of the description the beacon is installed at.
     */
    private String beaconDescription(Beacon beacon) {
        for (Description d : m_data.descriptions) {
            if (d.beaconId == beacon.beaconId) {
                return d.description;
            }
        }
        return "";
    }

    private static int editDistance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1),
                        diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }

    //endregion

    //region Data file (stubs/backend.json, snake_case keys)

    private static class Data {
        List<User> users;
        List<Location> locations;
        List<Tempo> tempos;
        List<Facility> facilities;
        List<RoomType> roomTypes;
        List<SubRoom> subRooms;
        List<Identifier> identifiers;
        List<Description> descriptions;
        List<Beacon> beacons;
    }

    private static class User {
        int userId;
        String username;
        String password;
        String email;
        String firstName;
        String lastName;
        int consumerAccountId;
        String authToken;
    }

    private static class Location {
        int locationId;
        String email;
        String homePhoneNumber;
        int timezoneId;
        int countryId;
        Address address;
        List<Wifi> wifi;
    }

    private static class Address {
        String addr1;
        String city;
        String state;
        String zip;
    }

    private static class Wifi {
        int id;
        String ssid;
        String nickname;
        String password;
        boolean isTested;
    }

    private static class Tempo {
        int tempoId;
        String serial;
        String nickname;
        int consumerAccountId;
    }

    private static class Facility {
        int facilityId;
        String facilityName;
    }

    private static class RoomType {
        int roomId;
        int facilityId;
        String roomName;
    }

    private static class SubRoom {
        int subroomId;
        int roomId;
        String subroomName;
    }

    private static class Identifier {
        int facilityRoomId;
        int floorId;
        String identifier;
    }

    /**
     * A place in a facility where a beacon is (or is to be) installed; beacon_id 0 = none yet.
     */
    private static class Description {
        int id;
        int facilityId;
        String description;
        int floorId;
        int roomId;
        int subroomId;
        int facilityRoomId;
        String x;
        String y;
        int beaconId;
    }

    private static class Beacon {
        int beaconId;
        String serial;
    }

    //endregion
}
