/*
 * End-to-end Robolectric tests of the login flows, driving real activities against a local back
 * end started by TestBackend. The back end writes each captcha and SMS code to a log file. code()
 * reads that file for the line of the right kind and phone written after a remembered line count,
 * so a test types the codes a person would read. await() idles the main looper while it polls,
 * because replies arrive on other threads and are posted to the main thread. Each test logs out
 * afterwards and most use a random phone, so accounts from earlier tests do not interfere.
 */
package com.galvito.loginlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvito.app_baselib.UserManage;
import com.galvito.loginlib.activity.PhoneLoginActivity;
import com.galvito.loginlib.activity.SelectAccountTypeActivity;
import com.galvito.loginlib.activity.SelectLoginModelActivity;
import com.galvito.loginlib.activity.SetPasswordActivity;
import com.galvito.loginlib.dialog.FingerprintLoginDialog;
import com.galvito.loginlib.http.LoginApi;
import com.galvito.module.main.MainActivity;
import com.galvito.module.user.activity.SettingActivity;
import com.galvito.testing.FingerprintDevice;
import com.galvito.testing.TestBackend;
import com.lib.common.event.UpdataUserIdentityEvent;
import com.lib.common.utils.UserHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in by phone, WeChat or fingerprint, setting a password, choosing the account type and
 * refreshing the token, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The file the back end logs codes to, fixed once for the whole class.
     */
    private static File smsLog;

    @BeforeClass
    public static void readCodesFromTheSmsLog() throws Exception {
        TestBackend.start();
        // A property that is already set is kept, so a run can choose the log file. Otherwise a
        // temporary file is made and deleted when the JVM exits.
        if (System.getProperty("stubserver.smsLog") == null) {
            File f = File.createTempFile("sms", ".log");
            f.deleteOnExit();
            System.setProperty("stubserver.smsLog", f.getPath());
        }
        smsLog = new File(System.getProperty("stubserver.smsLog"));
    }

    @After
    public void logOut() {
        UserManage.getInstance().outLogin();
    }

    /** Runs the main thread until the condition holds (answers come from the server's thread). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 2000 rounds, each an idle plus a 10 ms sleep, so roughly 20 s or more before
        // giving up.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs whatever the final check posted. The assertion then fails the test if
        // the time ran out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The newest "<kind> for <phone>: <code>" line the stand-in printed after line number from. */
    static String code(String kind, String phone, int from) throws Exception {
        String prefix = kind + " for " + phone + ": ";
        // A one-element array lets the lambda store its result. It keeps the last match, so a
        // later line for the same kind and phone wins.
        String[] found = new String[1];
        await(() -> {
            try {
                List<String> lines = Files.readAllLines(smsLog.toPath(), StandardCharsets.UTF_8);
                // Math.min turns a from larger than the line count into an empty range instead of
                // an exception.
                for (String line : lines.subList(Math.min(from, lines.size()), lines.size())) {
                    if (line.startsWith(prefix)) {
                        // Keeps what follows the prefix: "SMS code for 13900000042: 4821" gives
                        // "4821".
                        found[0] = line.substring(prefix.length());
                    }
                }
            } catch (Exception e) {
                // A BooleanSupplier cannot throw checked exceptions, so a read error is rethrown
                // unchecked and ends the wait.
                throw new IllegalStateException(e);
            }
            return found[0] != null;
        });
        return found[0];
    }

    static int logLines() throws Exception {
        return Files.readAllLines(smsLog.toPath(), StandardCharsets.UTF_8).size();
    }

    static String newPhone() {
        // "139" plus eight zero-padded digits, so 42 gives 13900000042, an 11-digit number. It is
        // random so each call usually registers a new user.
        return "139" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Idling runs the work the change posted to the main thread. enterCodes relies on this,
        // because typing a phone is what makes a captcha appear in the log.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String hint(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_hint)).getText().toString();
    }

    /** The phone login screen as the login choice opens it. */
    static ActivityController<PhoneLoginActivity> openPhoneLogin() {
        // Goes through the login choice screen and reuses the Intent it started, so
        // PhoneLoginActivity gets the same extras as in the app.
        SelectLoginModelActivity select = Robolectric.buildActivity(SelectLoginModelActivity.class).setup().get();
        click(select, R.id.btn_phone);
        Intent intent = shadowOf(select).getNextStartedActivity();
        return Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup();
    }

    /** Types the phone, the picture code and the SMS code as a person reads them, and logs in. */
    static PhoneLoginActivity logInByPhone(String phone) throws Exception {
        return enterCodes(openPhoneLogin().get(), phone);
    }

    static PhoneLoginActivity enterCodes(PhoneLoginActivity login, String phone) throws Exception {
        // The log length before typing, so only codes issued from here on are read.
        int from = logLines();
        type(login, R.id.et_phone_num, phone);
        String captcha = code("Captcha", phone, from);
        // Waits until the picture is shown, so the reply that set it has arrived before the code
        // is typed.
        await(() -> ((ImageView) login.findViewById(R.id.iv_bitmap_code)).getDrawable() != null);
        type(login, R.id.et_bitmap_code, captcha);
        click(login, R.id.tv_phone_code);
        // The same from works here because code() matches by kind, and the SMS line comes after
        // the captcha line.
        String sms = code("SMS code", phone, from);
        type(login, R.id.et_phone_code, sms);
        click(login, R.id.btn_register);
        await(() -> UserManage.getInstance().isLogin());
        return login;
    }

    @Test
    public void aTapThatNeedsLoginOpensTheLoginChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // isLogin returns false and, with no login, starts the login choice screen from the given
        // activity.
        assertFalse(UserHelper.isLogin(activity));
        assertEquals(SelectLoginModelActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneLoginOfANewUserStoresTheTokenAndAsksForAPassword() throws Exception {
        String phone = newPhone();
        PhoneLoginActivity login = logInByPhone(phone);

        assertFalse(UserManage.getInstance().getToken().isEmpty());
        assertEquals(phone, UserManage.getInstance().getLoginPhone());
        // A new user is sent to the password screen for this phone, with type 0.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("phone"));
        assertEquals(0, next.getIntExtra("type", -1));
        // every open login screen closes once logged in
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongCodesAndEmptyFieldsGetTheirMessages() throws Exception {
        ActivityController<PhoneLoginActivity> screen = openPhoneLogin();
        PhoneLoginActivity login = screen.get();
        // A number not accepted as a phone gives its hint at once, before any request is made.
        type(login, R.id.et_phone_num, "12345678901");
        assertEquals("请输入正确的手机号码", hint(login));
        click(login, R.id.iv_bitmap_code);
        assertEquals("请输入手机号码再获取验证码", hint(login));

        String phone = newPhone();
        int from = logLines();
        type(login, R.id.et_phone_num, phone);
        String captcha = code("Captcha", phone, from);
        click(login, R.id.tv_phone_code);
        assertEquals("请输入图片验证码", hint(login));
        type(login, R.id.et_bitmap_code, captcha);
        click(login, R.id.tv_phone_code);
        String sms = code("SMS code", phone, from);
        // the code's reply toasts first (on a loaded machine it could come after the login's)
        await(() -> "获取验证码成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Any code but the one sent: if the sent code was 000000, 111111 is typed instead.
        type(login, R.id.et_phone_code, sms.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_register);
        await(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserManage.getInstance().isLogin());

        // the right code logs in, and the screen goes before its last hint is hidden (3 s): the
        // hiding must not run on the unbound views
        type(login, R.id.et_phone_code, sms);
        click(login, R.id.btn_register);
        await(() -> UserManage.getInstance().isLogin());
        // The screen is destroyed before the 3 s hint timer fires, then 4 s of looper time pass.
        // The delayed task therefore runs after the views are gone, and a crash there would fail
        // the test.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** A picture code asked for again after a while: the app's client reuses its idle connection. */
    @Test
    public void aCaptchaAskedForAfterTheServersIdleIntervalComes() throws Exception {
        PhoneLoginActivity login = openPhoneLogin().get();
        String phone = newPhone();
        int from = logLines();
        type(login, R.id.et_phone_num, phone);
        code("Captcha", phone, from);
        // Real time is slept because the server's idle timer runs on the wall clock, not on the
        // looper's clock.
        Thread.sleep(45_000); // the JDK's HttpServer closes connections idle 30 s (checked every 10 s)
        from = logLines();
        click(login, R.id.iv_bitmap_code);
        // A new captcha line for this phone after the pause shows the request got through on the
        // reused client.
        code("Captcha", phone, from);
    }

    @Test
    public void aNewUserSetsAPassword() throws Exception {
        String phone = newPhone();
        PhoneLoginActivity login = logInByPhone(phone);
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        type(set, R.id.et_password, "secret123");
        click(set, R.id.btn_submit);
        // Only one field is filled, so the mismatch check fires before any request.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_confirm_password, "secret123");
        click(set, R.id.btn_submit);
        await(set::isFinishing);
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // the server now takes the password, and the next login goes straight to the main screen
        assertTrue(LoginApi.getInstance().login(phone, "secret123").blockingFirst().isSuccessful());
        UserManage.getInstance().outLogin();
        login = logInByPhone(phone);
        // With a password set, the same phone login now leads to MainActivity instead of
        // SetPasswordActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginFromTheMeTabEndsOnTheOneMainScreenShowingThePerson() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The Me tab is opened first so the login starts from there.
        click(main.get(), R.id.tab_me);
        String phone = newPhone();
        PhoneLoginActivity login = logInByPhone(phone);
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(set, R.id.et_password, "secret123");
        type(set, R.id.et_confirm_password, "secret123");
        click(set, R.id.btn_submit);
        await(set::isFinishing);
        // the main screen is opened again: Android hands the intent to the one running (singleTask)
        Intent again = shadowOf(set).getNextStartedActivity();
        // Checks that the manifest declares singleTask, which is why the intent is handed to the
        // running screen through newIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, set.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
        main.newIntent(again);
        // (a first login's newbie guide then begins on the Home tab and goes on to this one)
        TextView name = main.get().findViewById(R.id.tv_user_name);
        // Waits for the phone to show as the user name on the main screen that was already open.
        await(() -> phone.equals(name.getText().toString()));
        main.pause().stop().destroy(); // off the event bus: the next tests' events are not its own
    }

    static boolean asksForAFinger(SelectLoginModelActivity select) {
        // The fingerprint prompt is a fragment dialog, so it is found among the activity's
        // fragments.
        return select.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FingerprintLoginDialog);
    }

    @Test
    public void fingerprintLoginSignsTheSavedPhoneInOnceTurnedOnInSettings() throws Exception {
        FingerprintDevice.setUp();
        String phone = newPhone();
        logInByPhone(phone);
        UserManage.getInstance().outLogin();
        // After logging out the choice screen does not prompt yet, because the switch in settings
        // has not been turned on.
        assertFalse(asksForAFinger(Robolectric.buildActivity(SelectLoginModelActivity.class).setup().get()));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.sw_fingerprint_login);
        SelectLoginModelActivity select = Robolectric.buildActivity(SelectLoginModelActivity.class).setup().get();
        assertTrue(asksForAFinger(select));
        // Simulates a matching finger on the test device.
        FingerprintDevice.touch();
        await(() -> UserManage.getInstance().isLogin());
        // The prompt closes once the login succeeds.
        assertFalse(asksForAFinger(select));
        // the saved phone's account: it has no password yet
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertTrue(select.isFinishing());
    }

    /**
     * Counts the identity-change events posted on the EventBus while it is registered.
     */
    public static class IdentityEvents {
        int count;

        @Subscribe
        public void on(UpdataUserIdentityEvent event) {
            count++;
        }
    }

    @Test
    public void choosingTheAccountTypeStoresItAndTellsTheApp() throws Exception {
        // A fixed number, unlike the random ones elsewhere, whose account type list starts with
        // 业主, as checked below.
        logInByPhone("13800000001");
        IdentityEvents events = new IdentityEvents();
        EventBus.getDefault().register(events);
        try {
            SelectAccountTypeActivity select = Robolectric.buildActivity(SelectAccountTypeActivity.class).setup().get();
            RecyclerView list = select.findViewById(R.id.mRecyclerView);
            await(() -> list.getAdapter().getItemCount() > 0);
            // The list is measured and laid out by hand at 480x800 so getChildAt returns row views
            // to read and click.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            assertEquals("业主", ((TextView) list.getChildAt(0).findViewById(R.id.tv_tielt)).getText().toString());

            list.getChildAt(0).performClick();
            // The chosen type is stored as 2, and exactly one identity event is posted.
            assertEquals(2, UserManage.getInstance().getAccountTypeInfo().getAccountType());
            assertEquals(1, events.count);
            assertTrue(select.isFinishing());
        } finally {
            // Unregistered in finally so a failed assertion does not leave it receiving later
            // tests' events.
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void weChatLoginOfAnUnboundAccountBindsAPhoneFirst() throws Exception {
        // the WeChat account signed in on this host (the sign-in stand-in's setting)
        System.setProperty("jshare.wechat.openid", "wx" + newPhone());
        try {
            SelectLoginModelActivity select = Robolectric.buildActivity(SelectLoginModelActivity.class).setup().get();
            click(select, R.id.btn_weixin);
            // Waits until a dialog with a confirm button is showing.
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            Intent bind = shadowOf(select).getNextStartedActivity();
            PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, bind).setup().get();
            // In bind mode the login button reads 绑定.
            assertEquals("绑定", ((TextView) login.findViewById(R.id.btn_register)).getText().toString());
            // binding the phone logs the WeChat account in
            enterCodes(login, newPhone());
        } finally {
            // Cleared in finally so later tests do not sign in as this WeChat account.
            System.clearProperty("jshare.wechat.openid");
        }
    }
}
