// Stand-in for the intercom server (not served here): the server's side of the app's "rtcIntercom"
// MQTT protocol, over a real broker through the Paho client. It logs the app in (50000 -> 51000,
// the apiToken checked with the back-end), answers heartbeats (50099 -> 51099), rings a resident
// as a door unit would (a call channel and the door's snapshot through the back-end's
// /api-im/channel/create and /uploadCallpic, then 60001 to the resident's topic), answers the
// app's answer, open-door and hang-up commands (51002, 51005, 51003), hangs up from the door's
// side (50003) and answers a door the back-end opened for a user (phone open) as the door unit
// does, with its result (70001) to the user's topic.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class IntercomServer {

    /** One app connection, known by the topic it publishes on. */
    public static final class Session {
        public volatile String uid;
        public volatile boolean loggedIn;
        public volatile int heartbeats;
        public volatile String scTopic;
    }

    /** One door call: what the app answered and did. */
    public static final class Call {
        public final String channelName;
        public final String toUid;
        public volatile int ringCode;
        public volatile boolean answered;
        public volatile boolean doorOpened;
        public volatile boolean ended;
        public volatile int hangUpType = -1;
        /** The command ids the app sent for this call, in order. */
        public final List<Integer> fromApp = new ArrayList<>();

        Call(String channelName, String toUid) {
            this.channelName = channelName;
            this.toUid = toUid;
        }
    }

    private static final int FRAME_HEADER_LEN = 10;

    private final String backendUrl;
    private final MqttClient client;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, Integer> refusals = new HashMap<>();
    private final Set<Integer> heard = new HashSet<>();
    /** Frames are handled one by one off Paho's callback thread, which must not wait on a publish. */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    private final BiConsumer<String, String> doorUnit = this::doorOpened;

    private IntercomServer(String brokerUri, String backendUrl) throws MqttException {
        this.backendUrl = backendUrl;
        client = new MqttClient(brokerUri, "intercom-server-" + UUID.randomUUID(), new MemoryPersistence());
    }

    /** Connects to the broker and listens on every app's publish topic (cs:rtcIntercom/uid/appId). */
    public static IntercomServer start(String brokerUri, String backendUrl) throws MqttException {
        IntercomServer s = new IntercomServer(brokerUri, backendUrl);
        s.client.connect();
        s.client.subscribe("cs:rtcIntercom/+/+", 2, (topic, message) -> s.worker.execute(() -> {
            try {
                s.received(topic, message.getPayload());
            } catch (MqttException | IOException e) {
                e.printStackTrace();
            }
        }));
        doors().add(s.doorUnit);
        return s;
    }

    public void stop() throws MqttException {
        doors().remove(doorUnit);
        worker.shutdownNow();
        client.disconnect();
        client.close();
    }

    /** The logged-in session of a user, or null. */
    public synchronized Session session(String uid) {
        for (Session s : sessions.values()) {
            if (s.loggedIn && uid.equals(s.uid)) {
                return s;
            }
        }
        return null;
    }

    /** How many logins of the user were refused. */
    public synchronized int refused(String uid) {
        return refusals.getOrDefault(uid, 0);
    }

    /** Whether any app sent this command. */
    public synchronized boolean heard(int cmdId) {
        return heard.contains(cmdId);
    }

    public synchronized Call call(String channelName) {
        return calls.get(channelName);
    }

    /**
     * A door unit of the resident's unit rings the resident: it opens a call channel and uploads
     * its snapshot at the back-end (where the app's /getRTCToken and /FacePicId find them), and
     * 60001 goes to the resident's topic. Returns the channel name.
     */
    public String ring(String uid, int callMode, String fromName, String unitName) throws MqttException, IOException {
        Session s = session(uid);
        if (s == null) {
            throw new IllegalStateException(uid + " is not logged in to the intercom");
        }
        String doorUid = "door-" + Math.abs(fromName.hashCode());
        JsonObject create = new JsonObject();
        create.addProperty("apiToken", "door-token-" + doorUid);
        create.addProperty("userAccount", doorUid);
        create.addProperty("userType", 1);
        create.addProperty("callMode", callMode);
        create.addProperty("timestamp", System.currentTimeMillis());
        String channelName = post("/api-im/channel/create", "application/json",
                create.toString().getBytes(StandardCharsets.UTF_8)).get("channelName").getAsString();
        String boundary = "----door" + msgId();
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        for (String[] field : new String[][]{{"apiToken", "door-token-" + doorUid}, {"channelName", channelName},
                {"timestamp", String.valueOf(System.currentTimeMillis())}, {"userAccount", doorUid}}) {
            form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                    + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"picFile\"; filename=\"call.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        form.write(Images.poster(fromName, 0xFF37474F));
        form.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        post("/api-im/channel/uploadCallpic", "multipart/form-data; boundary=" + boundary, form.toByteArray());
        synchronized (this) {
            calls.put(channelName, new Call(channelName, uid));
        }
        JsonObject body = new JsonObject();
        body.addProperty("callMode", callMode);
        body.addProperty("channelName", channelName);
        body.addProperty("hasCallPic", 1);
        body.addProperty("fromName", fromName);
        body.addProperty("fromUid", doorUid);
        body.addProperty("toUid", uid);
        body.addProperty("unitName", unitName);
        body.addProperty("timestamp", System.currentTimeMillis());
        body.addProperty("msgId", msgId());
        send(s.scTopic, 60001, body);
        return channelName;
    }

    /** The door hangs up (hangUpType 1): 50003 to the resident. */
    public void hangUp(String channelName) throws MqttException {
        Call call = call(channelName);
        Session s = session(call.toUid);
        JsonObject body = new JsonObject();
        body.addProperty("channelName", channelName);
        body.addProperty("hangUpType", 1);
        body.addProperty("uid", call.toUid);
        body.addProperty("msgId", msgId());
        call.ended = true;
        call.hangUpType = 1;
        send(s.scTopic, 50003, body);
    }

    /**
     * The back-end stand-in tells the intercom stand-ins of this JVM of each door it opens for a
     * user (uid, doorId) through this list, kept in the system properties: in the tests the two are
     * loaded by different class loaders (Surefire's and Robolectric's), which share the JDK's classes.
     */
    @SuppressWarnings("unchecked")
    static List<BiConsumer<String, String>> doors() {
        return (List<BiConsumer<String, String>>) System.getProperties()
                .computeIfAbsent("stubserver.doors", k -> new CopyOnWriteArrayList<>());
    }

    /**
     * A door opened for a user (/api-im/OneOpen/openDoor): once its lock has moved (a second), the
     * door unit's result {code, doorId, info} goes to the user's topic as 70001, which the app hands
     * to the phone-open screen. A user whose app is not logged in hears nothing.
     */
    private void doorOpened(String uid, String doorId) {
        Session s = session(uid);
        if (s == null) {
            return;
        }
        JsonObject body = result(null, 200, "开门成功");
        body.addProperty("doorId", doorId);
        worker.schedule(() -> {
            try {
                send(s.scTopic, 70001, body);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }, 1, TimeUnit.SECONDS);
    }

    private void received(String topic, byte[] frame) throws MqttException, IOException {
        if (frame == null || frame.length < FRAME_HEADER_LEN || (frame[0] & 0x01) != 0) {
            return; // not a frame, or an encrypted one: this server takes plain JSON frames
        }
        ByteBuffer buf = ByteBuffer.wrap(frame);
        buf.get();
        buf.get();
        int cmdId = buf.getInt();
        String json = new String(frame, FRAME_HEADER_LEN, frame.length - FRAME_HEADER_LEN, StandardCharsets.UTF_8);
        JsonObject body = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        Session s;
        synchronized (this) {
            s = sessions.computeIfAbsent(topic, t -> new Session());
            heard.add(cmdId);
        }
        if (cmdId == 50000) {
            login(s, body);
            return;
        }
        if (!s.loggedIn) {
            return;
        }
        if (cmdId == 50099) {
            s.heartbeats++;
            JsonObject ok = new JsonObject();
            ok.addProperty("msgId", str(body, "msgId"));
            send(s.scTopic, 51099, ok);
            return;
        }
        Call call = call(str(body, "channelName"));
        if (call == null) {
            if (cmdId == 50002 || cmdId == 50003 || cmdId == 50005) {
                send(s.scTopic, cmdId + 1000, result(str(body, "channelName"), 404, "找不到此频道信息"));
            }
            return;
        }
        synchronized (call.fromApp) {
            call.fromApp.add(cmdId);
        }
        switch (cmdId) {
            case 61001: // the app rang (200) or was busy (400)
                call.ringCode = body.get("code").getAsInt();
                break;
            case 50002: // answer
                if (call.ended) {
                    send(s.scTopic, 51002, result(call.channelName, 401, "此频道已关闭"));
                } else if (call.answered) {
                    send(s.scTopic, 51002, result(call.channelName, 402, "呼叫已被处理"));
                } else {
                    call.answered = true;
                    send(s.scTopic, 51002, result(call.channelName, 200, "OK"));
                }
                break;
            case 50005: // open the door
                if (call.ended) {
                    send(s.scTopic, 51005, result(call.channelName, 401, "此频道已关闭"));
                } else {
                    call.doorOpened = true;
                    send(s.scTopic, 51005, result(call.channelName, 200, "OK"));
                }
                break;
            case 50003: // hang up (1 by the user, 100/101/2/3 on a timeout, 4 token expired)
                call.hangUpType = body.has("hangUpType") ? body.get("hangUpType").getAsInt() : 0;
                call.ended = true;
                send(s.scTopic, 51003, result(call.channelName, 200, "OK"));
                break;
            default:
                break;
        }
    }

    /** 50000: the app's apiToken must be one the back-end knows (doors and indoor units bring their own). */
    private void login(Session s, JsonObject body) throws MqttException, IOException {
        int uidType = body.has("uidType") ? body.get("uidType").getAsInt() : 3;
        JsonObject check = new JsonObject();
        check.addProperty("apiToken", str(body, "apiToken"));
        boolean ok = uidType == 1 || uidType == 2
                || "200".equals(envelope("/sys/user/validatatoken", "application/json",
                        check.toString().getBytes(StandardCharsets.UTF_8)).get("code").getAsString());
        s.uid = str(body, "uid");
        s.scTopic = str(body, "scTopic");
        s.loggedIn = ok;
        s.heartbeats = 0;
        if (!ok) {
            synchronized (this) {
                refusals.merge(s.uid, 1, Integer::sum);
            }
        }
        JsonObject result = ok ? result(null, 200, "OK") : result(null, 401, "登录已失效，请重新登录");
        result.addProperty("msgId", str(body, "msgId"));
        send(s.scTopic, 51000, result);
    }

    /** A back-end call's envelope {code, description, result}. */
    private JsonObject envelope(String path, String type, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backendUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(BackendServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A back-end call's result; a failed call is an IOException with its description. */
    private JsonObject post(String path, String type, byte[] body) throws IOException {
        JsonObject e = envelope(path, type, body);
        if (!"200".equals(e.get("code").getAsString())) {
            throw new IOException(path + ": " + e.get("description"));
        }
        return e.get("result").isJsonObject() ? e.getAsJsonObject("result") : new JsonObject();
    }

    private static JsonObject result(String channelName, int code, String info) {
        JsonObject o = new JsonObject();
        if (channelName != null) {
            o.addProperty("channelName", channelName);
        }
        o.addProperty("code", code);
        o.addProperty("info", info);
        o.addProperty("msgId", msgId());
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String msgId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A frame as the app reads it: version 1, plain, JSON; command id; frame length; body. */
    private void send(String topic, int cmdId, JsonObject body) throws MqttException {
        byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocate(FRAME_HEADER_LEN + json.length);
        buf.put((byte) (1 << 2)).put((byte) 0).putInt(cmdId).putInt(FRAME_HEADER_LEN + json.length).put(json);
        MqttMessage message = new MqttMessage(buf.array());
        message.setQos(2);
        client.publish(topic, message);
    }
}
