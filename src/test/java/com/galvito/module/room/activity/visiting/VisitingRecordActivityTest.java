/*
 * Seeds two visits through the server for a newly owned room: one that ended two days ago and one
 * running today. The visit-record and visit-info screens are then opened from tiles on the
 * visitor-manage screen. tabs waits until no tab is refreshing, then reads each tab's visitor
 * names in fragment-manager order, so each tab's whole list can be compared. The record test also
 * applies the title bar's day filter and clears it through its label. The info test checks which
 * tabs hold the visits.
 */
package com.galvito.module.room.activity.visiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.module.room.HomeUser;
import com.galvito.module.room.R;
import com.galvito.module.room.entity.VisitingInfoEntity;
import com.galvito.module.room.fragment.VisitingInfoListFrg;
import com.lib.common.base.RBaseAdapter;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The visits of the room by status (tabs) and date, from "/room/VisitorManageActivity". */
@RunWith(RobolectricTestRunner.class)
public class VisitingRecordActivityTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86_400_000L;

    /**
     * Signs in an owner of the room, who invited a visitor two days ago and one for today, as the
     * invitation form sends them (status 1).
     */
    private static void twoVisits(String phone, String room) throws Exception {
        HomeUser.signIn(phone);
        HomeUser.ownRoom(room);
        String roomId = HomeUser.useFirstRoom().getRoom_id();
        long now = System.currentTimeMillis();
        // The old visit runs from three days ago to two days ago. Today's visit started a minute
        // ago and ends half a day from now.
        for (String[] v : new String[][]{{"旧访客", String.valueOf(now - 3 * DAY), String.valueOf(now - 2 * DAY)},
                {"今日访客", String.valueOf(now - 60_000), String.valueOf(now + DAY / 2)}}) {
            HomeUser.post("/api-pre/pre/visitRecord/addVisitRecord", "{\"roomId\":\"" + roomId + "\",\"status\":1,\"info\":{\"name\":\""
                    + v[0] + "\",\"phone\":\"13700000000\",\"startTime\":" + v[1] + ",\"endTime\":" + v[2] + "}}");
        }
    }

    /**
     * Opens the manage screen through ARouter, taps the tile, and builds the activity that the tap
     * started. The manage screen itself is not returned.
     */
    private static <T extends Activity> T fromManage(int tile, Class<T> type) {
        ARouter.getInstance().build("/room/VisitorManageActivity").navigation();
        VisitorManageActivity manage = Robolectric.buildActivity(VisitorManageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        manage.findViewById(tile).performClick();
        Intent started = shadowOf(manage).getNextStartedActivity();
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The tabs' lists, in the order of the tabs. */
    private static List<Fragment> lists(FragmentActivity screen) {
        // Relies on the fragment manager listing the tabs in tab order. Other fragments are
        // filtered out.
        return screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VisitingInfoListFrg).collect(Collectors.toList());
    }

    /** The names each tab lists, once every tab has its answer. */
    @SuppressWarnings("unchecked")
    private static List<List<String>> tabs(FragmentActivity screen, int count) throws Exception {
        // The count check makes sure every tab fragment exists. The wait watches refresh state
        // rather than rows, because an empty tab never gains a row.
        List<Fragment> frgs = lists(screen);
        assertEquals(count, frgs.size());
        HomeUser.waitFor("lists", () -> frgs.stream().noneMatch(f -> ((android.support.v4.widget.SwipeRefreshLayout)
                f.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing()));
        return frgs.stream().map(f -> ((RBaseAdapter<VisitingInfoEntity>) ((RecyclerView) f.getView()
                .findViewById(R.id.mRecyclerView)).getAdapter()).getData().stream()
                .map(VisitingInfoEntity::getVisitName).collect(Collectors.toList())).collect(Collectors.toList());
    }

    @Test
    public void visitsAreListedByStatusAndDate() throws Exception {
        twoVisits("13800010004", "C003-B1U2-102");
        VisitingRecordActivity records = fromManage(R.id.cl_visiting_record, VisitingRecordActivity.class);

        // 全部 / 已访 / 过期
        List<List<String>> lists = tabs(records, 3);
        // Newest first: today's visit, then the old one.
        assertEquals(java.util.Arrays.asList("今日访客", "旧访客"), lists.get(0));
        assertEquals(0, lists.get(1).size());
        // Only the ended visit counts as expired. The visited tab is empty and shows its empty
        // view.
        assertEquals(java.util.Collections.singletonList("旧访客"), lists.get(2));
        Fragment visited = lists(records).get(1);
        assertEquals(View.VISIBLE, visited.getView().findViewById(R.id.view_empty).getVisibility());

        // the calendar of the title bar: today's visits on the tab shown
        ((ViewGroup) records.findViewById(R.id.lyRightContainer)).getChildAt(0).performClick();
        // The calendar opens a popup, and its day button filters to today.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_day).performClick();
        lists = tabs(records, 3);
        // The old visit is gone and today's remains.
        assertTrue(lists.get(0).contains("今日访客") && !lists.get(0).contains("旧访客"));
        Fragment all = lists(records).get(0);
        // The filter label on the tab shows the chosen day.
        assertEquals("今天", ((TextView) all.getView().findViewById(R.id.tv_screen_date)).getText().toString());

        // tapping the filter label clears it
        all.getView().findViewById(R.id.tv_screen_date).performClick();
        // After the label is cleared, both visits return.
        HomeUser.waitFor("all again", () -> ((RecyclerView) all.getView().findViewById(R.id.mRecyclerView)).getAdapter().getItemCount() == 2);
    }

    /** Visit information: all (0), agreed (98: 2 and 7), refused (4), for approval (3). */
    @Test
    public void agreedVisitsAreOnTheirOwnTab() throws Exception {
        twoVisits("13800010005", "C003-B1U2-201");
        VisitingInfoActivity info = fromManage(R.id.cl_visiting_info, VisitingInfoActivity.class);

        // Four tabs. The agreed tab is expected to hold only today's visit, and the refused and
        // for-approval tabs are expected to be empty.
        List<List<String>> lists = tabs(info, 4);
        assertEquals(java.util.Arrays.asList("今日访客", "旧访客"), lists.get(0));
        assertEquals(java.util.Collections.singletonList("今日访客"), lists.get(1));
        assertEquals(0, lists.get(2).size());
        assertEquals(0, lists.get(3).size());
    }
}
