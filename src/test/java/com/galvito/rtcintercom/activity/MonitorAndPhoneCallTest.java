/*
 * Reuses the door-call flow for MonitorRoomVideoChatActivity and PhoneVideoChatActivity by
 * changing the class that the app's call config starts. answered installs a config whose
 * getStartCallActivity returns the requested type, opens the main screen, rings with the given
 * call mode and answers. The two tests then either hang up from the app or open the door. Sign-in
 * happens in @Before, while the main screen opens only inside answered, after the config is in
 * place.
 */
package com.galvito.rtcintercom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galvito.rtcintercom.R;
import com.galvito.rtcintercom.RtcVideoChatManager;
import com.galvito.testing.IntercomRig;
import com.lib.common.AlfRtcIntercomConfig;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.IntercomServer;

/**
 * The other call screens, started as their code starts them: the configured call screen gets the
 * incoming call's command. A call from the room's indoor screen (mode 3) on the monitor screen, a
 * call to the room number (mode 2) on the phone screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorAndPhoneCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IntercomRig rig;
    private String uid;

    @Before
    public void signedIn() throws Exception {
        rig = new IntercomRig();
        uid = rig.login("13800000001");
    }

    @After
    public void stop() throws Exception {
        rig.stop();
    }

    /** The app's configuration with another call screen; then the main screen connects. */
    private <T extends BaseVideoChatActivity> T answered(Class<T> type, int callMode, String[] ch) throws Exception {
        // Installed before openMain and loggedIn, so the incoming call is routed to the requested
        // screen class instead of the default one.
        RtcVideoChatManager.initConfig(app, new AlfRtcIntercomConfig(app) {
            @Override
            public Class<? extends BaseVideoChatActivity> getStartCallActivity() {
                return type;
            }
        });
        rig.openMain();
        rig.loggedIn(uid);
        // The channel name the stub server assigns is written to ch[0] so the test can look up the
        // stub's record of this call.
        ch[0] = rig.intercom.ring(uid, callMode, "101室内屏", "阳光花园1栋1单元");
        T screen = rig.started(type);
        screen.findViewById(R.id.btn_intercom).performClick();
        rig.services.runUntil("answered and in the channel", () -> screen.rtcCmdCtrlPresenter.getRtcState() == 3 && screen.isJoinChannel);
        return screen;
    }

    @Test
    public void callFromTheIndoorScreenIsAnsweredAndHungUp() throws Exception {
        String[] ch = new String[1];
        MonitorRoomVideoChatActivity screen = answered(MonitorRoomVideoChatActivity.class, 3, ch);
        screen.findViewById(R.id.btn_hang_up).performClick();
        IntercomServer.Call call = rig.intercom.call(ch[0]);
        rig.services.runUntil("hung up", () -> call.ended);
        // The hang-up button ends the call with hangUpType 1, which the stub records once the call
        // has ended.
        assertEquals(1, call.hangUpType);
        // 300 ms of idling is enough for the screen to finish after hanging up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callToTheRoomNumberOpensTheDoor() throws Exception {
        String[] ch = new String[1];
        PhoneVideoChatActivity screen = answered(PhoneVideoChatActivity.class, 2, ch);
        screen.findViewById(R.id.btn_open_lock).performClick();
        rig.services.runUntil("door opened and answered", () -> screen.rtcCmdCtrlPresenter.getRtcState() == 7);
        assertTrue(rig.intercom.call(ch[0]).doorOpened);
        // The phone screen finishes within three seconds of the door-open reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
    }
}
