package com.galvito.module.room.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.entity.DoorInfo;
import com.galvito.baselib.util.GsonUtil;
import com.galvito.module.room.HomeUser;
import com.galvito.module.room.R;
import com.galvito.module.room.Screens;
import com.galvito.testing.IntercomRig;
import com.google.gson.JsonArray;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone-open ("/room/DoorManagerActivity" with the Home tab's doors): open a door, see the door unit's answer. */
@RunWith(RobolectricTestRunner.class)
public class DoorManagerActivityTest {

    private static String state(DoorManagerActivity a) {
        return ((TextView) a.findViewById(R.id.tv_open_door_state)).getText().toString();
    }

    /**
     * A new rig for each test, stopped after it, so no connection carries over.
     */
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
    public void aDoorIsOpenedAndTheResultShown() throws Exception {
        HomeUser.signIn("13800009401");
        HomeUser.ownRoom("C001-B1U2-101");
        HomeUser.ownRoom("C002-B1U1-102");
        String roomId = HomeUser.useFirstRoom().getRoom_id();
        // useFirstRoom takes the first room, so the first ownRoom call decides the room whose
        // records are read below.
        assertEquals("C001-B1U2-101", roomId);
        // The gates are fetched directly and handed over as "door_list", the way the Home tab
        // passes them.
        JsonArray gates = HomeUser.post("/api-pre/app/housing/queryGateListForOneOpen", "{}").getAsJsonArray("result");
        ArrayList<DoorInfo> doors = new ArrayList<>();
        gates.forEach(g -> doors.add(GsonUtil.GsonToBean(g.toString(), DoorInfo.class)));

        ARouter.getInstance().build("/room/DoorManagerActivity").withParcelableArrayList("door_list", doors).navigation();
        // ARouter starts the screen through the application; the screen is then built from that
        // intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DoorManagerActivity screen = Robolectric.buildActivity(DoorManagerActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_door_type);
        // the gates of both communities: 阳光花园's, then 翠湖雅苑's
        assertEquals(6, list.getAdapter().getItemCount());

        // an offline door can't be opened
        Screens.tapRow(list, 2);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_door_succeed).getVisibility());

        // the app is not connected to the intercom yet: no door's answer within 5 s, the open failed
        Screens.tapRow(list, 1);
        assertEquals("正在开门...", state(screen));
        // Waits until the back end has recorded the open, so the timeout below starts only after
        // the tap's request is done.
        HomeUser.waitFor("the open recorded", () -> HomeUser.post("/api-im/OneOpen/queryOneOpenRecordPage",
                "{\"body\":{\"roomId\":\"" + roomId + "\"},\"pageNum\":1,\"pageSize\":20}").getAsJsonObject("result")
                .getAsJsonArray("body").size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Six seconds of looper time passes the 5-second wait for the door's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("开锁失败，请稍后重试", state(screen));

        // connected (the main screen): a gate of the other community opens, and the door unit's answer
        // comes from the intercom through the broker
        rig.openMain();
        rig.loggedIn(UserManage.getInstance().getLoginUuid());
        // Moves only the looper's clock; the sleep below moves the real clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(1000); // taps less than a second apart (by the clock) are dropped
        Screens.tapRow(list, 3);
        // The answer arrives on the rig's threads, so the rig's own wait is used here rather than
        // HomeUser.waitFor.
        rig.services.runUntil("the door's answer", () -> screen.findViewById(R.id.tv_door_succeed).getVisibility() == View.VISIBLE);
    }
}
