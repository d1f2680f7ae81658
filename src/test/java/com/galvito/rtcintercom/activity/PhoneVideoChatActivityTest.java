/*
 * Walks one incoming call through the MQTT signalling without IntercomRig. Config sets up the RTC
 * module with PhoneVideoChatActivity as the call screen and TokenServer in place of the HTTP token
 * API. A plain Paho client named intercom-server plays the server side. The app logs in with
 * 50000, the peer replies with 51000 and rings with 60001. The app then starts the call screen and
 * reports ringing with 61001. It answers with 50002 after the answer tap and sends 50003 with
 * hangUpType 1 on hang-up. next takes the app's frames in arrival order and fails on an unexpected
 * command, so the sequence itself is checked.
 */
package com.galvito.rtcintercom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvito.mqttlib.MqttUtils;
import com.galvito.mqttlib.model.AlfMsgInfo;
import com.galvito.mqttlib.model.AlfMsgUtils;
import com.galvito.mqttlib.topicserver.BaseTopicServer;
import com.galvito.rtcintercom.R;
import com.galvito.rtcintercom.RtcVideoChatManager;
import com.galvito.rtcintercom.config.IRtcIntercomConfig;
import com.galvito.rtcintercom.entity.ResultRtcTokenEntity;
import com.galvito.rtcintercom.entity.RtcCallEntity;
import com.galvito.rtcintercom.http.ResultBody;
import com.galvito.rtcintercom.http.RtcApiServer;
import com.galvito.testing.MosquittoBroker;
import com.galvito.testing.RunningServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okio.Buffer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An incoming intercom call: over MQTT to the call screen, answered and hung up. */
@RunWith(RobolectricTestRunner.class)
public class PhoneVideoChatActivityTest {
    /**
     * The signed-in user id: Config reports it, connectMQTT uses it, and the ring message
     * addresses toUid to it.
     */
    private static final String UID = "13800000001";

    /** The server's token endpoint: a token for the channel asked for. */
    static class TokenServer implements RtcApiServer {
        @Override public Observable<ResultBody<ResultRtcTokenEntity>> getRtcChannelToken(RequestBody requestBody) {
            // Reads the request body into an okio buffer to find the channelName the app asked a
            // token for; if writing the body fails, an error observable is returned.
            Buffer buffer = new Buffer();
            try {
                requestBody.writeTo(buffer);
            } catch (java.io.IOException e) {
                return Observable.error(e);
            }
            String channel = JSON.parseObject(buffer.readUtf8()).getString("channelName");
            // Echoes the channel back with the token t-<channel>, for example t-ch-1 for channel
            // ch-1, and code "200" as a string.
            String json = "{\"code\":\"200\",\"result\":{\"channelName\":\"" + channel + "\",\"rtcToken\":\"t-" + channel + "\"}}";
            // The TypeToken keeps the generic type, so Gson parses result into a
            // ResultRtcTokenEntity rather than a map.
            return Observable.just(new Gson().fromJson(json, new TypeToken<ResultBody<ResultRtcTokenEntity>>() { }.getType()));
        }
        /**
         * These endpoints return empty observables, which complete without an item, so their
         * callers get no result.
         */
        @Override public Observable<ResultBody<ResultRtcTokenEntity>> createRtcChannelAndToken(RequestBody requestBody) { return Observable.empty(); }
        @Override public Observable<ResultBody<String>> uploadCallPic(RequestBody requestBody) { return Observable.empty(); }
        @Override public Observable<ResultBody<String>> downloadCallPic(RequestBody requestBody) { return Observable.empty(); }
    }

    /** A phone user's configuration. */
    static class Config extends IRtcIntercomConfig {
        @Override public Class<? extends BaseVideoChatActivity> getStartCallActivity() { return PhoneVideoChatActivity.class; }
        /**
         * Fails the test if the call is routed to a notification, since this test expects the call
         * screen to start directly.
         */
        @Override public void sendRevRtcCallToNotification(Intent intent, RtcCallEntity entity) { throw new AssertionError("the app is in the foreground"); }
        @Override public RtcApiServer createRtcApiServer() { return new TokenServer(); }
        @Override public String getUnitId() { return "unit-1"; }
        @Override public String getUid() { return UID; }
        @Override public String getUidName() { return "住户"; }
        @Override public int getUidType() { return 3; }
        @Override public String getApiToken() { return "api-token"; }
        @Override public String getRtcAppId() { return "rtc-app"; }
        @Override public String getRtcEncryptPassword() { return ""; }
        @Override public String getPushDeviceToken() { return ""; }
    }

    private MosquittoBroker broker;
    private final RunningServices services = new RunningServices();
    private MqttClient peer;
    /**
     * Frames the peer receives from the app, unpacked in the Paho callback and taken in arrival
     * order by next.
     */
    private final BlockingQueue<AlfMsgInfo> fromApp = new LinkedBlockingQueue<>();

    @Before
    public void startBroker() throws Exception {
        broker = MosquittoBroker.start();
        services.bindable(org.eclipse.paho.android.service.MqttService.class);
    }

    @After
    public void stop() throws Exception {
        if (peer != null) {
            peer.disconnect();
        }
        MqttUtils.closeMQTT();
        // Runs the service work left by closeMQTT before the broker is stopped.
        services.run();
        broker.stop();
    }

    /** The next frame the app published, which must be the command given. */
    private JSONObject next(int cmdId) throws Exception {
        // runUntil keeps the MQTT service work running while it waits for the app's next frame to
        // reach the peer.
        services.runUntil("command " + cmdId, () -> !fromApp.isEmpty());
        AlfMsgInfo info = fromApp.take();
        assertEquals(cmdId, info.getCmdId());
        return JSON.parseObject(info.getBody());
    }

    private void send(BaseTopicServer server, int cmdId, String json) throws Exception {
        // Sends a plain frame to the topic the app subscribes to for the given topic server.
        peer.publish(server.getSubscribeTopic(), new MqttMessage(AlfMsgUtils.newAlfMsg(cmdId, json).packToByteArray()));
    }

    @Test
    public void incomingCallIsAnsweredAndHungUp() throws Exception {
        Config config = new Config();
        RtcVideoChatManager.initConfig(RuntimeEnvironment.getApplication(), config);
        MqttUtils.connectMQTT(UID);
        // The intercom topic server is looked up by its id; the peer uses its publish and
        // subscribe topics to talk to the app.
        BaseTopicServer server = MqttUtils.getTopicServer("rtcIntercom");

        // the intercom server's side
        peer = new MqttClient(broker.uri, "intercom-server", new MemoryPersistence());
        peer.connect();
        peer.subscribe(server.getPublishTopic(), (topic, message) -> fromApp.add(AlfMsgUtils.unpackMsg(message.getPayload())));

        // The login frame carries the uid and the topic the app listens on, which the test checks
        // against the server's subscribe topic.
        JSONObject login = next(50000);
        assertEquals(UID, login.getString("uid"));
        assertEquals(server.getSubscribeTopic(), login.getString("scTopic"));
        // The peer acknowledges the login with code 200 before ringing; the ring carries the
        // current time as its timestamp.
        send(server, 51000, "{\"code\":200,\"info\":\"OK\"}");
        send(server, 60001, "{\"callMode\":1,\"channelName\":\"ch-1\",\"hasCallPic\":2,\"fromName\":\"1号门口机\","
                + "\"fromUid\":\"door-1\",\"toUid\":\"" + UID + "\",\"timestamp\":" + System.currentTimeMillis() + "}");

        // the app is in the foreground: the call screen is started at once
        AtomicReference<Intent> call = new AtomicReference<>();
        // The started intent appears only after the ring has been delivered, so the poll keeps
        // reading the application's next started activity until one shows up.
        services.runUntil("call screen", () -> {
            call.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return call.get() != null;
        });
        assertEquals(PhoneVideoChatActivity.class.getName(), call.get().getComponent().getClassName());
        // Building the activity from that intent shows the screen, after which the app's next
        // frame must be the ringing report for ch-1 with code 200.
        PhoneVideoChatActivity activity = Robolectric.buildActivity(PhoneVideoChatActivity.class, call.get()).setup().get();
        JSONObject ringing = next(61001);
        assertEquals("ch-1", ringing.getString("channelName"));
        assertEquals(200, ringing.getIntValue("code"));

        activity.findViewById(R.id.btn_intercom).performClick();
        // Answering sends 50002 naming the channel and the answering user; the test then waits
        // until the screen has joined the RTC channel.
        JSONObject answer = next(50002);
        assertEquals("ch-1", answer.getString("channelName"));
        assertEquals(UID, answer.getString("uid"));
        services.runUntil("joined", () -> activity.isJoinChannel);

        activity.findViewById(R.id.btn_hang_up).performClick();
        assertEquals(1, next(50003).getIntValue("hangUpType"));
        // isJoinChannel is already false once the hang-up frame has been seen, and the screen
        // finishes within 300 ms of idling.
        assertFalse(activity.isJoinChannel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
    }
}
