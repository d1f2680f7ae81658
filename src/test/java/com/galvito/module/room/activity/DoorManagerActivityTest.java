package com.galvito.module.room.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.app_baselib.entity.DoorInfo;
import com.galvito.baselib.util.GsonUtil;
import com.galvito.module.room.HomeUser;
import com.galvito.module.room.R;
import com.galvito.module.room.Screens;
import com.galvito.mqttlib.model.AlfMsgInfo;
import com.galvito.mqttlib.model.AlfMsgUtils;
import com.google.gson.JsonArray;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone-open ("/room/DoorManagerActivity" with the Home tab's doors): open a door, see the result. */
@RunWith(RobolectricTestRunner.class)
public class DoorManagerActivityTest {

    private static String state(DoorManagerActivity a) {
        return ((TextView) a.findViewById(R.id.tv_open_door_state)).getText().toString();
    }

    @Test
    public void aDoorIsOpenedAndTheResultShown() throws Exception {
        HomeUser.signIn("13800009401");
        HomeUser.ownRoom("C001-B1U2-101");
        String roomId = HomeUser.useFirstRoom().getRoom_id();
        JsonArray gates = HomeUser.post("/api-pre/app/housing/queryGateListForOneOpen", "{}").getAsJsonArray("result");
        ArrayList<DoorInfo> doors = new ArrayList<>();
        gates.forEach(g -> doors.add(GsonUtil.GsonToBean(g.toString(), DoorInfo.class)));

        ARouter.getInstance().build("/room/DoorManagerActivity").withParcelableArrayList("door_list", doors).navigation();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DoorManagerActivity screen = Robolectric.buildActivity(DoorManagerActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_door_type);
        assertEquals(3, list.getAdapter().getItemCount());

        // an offline door can't be opened
        Screens.tapRow(list, 2);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_door_succeed).getVisibility());

        Screens.tapRow(list, 0);
        assertEquals("正在开门...", state(screen));
        HomeUser.waitFor("the open recorded", () -> HomeUser.post("/api-im/OneOpen/queryOneOpenRecordPage",
                "{\"body\":{\"roomId\":\"" + roomId + "\"},\"pageNum\":1,\"pageSize\":20}").getAsJsonObject("result")
                .getAsJsonArray("body").size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // the door's answer, which the intercom topic server hands over on this tag
        org.simple.eventbus.EventBus.getDefault().post(new AlfMsgInfo(AlfMsgUtils.newAlfMsg(70001,
                "{\"code\":\"200\",\"doorId\":\"C001-G1\",\"info\":\"开门成功\"}")), "tag_rtc_rev_ext_cmd");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_door_succeed).getVisibility());

        // no answer within 5 s: the open failed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(1000); // taps less than a second apart (by the clock) are dropped
        Screens.tapRow(list, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("开锁失败，请稍后重试", state(screen));
    }
}
