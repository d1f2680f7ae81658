/*
 * Tests the Home tab as a host screen carries it: the IHomeProvider is fetched through ARouter,
 * given a fresh HomeFragment, and that fragment is added to a plain AppCompatActivity. A
 * MainScreen subscriber on the default EventBus records the unread counts and guide steps the tab
 * posts, and it is unregistered after each test. One test covers an owner with a room: the
 * address, the doors handed to the door screen, banner ads posted in by event, and the manual. The
 * other covers a resident without a home: the guide overlay and the screens that lead to binding
 * one.
 */
package com.galvito.module.room.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.app_baselib.entity.DoorInfo;
import com.galvito.module.room.HomeUser;
import com.galvito.module.room.R;
import com.galvito.module.room.activity.AuthorizeActivity;
import com.galvito.module.room.activity.DoorManagerActivity;
import com.galvito.module.room.activity.room.BindHousAct;
import com.lib.common.activity.WebViewActivity;
import com.lib.common.entity.AlfAdsEntity;
import com.lib.common.event.FreshBannerAdsEvent;
import com.lib.common.event.NewbieGuideEvent;
import com.lib.common.event.UpdataMsgNumEvent;
import com.lib.common.provider.IHomeProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Home tab as the main screen hosts it: the fragment of the home provider found through ARouter. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** What the Home tab tells the main screen. */
    public static class MainScreen {
        /**
         * Every posted value is kept in order, so a test can check one value or the whole
         * sequence.
         */
        final List<Integer> unread = new ArrayList<>();
        final List<Integer> guideSteps = new ArrayList<>();

        /**
         * EventBus chooses a subscriber method by its parameter type, so both methods can share a
         * name.
         */
        @Subscribe
        public void onEvent(UpdataMsgNumEvent e) {
            unread.add(e.getNum());
        }

        @Subscribe
        public void onEvent(NewbieGuideEvent e) {
            guideSteps.add(e.getStep());
        }
    }

    private final MainScreen main = new MainScreen();
    private AppCompatActivity host;
    private IHomeProvider home;

    private TextView address() {
        return host.findViewById(R.id.tv_address);
    }

    private void openHomeTab() {
        // The subscriber is registered before the fragment is added, so events posted while the
        // fragment starts are caught.
        EventBus.getDefault().register(main);
        home = ARouter.getInstance().navigation(IHomeProvider.class);
        home.setFragment(new HomeFragment()); // the provider outlives a test's main screen
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up right after
        // this call.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home.getFragment()).commitNow();
    }

    @After
    public void leave() {
        // Without this, the old subscriber would keep collecting events posted during later tests.
        EventBus.getDefault().unregister(main);
    }

    private Intent started() {
        // Each call removes and returns the oldest recorded start, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theCurrentRoomItsDoorsAdsAndUnreadMessages() throws Exception {
        HomeUser.signIn("13800009301");
        HomeUser.ownRoom("C001-B1U1-201");
        // The unread count is read before the tab opens, so the wait can match the exact number
        // the tab posts.
        int unread = HomeUser.post("/api-pre/pre/notification/informationList",
                "{\"roomId\":\"C001-B1U1-201\",\"informationType\":\"4\"}").getAsJsonObject("result").get("unreadCount").getAsInt();
        assertTrue(unread > 0);
        openHomeTab();
        HomeUser.waitFor("the room", () -> "阳光花园".equals(address().getText().toString()) && main.unread.contains(unread));

        // phone-open: the doors of the community, offline ones included
        HomeUser.waitFor("the doors", () -> {
            // The tap is repeated inside the wait because a tap made before the doors load starts
            // the screen without a door list.
            host.findViewById(R.id.cl_home_key).performClick();
            Intent doors = started();
            return doors != null && doors.getParcelableArrayListExtra("door_list") != null;
        });
        // Starts left over from the polling taps are dropped, so the next read returns the start
        // of this single tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        host.findViewById(R.id.cl_home_key).performClick();
        Intent doors = started();
        assertEquals(DoorManagerActivity.class.getName(), doors.getComponent().getClassName());
        List<DoorInfo> list = doors.getParcelableArrayListExtra("door_list");
        assertEquals(Arrays.asList("东门", "北门", "地库入口"), Arrays.asList(list.get(0).getDoorName(), list.get(1).getDoorName(), list.get(2).getDoorName()));
        // The third door is listed although its status is 0, which shows that offline doors are
        // included.
        assertEquals(0, list.get(2).getOnlineOfflineStatus());

        // the banner shows the ads the main screen hands over; a tap opens the ad's page
        AlfAdsEntity ad = new AlfAdsEntity();
        ad.setAdTimeLong(5);
        ad.setLink("https://docs.example/h5_html/operationManual.html#ad");
        // The ads reach the tab only through this event, which is the same path the main screen
        // uses.
        EventBus.getDefault().post(new FreshBannerAdsEvent(Arrays.asList(ad)));
        host.findViewById(R.id.view_banner).performClick();
        Intent page = started();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getExtras().toString().contains("#ad"));

        // the manual
        host.findViewById(R.id.ly_instructions).performClick();
        assertTrue(started().getExtras().toString().contains("operationManual.html"));
    }

    @Test
    public void aNewResidentIsGuidedAndAskedToBindAHome() throws Exception {
        HomeUser.signIn("13800009302");
        openHomeTab();
        // For a user without a room, guide step 0 is the signal, and the unread list must hold
        // exactly one zero.
        HomeUser.waitFor("no home", () -> main.guideSteps.contains(0));
        assertEquals("请绑定房屋", address().getText().toString());
        assertEquals(Arrays.asList(0), main.unread);

        // the main screen runs the guide's first step: its pages over the Home tab, a tap each
        ViewGroup content = host.findViewById(android.R.id.content);
        // The child count is saved before the guide runs, so the overlay can be detected and its
        // removal confirmed.
        int views = content.getChildCount();
        home.showGuideStep1();
        assertEquals(views + 1, content.getChildCount());
        // The loop is capped at ten taps, so an overlay page that never closes fails the assertion
        // below instead of hanging the test.
        for (int tap = 0; tap < 10 && content.getChildCount() > views; tap++) {
            content.getChildAt(views).performClick();
        }
        assertEquals(views, content.getChildCount());
        assertEquals(Arrays.asList(0, 1), main.guideSteps);

        address().performClick();
        assertEquals(BindHousAct.class.getName(), started().getComponent().getClassName());

        // phone-open without a home: the screen that sends the resident to bind one
        host.findViewById(R.id.cl_home_key).performClick();
        // The authorize screen is built to tap its apply button, which must start the bind screen
        // and finish itself.
        AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, started()).setup().get();
        authorize.findViewById(R.id.btn_apply).performClick();
        assertEquals(BindHousAct.class.getName(), started().getComponent().getClassName());
        assertTrue(authorize.isFinishing());
    }
}
