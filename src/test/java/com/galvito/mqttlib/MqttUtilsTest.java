/*
 * Checks MqttUtils against a real Mosquitto broker. A NoteServer topic server is registered before
 * connecting. A plain Paho client plays the remote side: it subscribes to the server's publish
 * topic and publishes to its subscribe topic. One message goes from the peer to the app in a plain
 * frame and is read from NoteServer's queue. Another goes from the app to the peer with encryption
 * switched on and is unpacked by the test. The app's MQTT connection runs in the bound MqttService
 * driven by RunningServices, so each wait goes through services.runUntil.
 */
package com.galvito.mqttlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvito.mqttlib.manager.MqttManager;
import com.galvito.mqttlib.model.AlfMsgInfo;
import com.galvito.mqttlib.model.AlfMsgUtils;
import com.galvito.mqttlib.topicserver.BaseTopicServer;
import com.galvito.testing.MosquittoBroker;
import com.galvito.testing.RunningServices;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A topic server of the app and a peer talking through a real broker. */
@RunWith(RobolectricTestRunner.class)
public class MqttUtilsTest {

    /** A topic server that keeps what it receives. */
    static class NoteServer extends BaseTopicServer {
        /**
         * Written by onRevTopicMessage and read by the test with take, so a blocking queue hands
         * each message across in arrival order.
         */
        final BlockingQueue<AlfMsgInfo> received = new LinkedBlockingQueue<>();
        /**
         * Volatile because onConnectComplete sets it while runUntil polls it.
         */
        volatile boolean connected;

        @Override public String getServerId() { return "note"; }

        @Override public void onConnectComplete(MqttManager mqttManager) {
            // The base class runs its own connect handling before the flag lets the test go on.
            super.onConnectComplete(mqttManager);
            connected = true;
        }

        @Override public void onRevTopicMessage(MqttManager mqttManager, String topic, AlfMsgInfo alfMsgInfo) {
            received.add(alfMsgInfo);
        }
    }

    private MosquittoBroker broker;
    private final RunningServices services = new RunningServices();
    private MqttClient peer;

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
        // Turns off the encryption the test switched on, since MqttUtils keeps this setting
        // statically across tests.
        MqttUtils.initAlfMsgConfig(false, false);
        MqttUtils.closeMQTT();
        // Runs the service work queued by closeMQTT, so the app's connection is closed before the
        // broker stops.
        services.run();
        broker.stop();
    }

    @Test
    public void topicServerTalksThroughTheBroker() throws Exception {
        NoteServer server = new NoteServer();
        MqttUtils.addTopicServer(server);
        MqttUtils.connectMQTT("user-1");
        // Waits for onConnectComplete before the peer is created, so the app is connected before
        // the peer publishes anything.
        services.runUntil("connected", () -> server.connected);

        peer = new MqttClient(broker.uri, "peer", new MemoryPersistence());
        peer.connect();
        BlockingQueue<MqttMessage> published = new LinkedBlockingQueue<>();
        peer.subscribe(server.getPublishTopic(), (topic, message) -> published.add(message));

        // to the app
        peer.publish(server.getSubscribeTopic(), new MqttMessage(AlfMsgUtils.newAlfMsg(60002, "{\"picId\":\"p1\"}").packToByteArray()));
        services.runUntil("message received", () -> !server.received.isEmpty());
        AlfMsgInfo in = server.received.take();
        assertEquals(60002, in.getCmdId());
        assertEquals("{\"picId\":\"p1\"}", in.getBody());

        // from the app, encrypted
        MqttUtils.initAlfMsgConfig(true, false);
        // Publishing by the server id "note" goes out on NoteServer's publish topic, which is the
        // topic the peer subscribed to.
        MqttUtils.publish("note", 50005, "{\"channelName\":\"ch-1\"}");
        services.runUntil("message published", () -> !published.isEmpty());
        byte[] frame = published.take().getPayload();
        // The raw payload does not contain ch-1, which shows the body was encrypted on the wire;
        // unpackMsg then returns the original JSON.
        assertFalse(new String(frame, StandardCharsets.UTF_8).contains("ch-1"));
        AlfMsgInfo out = AlfMsgUtils.unpackMsg(frame);
        assertTrue(out.isEncrypt());
        assertEquals(50005, out.getCmdId());
        assertEquals("{\"channelName\":\"ch-1\"}", out.getBody());
        // The publish topic is built as cs:note/<user id>/<app id> from the server id and the id
        // given to connectMQTT, for example cs:note/user-1/ followed by the app id.
        assertEquals("cs:note/user-1/" + MqttConfig.getAppId(), server.getPublishTopic());
    }
}
