/*
 * Hosts the Home tab fragment, taken from the IHomeProvider, in a bare AppCompatActivity. The
 * current room is switched twice: once through the room manager's switch dialog and once through
 * the Home tab's room picker. After each switch, both the current room in UserManage and the Home
 * tab's address follow. The second test calls permissionPhotograph directly with the permissions
 * granted and expects exactly one start for a result.
 */
package com.galvito.module.room.activity.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.app_baselib.UserManage;
import com.galvito.module.room.HomeUser;
import com.galvito.module.room.R;
import com.galvito.module.room.Screens;
import com.galvito.module.room.activity.SelectRoomyActivity;
import com.galvito.module.room.adapter.RoomListAdapter;
import com.galvito.module.room.adapter.RoomManageAdapter;
import com.galvito.module.room.fragment.HomeFragment;
import com.galvito.module.user.mvp.photograph.MyUserPhotographActivity;
import com.lib.common.provider.IHomeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A resident's rooms: the list (Me tab, "/room/RoomManageActivity"), switching the current room. */
@RunWith(RobolectricTestRunner.class)
public class RoomManageActivityTest {

    /**
     * Takes the application's next recorded start, so each call uses up one start.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void roomsAreListedAndTheCurrentOneSwitchedWithTheHomeTabFollowing() throws Exception {
        HomeUser.signIn("13800009501");
        HomeUser.ownRoom("C001-B1U2-102");
        HomeUser.ownRoom("C003-B1U1-101");
        IHomeProvider provider = ARouter.getInstance().navigation(IHomeProvider.class);
        // A new HomeFragment is put in the provider first, so the fragment added below is that
        // one.
        provider.setFragment(new HomeFragment());
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be found right away.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, provider.getFragment()).commitNow();
        TextView address = main.findViewById(R.id.tv_address);
        // The first room owned is expected to be current, with its community name shown.
        HomeUser.waitFor("the first room", () -> "阳光花园".equals(address.getText().toString()));

        ARouter.getInstance().build("/room/RoomManageActivity").navigation();
        RoomManageActivity rooms = Robolectric.buildActivity(RoomManageActivity.class, started()).setup().get();
        RecyclerView list = rooms.findViewById(R.id.mRecyclerView);
        // the current room under its title, then the other one
        HomeUser.waitFor("the rooms", () -> list.getAdapter().getItemCount() == 4);
        RoomManageAdapter adapter = (RoomManageAdapter) list.getAdapter();
        assertEquals("C001-B1U2-102", adapter.getMyRoom().getRoom_id());
        assertEquals("C003-B1U1-101", adapter.getData().get(3).getRoom_id());

        rooms.findViewById(R.id.tv_switch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView choices = dialog.findViewById(R.id.rv_content);
        // Tapping row 0 is expected to make the C003 room current. The address is checked without
        // a wait, so it must change on the tap itself.
        Screens.tapRow(choices, 0);
        assertEquals("C003-B1U1-101", UserManage.getInstance().getRoomInfo().getRoom_id());
        assertEquals("天河公馆", address.getText().toString());

        // and back from the Home tab's room picker
        address.performClick();
        // Tapping the address starts the picker, which is built from the intent the application
        // recorded.
        SelectRoomyActivity picker = Robolectric.buildActivity(SelectRoomyActivity.class, started()).setup().get();
        RecyclerView pickList = picker.findViewById(R.id.mRecyclerView);
        HomeUser.waitFor("the rooms to pick", () -> pickList.getAdapter().getItemCount() == 2);
        // The picker's order is not assumed. The row is chosen by checking which room comes first.
        Screens.tapRow(pickList, ((RoomListAdapter) pickList.getAdapter()).getItems().get(0).getRoom_id().equals("C001-B1U2-102") ? 0 : 1);
        assertEquals("阳光花园", address.getText().toString());
        assertEquals("C001-B1U2-102", UserManage.getInstance().getRoomInfo().getRoom_id());
    }

    /** The photograph permission path is woven by hand: the aspect runs it once, no second time. */
    @Test
    public void theHandWovenPhotographPathRunsOnce() throws Exception {
        HomeUser.signIn("13800009502");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RoomManageActivity rooms = Robolectric.buildActivity(RoomManageActivity.class).setup().get();
        // Called directly rather than through a click.
        rooms.permissionPhotograph();
        assertEquals(MyUserPhotographActivity.class.getName(), shadowOf(rooms).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A null on the second read shows that only one start was recorded.
        assertNull(shadowOf(rooms).getNextStartedActivityForResult());
    }
}
