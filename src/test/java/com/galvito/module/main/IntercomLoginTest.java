package com.galvito.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.entity.LoginEntity;
import com.galvito.baselib.util.GsonUtil;
import com.galvito.mqttlib.MqttConfig;
import com.galvito.testing.IntercomRig;

import java.time.Duration;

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
        assertEquals("sc:rtcIntercom/" + uid + "/" + MqttConfig.getAppId(), session.scTopic);
        rig.services.runUntil("heartbeats", () -> session.heartbeats >= 2);
    }

    @Test
    public void refusedLoginSendsNoHeartbeatsAndIsTriedAgain() throws Exception {
        String uid = rig.login("13800000002");
        UserManage.getInstance().setLoginInfo(GsonUtil.GsonToBean("{\"token\":\"expired\",\"uuid\":\"" + uid + "\"}", LoginEntity.class));
        rig.openMain();
        rig.services.runUntil("refused login", () -> rig.intercom.refused(uid) == 1);
        Thread.sleep(2500);
        rig.services.run();
        assertFalse(rig.intercom.heard(50099));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        rig.services.runUntil("second login", () -> rig.intercom.refused(uid) == 2);
    }
}
