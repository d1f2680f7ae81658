/*
 * Runs door-unit calls against IntercomRig, which brings a stub intercom server, the MQTT services
 * and a signed-in main screen. ring has the stub server ring the user, then takes the call screen
 * the app starts. It waits until the app reports ringing with code 200. The tests then answer and
 * open the door, let the door hang up, or leave the call unanswered. idle moves the main looper's
 * clock forward to reach the screen's timers.
 */
package com.galvito.rtcintercom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvito.testing.IntercomRig;
import com.lib.common.R;
import com.lib.common.activity.MyPhoneVideoChatActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.IntercomServer;

/** A door unit rings the signed-in resident (main screen open) over MQTT: the call screen, answer, open the door, hang up, timeout. */
@RunWith(RobolectricTestRunner.class)
public class DoorCallTest {
    private IntercomRig rig;
    private String uid;

    @Before
    public void signedInAndConnected() throws Exception {
        rig = new IntercomRig();
        uid = rig.login("13800000001");
        rig.openMain();
        rig.loggedIn(uid);
    }

    @After
    public void stop() throws Exception {
        rig.stop();
    }

    /**
     * channel is a one-element array so the helper can hand back the channel name that the stub
     * server chose, as well as the screen.
     */
    private MyPhoneVideoChatActivity ring(String[] channel) throws Exception {
        channel[0] = rig.intercom.ring(uid, 1, "1号门口机", "阳光花园1栋1单元");
        MyPhoneVideoChatActivity screen = rig.started(MyPhoneVideoChatActivity.class);
        rig.services.runUntil("ringing", () -> rig.intercom.call(channel[0]).ringCode == 200);
        return screen;
    }

    private void idle(int seconds) {
        // idleFor advances the main looper's clock and runs the tasks that fall due, which reaches
        // the ring timeout and finish delays without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void answeredCallOpensTheDoorAndEnds() throws Exception {
        String[] ch = new String[1];
        MyPhoneVideoChatActivity screen = ring(ch);
        IntercomServer.Call call = rig.intercom.call(ch[0]);
        assertEquals("阳光花园1栋1单元\n1号门口机", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
        ImageView picture = screen.findViewById(R.id.remote_thumb_view);
        rig.services.runUntil("the caller's picture", () -> picture.getDrawable() instanceof BitmapDrawable);

        // Thirty seconds into ringing is still inside the ring timeout, which lies between 50 and
        // 56 seconds, so the call is still live when answered.
        idle(30);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.findViewById(R.id.btn_intercom).performClick();
        rig.services.runUntil("answered and in the channel", () -> screen.rtcCmdCtrlPresenter.getRtcState() == 3 && screen.isJoinChannel);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_intercom).getVisibility());

        idle(30); // past the ring timeout: an answered call goes on
        // The call is now 60 seconds old, past the window in which an unanswered call ends, yet
        // the answered screen stays open.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_open_lock).performClick();
        rig.services.runUntil("door opened", () -> call.doorOpened);
        rig.services.runUntil("the answer to it", () -> screen.rtcCmdCtrlPresenter.getRtcState() == 7);
        // Three seconds is enough for the screen to finish after the door-open reply.
        idle(3);
        assertTrue(screen.isFinishing());
        assertFalse(screen.isJoinChannel);
    }

    @Test
    public void hangUpByTheDoorEndsTheCall() throws Exception {
        String[] ch = new String[1];
        MyPhoneVideoChatActivity screen = ring(ch);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.findViewById(R.id.btn_intercom).performClick();
        rig.services.runUntil("in the channel", () -> screen.isJoinChannel);

        rig.intercom.hangUp(ch[0]);
        // The stub's fromApp record containing 51003 shows the app replied to the door's hang-up;
        // only then is the finish delay idled through.
        rig.services.runUntil("hang-up answered", () -> rig.intercom.call(ch[0]).fromApp.contains(51003));
        idle(1);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unansweredCallEndsOnItsTimeout() throws Exception {
        String[] ch = new String[1];
        MyPhoneVideoChatActivity screen = ring(ch);
        // At 50 seconds the unanswered screen is still open; six more seconds cross the ring
        // timeout, so the limit lies between 50 and 56 seconds.
        idle(50);
        assertFalse(screen.isFinishing());
        idle(6);
        rig.services.runUntil("timeout hang-up", () -> rig.intercom.call(ch[0]).ended);
        // An unanswered call ends with hangUpType 100, while hangUpType 1 is sent when the hang-up
        // button is used.
        assertEquals(100, rig.intercom.call(ch[0]).hangUpType);
        idle(1);
        assertTrue(screen.isFinishing());
    }
}
