package com.galvito.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.entity.LoginEntity;
import com.galvito.app_baselib.utils.TokenUtil;
import com.galvito.baselib.util.GsonUtil;
import com.galvito.module.main.MainActivity;
import com.galvito.mqttlib.MqttUtils;
import com.galvito.rtcintercom.config.IRtcIntercomConfig;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.IntercomServer;

/**
 * The intercom's surroundings for a test: a real broker, the intercom stand-in on it (talking to
 * the back-end stand-in), the app's services run as Android would, and a user who signed in with
 * an SMS code, stored the way the app stores a login.
 */
public final class IntercomRig {
    public final MosquittoBroker broker;
    public final IntercomServer intercom;
    public final RunningServices services = new RunningServices();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Order matters: statics are cleared first, the intercom needs the broker's uri, and the MQTT
     * service must be bindable before the app connects.
     */
    public IntercomRig() throws Exception {
        forgetOtherTests();
        broker = MosquittoBroker.start();
        intercom = IntercomServer.start(broker.uri, backendUrl());
        services.bindable(org.eclipse.paho.android.service.MqttService.class);
    }

    public static String backendUrl() {
        return TestBackend.start();
    }

    /** Signs the phone in at the back-end (SMS code) and stores the login as the app does; returns the uid. */
    public String login(String phone) {
        UserManage.getInstance().setLoginInfo(GsonUtil.GsonToBean(TestBackend.signIn(phone), LoginEntity.class));
        return UserManage.getInstance().getLoginUuid();
    }

    /** Runs the app until the intercom has the user logged in. */
    public IntercomServer.Session loggedIn(String uid) throws Exception {
        // The intercom has the user's session only once the app's login frame has reached it.
        services.runUntil("intercom login of " + uid, () -> intercom.session(uid) != null);
        return intercom.session(uid);
    }

    /** Opens the main screen as the start and the login do (it connects a signed-in user to MQTT). */
    public ActivityController<MainActivity> openMain() {
        // setup runs the screen through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(controller);
        return controller;
    }

    /** Runs the app until it starts an activity; builds that activity from the intent as Android would. */
    public <T extends Activity> T started(Class<T> type) throws Exception {
        AtomicReference<Intent> next = new AtomicReference<>();
        // Each poll takes an intent off Robolectric's list, so started activities of other types
        // are dropped while waiting.
        services.runUntil("a started activity", () -> {
            next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return next.get() != null && next.get().getComponent() != null
                    && type.getName().equals(next.get().getComponent().getClassName());
        });
        // The activity is built from the recorded intent, so it sees the extras the app put there.
        ActivityController<T> controller = Robolectric.buildActivity(type, next.get()).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Destroys the screens started here (Android destroys a finished one), then stops the rest. */
    public void stop() throws Exception {
        // replies still on their way (the main screen's version check, ad downloads) land in this
        // test, not the next: run until the main thread has had nothing to do for a second
        long end = System.currentTimeMillis() + 8000;
        // quiet restarts whenever the main looper has work. The loop ends after 1 s without work
        // or after 8 s in all, so a task posted every half second keeps it running the full 8 s.
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 1000
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = System.currentTimeMillis();
            }
            services.run();
        }
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // The user is signed out before the statics are reset and MQTT is closed. services.run
        // then carries out the stop requests, and the intercom, a client of the broker, stops
        // before the broker does.
        UserManage.getInstance().outLogin();
        forgetOtherTests();
        MqttUtils.closeMQTT();
        services.run();
        intercom.stop();
        broker.stop();
    }

    /**
     * What the tests of one JVM share in statics: an engine of a screen never destroyed, Glide of
     * an old application, the API server of another intercom configuration, utilcode's count of
     * started activities (whether the app is in the foreground), the time of the last token refresh
     * (one a minute). Back to a fresh start.
     */
    private static void forgetOtherTests() throws Exception {
        RtcEngine.destroy();
        Glide.tearDown();
        ReflectionHelpers.setStaticField(IRtcIntercomConfig.class, "rtcApiServer", null);
        // 0 puts the last refresh far in the past, so the next test may refresh at once.
        ReflectionHelpers.setStaticField(TokenUtil.class, "lastFreshTime", 0L);
        // This class is reached by name through reflection.
        Object activities = ReflectionHelpers.getStaticField(Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl"), "INSTANCE");
        // The counts go back to zero, as for an app that has no started activity.
        ReflectionHelpers.setField(activities, "mForegroundCount", 0);
        ReflectionHelpers.setField(activities, "mConfigCount", 0);
        ReflectionHelpers.setField(activities, "mIsBackground", false);
    }
}
