/*
 * Checks that the household health-code screen gets a code made by the server and lists the room's
 * members. The screen is opened through its ARouter path by an owner whose first room is current.
 * Before the screen opens, the code query has no "result". After the screen shows a picture and at
 * least one member, the same query returns an image URL, so loading the screen is what creates the
 * code.
 */
package com.galvito.module.room.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.app_baselib.UserManage;
import com.galvito.module.room.HomeUser;
import com.galvito.module.room.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The household health code ("/room/MyHealthCodeActivity" from the Me tab) and the room's members. */
@RunWith(RobolectricTestRunner.class)
public class MyHealthCodeActivityTest {

    @Test
    public void theCodeIsMadeByTheServerAndShownWithTheMembers() throws Exception {
        HomeUser.signIn("13800009601");
        HomeUser.ownRoom("C001-B1U2-201");
        HomeUser.useFirstRoom();
        // The query pairs the room's house code with the account's bind uuid. It is sent unchanged
        // before and after the screen runs, so both answers describe the same household.
        String ask = "{\"houseCode\":\"C001-B1U2-201\",\"uuid\":\"" + UserManage.getInstance().getAccountTypeInfo().getBindUuid() + "\"}";
        assertFalse(HomeUser.post("/api-pre/qr-code/queryHouseholdQrCodeUrl", ask).has("result"));

        ARouter.getInstance().build("/room/MyHealthCodeActivity").navigation();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MyHealthCodeActivity screen = Robolectric.buildActivity(MyHealthCodeActivity.class, intent).setup().get();
        ImageView code = screen.findViewById(R.id.iv_qrcode);
        RecyclerView members = screen.findViewById(R.id.view_recyclerview);
        // none yet: the screen has the server make one, and shows its picture
        HomeUser.waitFor("the code", () -> code.getDrawable() != null && members.getAdapter().getItemCount() > 0);
        // The URL is only checked to point at the image endpoint, because the code value comes
        // from the server.
        assertTrue(HomeUser.post("/api-pre/qr-code/queryHouseholdQrCodeUrl", ask).get("result").getAsString().contains("/api-pre/qr-code/image?code="));
        // Exactly one member row is expected for this newly owned room. Its account type label is
        // the owner's.
        assertEquals(1, members.getAdapter().getItemCount());
        assertEquals("人员类型:业主", ((TextView) screen.findViewById(R.id.tv_accounttype)).getText().toString());
    }
}
