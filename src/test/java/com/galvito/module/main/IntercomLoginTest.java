/*
 * Signs a user in and opens the main screen. It then checks through IntercomRig that the intercom
 * server sees a login on the user's sc topic, followed by at least two heartbeats. start shortens
 * the heartbeat interval to 1 s and stop puts it back to 30 s, so the wait lasts seconds.
 */
package com.galvito.module.main;

import static org.junit.Assert.assertEquals;


import com.galvito.mqttlib.MqttConfig;
import com.galvito.testing.IntercomRig;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.IntercomServer;

/** The main screen of a signed-in user connects to MQTT and logs in to the intercom; heartbeats follow. */
@RunWith(RobolectricTestRunner.class)
public class IntercomLoginTest {
    private IntercomRig rig;

    @Before
    public void start() throws Exception {
        rig = new IntercomRig();
        // Set before the main screen opens so the first heartbeats already use the 1 s interval.
        MqttConfig.setHeartbeatInterval(1000);
    }

    @After
    public void stop() throws Exception {
        MqttConfig.setHeartbeatInterval(30 * 1000);
        rig.stop();
    }

    @Test
    public void signedInUserLogsInToTheIntercomAndSendsHeartbeats() throws Exception {
        String uid = rig.login("13800000002");
        rig.openMain();
        IntercomServer.Session session = rig.loggedIn(uid);
        // The topic is built from the user id and the MQTT app id.
        assertEquals("sc:rtcIntercom/" + uid + "/" + MqttConfig.getAppId(), session.scTopic);
        // Two heartbeats show the repeat is running, not just a single send after login.
        rig.services.runUntil("heartbeats", () -> session.heartbeats >= 2);
    }
}
