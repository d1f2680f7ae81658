/*
 * Checks that a ring arriving while the app sits in the background shows up as a notification
 * instead of a started activity, and that sending that notification's content intent opens the
 * call screen. A fresh rig is built before each test and stopped after it; the test logs in
 * through it, uses its intercom stub to ring, and waits through its services until background work
 * has produced each expected state.
 */
package com.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.galvito.testing.IntercomRig;
import com.lib.common.activity.MyPhoneVideoChatActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A door call while the app is in the background: a notification whose click opens the call screen with the call's command. */
@RunWith(RobolectricTestRunner.class)
public class CallNotificationTest {
    private IntercomRig rig;

    @Before
    public void start() throws Exception {
        rig = new IntercomRig();
    }

    @After
    public void stop() throws Exception {
        rig.stop();
    }

    @Test
    public void callInTheBackgroundIsNotifiedAndItsClickOpensTheCallScreen() throws Exception {
        String uid = rig.login("13800000001");
        // The main screen is opened, paused and stopped before the ring so that no screen is in
        // the foreground when the call arrives.
        rig.openMain().pause().stop();
        rig.loggedIn(uid);
        // The returned channel identifies this call on the intercom stub and is used below to read
        // its ring state.
        String ch = rig.intercom.ring(uid, 1, "1号门口机", "阳光花园1栋1单元");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Work posting the notification runs in the background, so the rig's services are driven
        // until at least one notification exists before anything is asserted.
        rig.services.runUntil("a notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        // No activity may have started yet: in the background the call must surface only as a
        // notification.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The notification title is the device name passed to ring.
        assertEquals("1号门口机", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        shown.get(0).contentIntent.send();
        MyPhoneVideoChatActivity screen = rig.started(MyPhoneVideoChatActivity.class);
        // The call screen reports ringing back to the stub; a ringCode of 200 on the call record
        // shows that happened.
        rig.services.runUntil("ringing", () -> rig.intercom.call(ch).ringCode == 200);
        // The address view joins the location and the device name with a newline, location first.
        assertEquals("阳光花园1栋1单元\n1号门口机", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
    }
}
