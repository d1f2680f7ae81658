/*
 * Robolectric tests that drive the start of the app: WelcomeActivity hands over to
 * LaunchAdsActivity, which hands over to MainActivity. The main screen's update dialog, ad
 * download, ad job, agreement, unread badge, guide and user reload are checked against replies
 * from the server. Each screen is built by hand from the intent the previous one started, which
 * nextScreen reads. Replies arrive off the main thread, so await keeps idling the main looper
 * until a condition holds. The ads table is shared by every test, so it is emptied before each
 * one; after each, the looper is drained and the user logged out.
 */
package com.galvito.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.entity.LoginEntity;
import com.galvito.baselib.permission.activity.BasePermissionActivity;
import com.galvito.baselib.util.GsonUtil;
import com.galvito.module.main.launchads.AlfAdsJobService;
import com.galvito.module.main.launchads.LaunchAdsActivity;
import com.greendao.AlfAdsEntityDao;
import com.lib.common.db.DbHelper;
import com.lib.common.entity.AlfAdsEntity;
import com.lib.common.event.NewbieGuideEvent;
import com.lib.common.event.ReloadOrUpdataUserInfoEvent;
import com.lib.common.event.UpdataMsgNumEvent;
import com.lib.common.provider.IBaseProvider;
import com.lib.common.provider.IHomeProvider;
import com.lib.common.provider.IMeProvider;
import com.lib.common.provider.IMessageProvider;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.galvito.testing.TestBackend;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The start: launcher, launch ads, the main screen and what it does when it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Emptied before each test so that a launch ad stored by an earlier test does not keep
     * LaunchAdsActivity open instead of finishing.
     */
    @Before
    public void noStoredAds() {
        // the database outlives a test (DbHelper keeps it open)
        DbHelper.getInstance().getDaoSession().getAlfAdsEntityDao().deleteAll();
    }

    @After
    public void finishRequestsAndLogOut() throws InterruptedException {
        // the screens' requests still under way (ads, their pictures) end here, not in the next test
        long quietSince = System.currentTimeMillis();
        // Stops only after 700 ms in which every check found the main looper idle. Each time
        // queued work is found it is run and the 700 ms start again, so work posted 300 ms in
        // keeps the loop going to about 1000 ms.
        while (System.currentTimeMillis() - quietSince < 700) {
            Thread.sleep(20);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
        }
        // Done after the drain, so the next test starts signed out even if a drained reply changed
        // the login.
        UserManage.getInstance().outLogin();
    }

    /** Runs the main thread until the server's replies have done what is awaited. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each round and gives up after 250 rounds of a 20 ms sleep
        // plus an idle, about 5 s of sleeping; the final assertTrue checks once more, so a reply
        // handled in the last idle still counts.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("not reached in 5 s", done.getAsBoolean());
    }

    private Intent nextScreen(String expected) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next screen started after the one already read.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(expected, next.getComponent().getClassName());
        return next;
    }

    private MainActivity openMain() {
        // setup() takes the activity through create, start, resume and becoming visible, so the
        // main screen's startup requests have begun when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private List<AlfAdsEntity> storedLaunchAds() {
        // Every stored-ad check in these tests goes through this query, which counts only rows
        // whose AdType is the string "91".
        return DbHelper.getInstance().getDaoSession().getAlfAdsEntityDao().queryBuilder()
                .where(AlfAdsEntityDao.Properties.AdType.eq("91")).list();
    }

    @Test
    public void launcherPassesTheLaunchAdsAndReachesTheMainScreenWithItsTabs() {
        // WelcomeActivity is given the intent the package manager returns for launching the app,
        // and it must finish at once after starting LaunchAdsActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertTrue(welcome.isFinishing());
        Intent ads = nextScreen(LaunchAdsActivity.class.getName());

        // no launch ad stored yet (an earlier test's ad download may just have landed): straight on
        DbHelper.getInstance().getDaoSession().getAlfAdsEntityDao().deleteAll();
        LaunchAdsActivity launchAds = Robolectric.buildActivity(LaunchAdsActivity.class, ads).setup().get();
        assertTrue(launchAds.isFinishing());
        Intent main = nextScreen(MainActivity.class.getName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // a tab is there when its module provides it, and shows that module's fragment
        Object[][] tabs = {{R.id.tab_home, IHomeProvider.class}, {R.id.tab_message, IMessageProvider.class},
                {R.id.tab_me, IMeProvider.class}};
        // Each row pairs a tab view id with the provider interface of the module behind it.
        // ARouter gives null when no module provides one, and then the tab must be hidden instead
        // of clicked.
        for (Object[] tab : tabs) {
            View tabView = activity.findViewById((Integer) tab[0]);
            IBaseProvider provider = (IBaseProvider) ARouter.getInstance().navigation((Class<?>) tab[1]);
            if (provider == null) {
                assertEquals(View.GONE, tabView.getVisibility());
                continue;
            }
            tabView.performClick();
            // Read after performClick, which runs the tab's click handler directly on this thread;
            // the tab must then be selected and the provider's fragment added and visible.
            Fragment fragment = provider.getFragment();
            assertTrue(tabView.isSelected());
            assertTrue(fragment.isAdded() && !fragment.isHidden());
        }
    }

    @Test
    public void mainScreenOffersTheNewVersionDownloadsAdsAndSchedulesTheAdJob() throws Exception {
        MainActivity activity = openMain();

        // The update dialog is added only once the version reply arrives, so the fragment list is
        // polled instead of checked once.
        await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UpdateAppDialog));
        Fragment dialog = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpdateAppDialog).findFirst().get();
        assertEquals("1.0.1更新内容", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) dialog.getView().findViewById(R.id.tv_update_content)).getText().toString().contains("修复已知问题"));

        // the server's launch ads and their pictures are stored for the next start
        await(() -> storedLaunchAds().size() >= 2);
        // At least two launch ads are awaited, and the picture file for each one, found by the
        // ad's source MD5, must not be empty.
        for (AlfAdsEntity ad : storedLaunchAds()) {
            assertTrue(com.lib.common.entity.AlfAdsModel.INSTANCE.getCurrentAdsFile(ad.getSrcMd5()).length() > 0);
        }

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is looked up by the id that the job service exposes, so a job scheduled under
        // any other id fails this check.
        JobInfo job = scheduler.getPendingJob(AlfAdsJobService.Companion.getJOB_INFO_ID());
        assertNotNull(job);
        assertTrue(job.isPeriodic());
        assertEquals(AlfAdsJobService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void anExpiredLaunchAdIsSkippedAndAValidOneShown() throws Exception {
        MainActivity main = openMain();
        // Opening the main screen is what downloads the ads. It is then finished and the
        // started-activity queue cleared, so nextScreen below sees only screens started by the
        // launch ads screens.
        await(() -> storedLaunchAds().size() >= 2);
        main.finish();
        shadowOf(app).clearNextStartedActivities();
        AlfAdsEntityDao dao = DbHelper.getInstance().getDaoSession().getAlfAdsEntityDao();

        // both expired: the launch ads screen goes on to the main screen at once
        long now = System.currentTimeMillis();
        for (AlfAdsEntity ad : storedLaunchAds()) {
            // An end time 60 s before now makes every stored launch ad expired.
            ad.setValidEndTime(now - 60_000);
            dao.update(ad);
        }
        LaunchAdsActivity skipped = Robolectric.buildActivity(LaunchAdsActivity.class).setup().get();
        assertTrue(skipped.isFinishing());
        nextScreen(MainActivity.class.getName());

        // valid again: its picture is shown for adTimeLong seconds, then the main screen
        for (AlfAdsEntity ad : storedLaunchAds()) {
            // Moved 60 s ahead of the same now, so the ads are valid again while their stored
            // pictures stay as they were.
            ad.setValidEndTime(now + 60_000);
            dao.update(ad);
        }
        LaunchAdsActivity shown = Robolectric.buildActivity(LaunchAdsActivity.class).setup().get();
        assertFalse(shown.isFinishing());
        assertNotNull(((ImageView) shown.findViewById(R.id.iv_ads)).getDrawable());
        // Nothing has been started while the ad shows. idleFor advances the main looper clock by 3
        // s, so the ad's display time must end within those 3 s for the screen to finish and start
        // MainActivity.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown.isFinishing());
        nextScreen(MainActivity.class.getName());
    }

    @Test
    public void agreementIsShownUntilAgreed() {
        MainActivity first = openMain();
        // Searched from the window's decor view; the assertions need the button both found and
        // shown.
        View agree = first.getWindow().getDecorView().findViewById(R.id.btn_agree);
        assertNotNull("agreement not shown", agree);
        assertTrue(agree.isShown());
        agree.performClick();
        // One second of main looper time lets any delayed work from the click run before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(agree.isShown());

        // A second MainActivity in the same test finds the agreement already accepted, so its
        // button is either absent or not shown.
        MainActivity again = openMain();
        View none = again.getWindow().getDecorView().findViewById(R.id.btn_agree);
        assertTrue(none == null || !none.isShown());
    }

    @Test
    public void unreadCountShowsOnTheMessageTab() {
        MainActivity activity = openMain();
        TextView badge = activity.findViewById(R.id.tv_msg_num);
        // The badge is checked right after each post, so the activity's handler must have run by
        // the time post returns; a count of 0 hides the badge.
        EventBus.getDefault().post(new UpdataMsgNumEvent(3));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        EventBus.getDefault().post(new UpdataMsgNumEvent(0));
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** The guide's first step shows the Home tab's pages: it selects the Home tab (a login from Me leaves Me). */
    @Test
    public void theGuideBeginsOnTheHomeTab() {
        // Fragments are set on the Home and Me providers before the main screen opens, so both
        // tabs have fragments to show.
        ARouter.getInstance().navigation(IHomeProvider.class).setFragment(new com.galvito.module.room.fragment.HomeFragment());
        ARouter.getInstance().navigation(IMeProvider.class).setFragment(new com.galvito.module.user.fragment.MeFragment());
        MainActivity activity = openMain();
        activity.findViewById(R.id.tab_me).performClick();
        // onEvent is called directly with step 0 instead of posting the event, and it must move
        // the selection from Me to Home.
        activity.onEvent(new NewbieGuideEvent(0));
        assertTrue(activity.findViewById(R.id.tab_home).isSelected());
        assertFalse(activity.findViewById(R.id.tab_me).isSelected());
    }

    @Test
    public void userInfoIsReloadedWhenAScreenAsks() throws Exception {
        // The JSON returned by the server's sign-in is parsed into the login that MainActivity
        // starts with.
        UserManage.getInstance().setLoginInfo(GsonUtil.GsonToBean(TestBackend.signIn("13900000005"), LoginEntity.class));
        openMain();
        EventBus.getDefault().post(new ReloadOrUpdataUserInfoEvent());
        // Waits for the reload to fill in the user info; the phone it holds must be the one signed
        // in with.
        await(() -> UserManage.getInstance().getUserInfo() != null);
        assertEquals("13900000005", UserManage.getInstance().getUserInfo().getPhone());
    }

    /** Taps the update dialog's update button and allows storage: the download starts. */
    private Fragment startUpdateDownload() throws Exception {
        MainActivity activity = openMain();
        await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UpdateAppDialog));
        Fragment dialog = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpdateAppDialog).findFirst().get();
        // The update button first starts BasePermissionActivity. That screen is built from the
        // intent and answered with every permission it requested granted.
        dialog.getView().findViewById(R.id.btn_update).performClick();

        // storage permission first, then the download
        Activity ask = Robolectric.buildActivity(BasePermissionActivity.class,
                nextScreen(BasePermissionActivity.class.getName())).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, in the same order, because
        // onRequestPermissionsResult takes parallel arrays.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return dialog;
    }

    private void awaitInstaller() throws Exception {
        // A one-element array holds the found intent because the lambda can only capture
        // effectively final variables. Each poll consumes one started intent, so a non-view intent
        // is dropped and a view intent, once seen, is kept.
        Intent[] installer = new Intent[1];
        await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            installer[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : installer[0];
            return installer[0] != null;
        });
        // The installer intent must carry the package archive MIME type and point at a downloaded
        // file that is not empty.
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue(new File(installer[0].getData().getPath()).length() > 0);
    }

    @Test
    public void updateDownloadsThePackageAndOpensTheInstaller() throws Exception {
        Fragment dialog = startUpdateDownload();
        awaitInstaller();
        // After the download finishes, the update button shows the install label.
        assertEquals("安装", ((TextView) dialog.getView().findViewById(R.id.btn_update)).getText().toString());
    }

    /** "以后再说" while the package downloads closes the dialog; the finished download still opens the installer. */
    @Test
    public void aDownloadGoesOnAfterTheDialogIsClosed() throws Exception {
        Fragment dialog = startUpdateDownload();
        // Checked straight after the permission result, while the download is still running and
        // the button shows the downloading label.
        assertEquals("正在下载...", ((TextView) dialog.getView().findViewById(R.id.btn_update)).getText().toString());
        dialog.getView().findViewById(R.id.btn_refuse).performClick();
        awaitInstaller();
        // The dialog is gone, yet awaitInstaller above still found the install intent.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void adJobDownloadsTheLaunchAds() throws Exception {
        AlfAdsJobService job = Robolectric.setupService(AlfAdsJobService.class);
        // onStartJob is called by hand with null parameters, and every ad it stores must be a
        // launch ad.
        job.onStartJob(null);
        await(() -> storedLaunchAds().size() >= 2);
        assertTrue(storedLaunchAds().stream().allMatch(AlfAdsEntity::isLaunchAds));
    }

    @Test
    public void welcomeRefreshesTheToken() throws Exception {
        LoginEntity login = GsonUtil.GsonToBean(TestBackend.signIn("13900000006"), LoginEntity.class);
        UserManage.getInstance().setLoginInfo(login);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Waits until the stored token differs from the one signed in with, then checks that the
        // refresh kept the same login uuid.
        await(() -> !login.getToken().equals(UserManage.getInstance().getToken()));
        assertEquals(login.getUuid(), UserManage.getInstance().getLoginUuid());
    }
}
