/*
 * Tests the pass-record screen, which is opened through ARouter and holds two tab fragments:
 * passes and door opens. Each test signs in before calling open(), because the activity is created
 * and resumed at once. The first test opens a door through the server and expects the open in both
 * lists. The second has no room and expects both empty views. The third feeds records straight
 * into the pass fragment's callback to check how it groups them by day.
 */
package com.galvito.module.room.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.module.room.HomeUser;
import com.galvito.module.room.R;
import com.galvito.module.room.adapter.CurrentRecordAdapter;
import com.galvito.module.room.adapter.OpenDoorRecordAdapter;
import com.galvito.module.room.entity.CurrentRecordEntity;
import com.galvito.module.room.entity.CurrentRecordLiseEntity;
import com.galvito.module.room.fragment.OpenDoorRecordListFragment;
import com.galvito.module.room.fragment.PassRecordListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pass and door-open records of the current room ("/room/PassRecordActivity" from the Me tab). */
@RunWith(RobolectricTestRunner.class)
public class PassRecordActivityTest {

    /**
     * ARouter only records the start. The activity is then built from the intent that Robolectric
     * captured on the application and run through setup.
     */
    private static PassRecordActivity open() {
        ARouter.getInstance().build("/room/PassRecordActivity").navigation();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PassRecordActivity.class, intent).setup().get();
    }

    /**
     * Returns the first attached fragment of the given type. The test fails, naming the type, when
     * there is none.
     */
    private static <T extends Fragment> T tab(PassRecordActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.mRecyclerView);
    }

    @Test
    public void recordsOfTheRoomAreListed() throws Exception {
        HomeUser.signIn("13800009101");
        HomeUser.ownRoom("C001-B1U1-102");
        String roomId = HomeUser.useFirstRoom().getRoom_id();
        // Taken before the open so that the recorded pass time can be required to be no earlier.
        long opened = System.currentTimeMillis();
        HomeUser.post("/api-im/OneOpen/openDoor", "{\"roomId\":\"" + roomId + "\",\"doorId\":\"C001-G1\"}");

        PassRecordActivity activity = open();
        PassRecordListFragment passes = tab(activity, PassRecordListFragment.class);
        OpenDoorRecordListFragment opens = tab(activity, OpenDoorRecordListFragment.class);
        // The two lists load separately, so the wait lasts until each one has at least one row.
        HomeUser.waitFor("records", () -> list(passes).getAdapter().getItemCount() > 0
                && list(opens).getAdapter().getItemCount() > 0);

        // the door just opened (a way in at that gate), the one pass, under the title of its day
        CurrentRecordAdapter passAdapter = (CurrentRecordAdapter) list(passes).getAdapter();
        // Two rows are expected: the day's title at index 0 and the pass itself at index 1.
        assertEquals(2, passAdapter.getItemCount());
        CurrentRecordEntity pass = passAdapter.getItems().get(1);
        assertEquals("东门", pass.getDoorName());
        assertTrue(pass.getPassTime() >= opened);
        // In/out flag 1 is expected for a pass created by opening a door.
        assertEquals(1, pass.getInOutFlag());
        OpenDoorRecordAdapter openAdapter = (OpenDoorRecordAdapter) list(opens).getAdapter();
        assertEquals(1, openAdapter.getItemCount());
        assertEquals("东门", openAdapter.getItems().get(0).getDoorName());
        // The open-record list has data, so its empty view stays hidden.
        assertEquals(View.GONE, opens.getView().findViewById(R.id.view_empty).getVisibility());
    }

    @Test
    public void withoutARoomBothListsAreEmpty() throws Exception {
        HomeUser.signIn("13800009102");

        PassRecordActivity activity = open();
        // Idling the main looper runs the posted work first, so the empty state is final when it
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : Arrays.asList(tab(activity, PassRecordListFragment.class), tab(activity, OpenDoorRecordListFragment.class))) {
            assertEquals(View.VISIBLE, f.getView().findViewById(R.id.view_empty).getVisibility());
            assertEquals(View.GONE, list(f).getVisibility());
        }
    }

    /** Records come grouped by day: a title row per day, in the order the days first appear. */
    @Test
    public void passRecordsAreGroupedByDay() throws Exception {
        HomeUser.signIn("13800009102");
        PassRecordListFragment passes = tab(open(), PassRecordListFragment.class);
        // One day in milliseconds: 24 × 60 × 60 × 1000.
        long day = 86_400_000L;
        long now = System.currentTimeMillis();
        List<CurrentRecordEntity> records = new ArrayList<>();
        // Records are now, three days ago and one second ago. The first and third share today; the
        // second is on an earlier day.
        for (long t : new long[]{now, now - 3 * day, now - 1000}) {
            CurrentRecordEntity e = new CurrentRecordEntity();
            e.setPassTime(t);
            records.add(e);
        }
        // Hands the page straight to the fragment's request callback, with no server call.
        passes.onCurrentRecordRequst(new CurrentRecordLiseEntity(records, 1, 20, 1, 3));

        List<CurrentRecordEntity> rows = ((CurrentRecordAdapter) list(passes).getAdapter()).getItems();
        // Trace: the today title, then now, then now-1000, then the earlier day's title, then
        // now-3 days, which gives 5 rows. Title rows have view type 1 and records 0. Records keep
        // their input order within a day, so records[2] sits at row 2 and records[1] at row 4.
        assertEquals(5, rows.size());
        assertEquals("今天", rows.get(0).getTitle());
        assertEquals(Arrays.asList(1, 0, 0, 1, 0), Arrays.asList(rows.get(0).getViewType(), rows.get(1).getViewType(),
                rows.get(2).getViewType(), rows.get(3).getViewType(), rows.get(4).getViewType()));
        assertEquals(records.get(2), rows.get(2));
        assertEquals(records.get(1), rows.get(4));
        assertEquals(View.GONE, passes.getView().findViewById(R.id.view_empty).getVisibility());
    }
}
