/*
 * Tests the family-member list of the current room. A member added through the server appears in
 * the list. Renaming it through the edit form reloads the list. Deleting it after a confirm dialog
 * leaves one row, both on screen and on the server. The helpers reach the list through the
 * activity's first fragment, a MemberListFragment, and AddMemberActTest reuses open and rows with
 * type 2 for tenants.
 */
package com.galvito.module.room.activity.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.module.room.HomeUser;
import com.galvito.module.room.R;
import com.galvito.module.room.Screens;
import com.galvito.module.room.fragment.MemberListFragment;
import com.google.gson.JsonArray;
import com.lib.common.base.RBaseAdapter;
import com.lib.common.entity.MemberEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The family members of the current room ("/room/MemberManageActivity", view_account_type 1). */
@RunWith(RobolectricTestRunner.class)
public class MemberManageActivityTest {

    /**
     * The list type goes in the "view_account_type" extra. Type 1 shows the family title and type
     * 2 the tenant title.
     */
    static MemberManageActivity open(int type) {
        ARouter.getInstance().build("/room/MemberManageActivity").withInt("view_account_type", type).navigation();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MemberManageActivity.class, intent).setup().get();
    }

    /**
     * Assumes the manager's first fragment is the member list. The adapter cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    static RBaseAdapter<MemberEntity> rows(MemberManageActivity screen) {
        MemberListFragment list = (MemberListFragment) screen.getSupportFragmentManager().getFragments().get(0);
        return (RBaseAdapter<MemberEntity>) ((RecyclerView) list.getView().findViewById(R.id.mRecyclerView)).getAdapter();
    }

    /**
     * The server's members for the room and type, read from result.body. The type is sent as a
     * JSON string.
     */
    static JsonArray members(String roomId, int type) throws Exception {
        return HomeUser.post("/api-pre/pre/familymem/findFamilyMemsList", "{\"roomId\":\"" + roomId
                + "\",\"familyMemberType\":\"" + type + "\"}").getAsJsonObject("result").getAsJsonArray("body");
    }

    @Test
    public void membersAreListedEditedAndDeleted() throws Exception {
        HomeUser.signIn("13800010001");
        HomeUser.ownRoom("C003-B1U2-101");
        String roomId = HomeUser.useFirstRoom().getRoom_id();
        // Seeds one family member with relation code 19, an 18-character ID number and a Base64
        // PNG face.
        HomeUser.post("/api-pre/pre/familymem/addFamilyMemInfo", "{\"roomId\":\"" + roomId
                + "\",\"familyMemberType\":\"1\",\"info\":{\"name\":\"李华\",\"relationCode\":\"19\","
                + "\"identityCardNum\":\"440300199001011234\",\"faceImageId\":\"" + AddMemberActTest.facePng() + "\"}}");

        MemberManageActivity screen = open(1);
        assertEquals("我的家人", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        // Two rows are expected once the seeded member is listed.
        HomeUser.waitFor("members", () -> rows(screen).getItemCount() == 2);
        // The position is found by name, so the test does not depend on row order.
        int li = Screens.row(list(screen), (MemberEntity m) -> "李华".equals(m.getName()));

        // open one: the form is filled from the stand-in; a new name is saved and the list follows
        tapRowChild(screen, li, R.id.tv_user_edit);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        AddMemberAct form = Robolectric.buildActivity(AddMemberAct.class, edit).setup().get();
        // The form fills its fields asynchronously. Waiting for the loaded name keeps the new text
        // from being overwritten.
        HomeUser.waitFor("detail", () -> "李华".equals(((TextView) form.findViewById(R.id.et_name)).getText().toString()));
        ((TextView) form.findViewById(R.id.et_name)).setText("李小华");
        form.findViewById(R.id.bt_confirm).performClick();
        HomeUser.waitFor("saved", form::isFinishing);
        // The list is matched by the new name, because the row count does not change on a rename.
        HomeUser.waitFor("list reloaded", () -> rows(screen).getData().stream().anyMatch(m -> "李小华".equals(m.getName())));

        // delete one, after the dialog
        tapRowChild(screen, Screens.row(list(screen), (MemberEntity m) -> "李小华".equals(m.getName())), R.id.tv_user_del);
        // Delete asks first, and only the dialog's confirm sends it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        HomeUser.waitFor("deleted", () -> rows(screen).getItemCount() == 1);
        // The server is checked as well, so the test does not depend on the screen's reload alone.
        assertEquals(1, members(roomId, 1).size());
    }

    private static RecyclerView list(MemberManageActivity screen) {
        MemberListFragment f = (MemberListFragment) screen.getSupportFragmentManager().getFragments().get(0);
        return f.getView().findViewById(R.id.mRecyclerView);
    }

    /**
     * Lays the list out at 1080×4000 so view holders exist for the rows, then clicks the child
     * with the given id instead of the row itself.
     */
    private static void tapRowChild(MemberManageActivity screen, int position, int id) {
        RecyclerView rv = list(screen);
        rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }
}
