/*
 * Runs an incoming intercom call end to end under Robolectric: a local MQTT broker links the app
 * to a paho client that plays the intercom server, and a stubbed RtcApiServer hands out a token
 * for whichever channel the app asks for. The test waits for the app's command 50000, replies with
 * 51000, pushes a 60001 invitation and builds the call screen from the intent this starts.
 * Answering must first open the permission screen and publish nothing, and only send 50002 once
 * READ_PHONE_STATE is granted. The peer's subscription fills fromApp, which next drains in arrival
 * order, and stop tears down what the test started.
 */
package com.lib.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvito.mqttlib.MqttUtils;
import com.galvito.mqttlib.model.AlfMsgInfo;
import com.galvito.mqttlib.model.AlfMsgUtils;
import com.galvito.mqttlib.topicserver.BaseTopicServer;
import com.galvito.rtcintercom.RtcVideoChatManager;
import com.galvito.rtcintercom.activity.BaseVideoChatActivity;
import com.galvito.rtcintercom.config.IRtcIntercomConfig;
import com.galvito.rtcintercom.entity.ResultRtcTokenEntity;
import com.galvito.rtcintercom.entity.RtcCallEntity;
import com.galvito.rtcintercom.http.ResultBody;
import com.galvito.rtcintercom.http.RtcApiServer;
import com.galvito.testing.MosquittoBroker;
import com.galvito.testing.RunningServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.R;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app's call screen answers through its hand-woven READ_PHONE_STATE check. */
@RunWith(RobolectricTestRunner.class)
public class MyPhoneVideoChatActivityTest {

    /** The phone user's configuration, with the app's call screen; the server gives a token for the channel asked for. */
    static class Config extends IRtcIntercomConfig {
        @Override public Class<? extends BaseVideoChatActivity> getStartCallActivity() { return MyPhoneVideoChatActivity.class; }
        /**
         * Any call here fails the test, because the incoming call is expected to open the activity
         * returned by getStartCallActivity.
         */
        @Override public void sendRevRtcCallToNotification(Intent intent, RtcCallEntity entity) { throw new AssertionError("the app is in the foreground"); }
        @Override public String getUnitId() { return "unit-1"; }
        @Override public String getUid() { return "13800000001"; }
        @Override public String getUidName() { return "住户"; }
        @Override public int getUidType() { return 3; }
        @Override public String getApiToken() { return "api-token"; }
        @Override public String getRtcAppId() { return "rtc-app"; }
        @Override public String getRtcEncryptPassword() { return ""; }
        @Override public String getPushDeviceToken() { return ""; }
        @Override public RtcApiServer createRtcApiServer() {
            return new RtcApiServer() {
                // Writes the request body into a buffer, reads channelName from its JSON and
                // echoes it in a code 200 reply, so the channel "ch-2" gets the token "t-ch-2"; an
                // IOException while writing becomes an error Observable.
                @Override public Observable<ResultBody<ResultRtcTokenEntity>> getRtcChannelToken(RequestBody body) {
                    Buffer buffer = new Buffer();
                    try {
                        body.writeTo(buffer);
                    } catch (java.io.IOException e) {
                        return Observable.error(e);
                    }
                    String channel = JSON.parseObject(buffer.readUtf8()).getString("channelName");
                    return Observable.just(new Gson().fromJson("{\"code\":\"200\",\"result\":{\"channelName\":\"" + channel
                            + "\",\"rtcToken\":\"t-" + channel + "\"}}", new TypeToken<ResultBody<ResultRtcTokenEntity>>() { }.getType()));
                }
                // The other endpoints complete without emitting, so any code that subscribes to
                // them receives no result.
                @Override public Observable<ResultBody<ResultRtcTokenEntity>> createRtcChannelAndToken(RequestBody body) { return Observable.empty(); }
                @Override public Observable<ResultBody<String>> uploadCallPic(RequestBody body) { return Observable.empty(); }
                @Override public Observable<ResultBody<String>> downloadCallPic(RequestBody body) { return Observable.empty(); }
            };
        }
    }

    private final RunningServices services = new RunningServices();
    /**
     * Filled on the MQTT callback thread and read on the test thread, hence the thread-safe queue.
     */
    private final BlockingQueue<AlfMsgInfo> fromApp = new LinkedBlockingQueue<>();
    private MosquittoBroker broker;
    private MqttClient peer;

    /**
     * The peer disconnects before the app's MQTT is closed, and the broker stops last because both
     * clients are connected to it.
     */
    @After
    public void stop() throws Exception {
        peer.disconnect();
        MqttUtils.closeMQTT();
        services.run();
        broker.stop();
    }

    /**
     * Waits until a message has arrived, then takes the oldest one, so a command the test did not
     * expect fails the assertion instead of being skipped.
     */
    private JSONObject next(int cmdId) throws Exception {
        services.runUntil("command " + cmdId, () -> !fromApp.isEmpty());
        AlfMsgInfo info = fromApp.take();
        assertEquals(cmdId, info.getCmdId());
        return JSON.parseObject(info.getBody());
    }

    @Test
    public void answerNeedsThePhoneStatePermission() throws Exception {
        broker = MosquittoBroker.start();
        services.bindable(org.eclipse.paho.android.service.MqttService.class);
        RtcVideoChatManager.initConfig(RuntimeEnvironment.getApplication(), new Config());
        MqttUtils.connectMQTT("13800000001");
        BaseTopicServer server = MqttUtils.getTopicServer("rtcIntercom");
        peer = new MqttClient(broker.uri, "intercom-server", new MemoryPersistence());
        peer.connect();
        // Every message the app publishes is unpacked and queued for next.
        peer.subscribe(server.getPublishTopic(), (topic, message) -> fromApp.add(AlfMsgUtils.unpackMsg(message.getPayload())));
        next(50000);
        // Replies to the app's 50000 with code 200 on the topic the app subscribes to.
        peer.publish(server.getSubscribeTopic(), new MqttMessage(AlfMsgUtils.newAlfMsg(51000, "{\"code\":200}").packToByteArray()));
        // The invitation for channel ch-2 is addressed to the configured uid, and its timestamp is
        // taken at send time.
        peer.publish(server.getSubscribeTopic(), new MqttMessage(AlfMsgUtils.newAlfMsg(60001, "{\"callMode\":1,\"channelName\":\"ch-2\","
                + "\"hasCallPic\":2,\"fromName\":\"1号门口机\",\"unitName\":\"1栋1单元\",\"fromUid\":\"door-1\",\"toUid\":\"13800000001\",\"timestamp\":"
                + System.currentTimeMillis() + "}").packToByteArray()));

        AtomicReference<Intent> call = new AtomicReference<>();
        // Polls the started activities until the call screen's intent shows up, then keeps it so
        // the activity can be built from it.
        services.runUntil("call screen", () -> {
            call.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return call.get() != null;
        });
        ActivityController<MyPhoneVideoChatActivity> screen = Robolectric.buildActivity(MyPhoneVideoChatActivity.class, call.get()).setup();
        MyPhoneVideoChatActivity activity = screen.get();
        // Setting up the screen makes the app publish 61001.
        next(61001);

        // without the permission the answer waits for the permission screen
        activity.findViewById(R.id.btn_intercom).performClick();
        // Without the permission, the click starts the permission activity and publishes no
        // command.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.galvito.baselib.permission.activity.BasePermissionActivity", asked.getComponent().getClassName());
        assertTrue(fromApp.isEmpty());

        // With the permission granted, the same click now publishes 50002 for the invited channel
        // and hides the answer button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.findViewById(R.id.btn_intercom).performClick();
        assertEquals("ch-2", next(50002).getString("channelName"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_intercom).getVisibility());
        // Acknowledges the answer, and the test then waits for the app to show its success toast.
        peer.publish(server.getSubscribeTopic(), new MqttMessage(AlfMsgUtils.newAlfMsg(51002, "{\"code\":200,\"channelName\":\"ch-2\"}").packToByteArray()));
        services.runUntil("answer result", () -> "接听成功".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.btn_hang_up).performClick();
        // Hanging up publishes exactly one 50003 and nothing after it.
        next(50003);
        assertTrue(fromApp.isEmpty());
        screen.destroy();

        // the closed screen's countdown stops
        int left = activity.getTime();
        // Waits 2.5 seconds of real time, so a countdown still ticking after destroy would change
        // getTime.
        Thread.sleep(2500);
        assertEquals(left, activity.getTime());
    }
}
