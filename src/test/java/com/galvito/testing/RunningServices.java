package com.galvito.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Robolectric records the services an app starts, stops and binds but runs none of them. This runs
 * them as Android would: one instance per service, created on its first start, onStartCommand for
 * every start, destroyed when stopped; a service that is bound is created when registered here and
 * its binder goes to whoever binds it. (Robolectric also lists a bind as a start, so a bound
 * service gets one onStartCommand more.)
 */
public final class RunningServices {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Shared by all services and rising with every start.
     */
    private int startId;

    /** A service the app binds to: its binder is handed over on bindService. */
    public RunningServices bindable(Class<? extends Service> service) throws Exception {
        Intent intent = new Intent(app, service);
        ServiceController<? extends Service> controller = controller(intent);
        // The service is created now, so a bound service exists before any start.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                controller.get().onBind(intent));
        return this;
    }

    /** Runs the main thread's due tasks and the start and stop requests made so far. */
    public void run() throws Exception {
        // Idling first runs tasks that start or stop services, so their requests are collected in
        // this same call.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Starts are handled before stops, so a service started and stopped between runs gets its
        // onStartCommand and then is destroyed.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            controller(intent).withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            // A stop for a service never created here is ignored.
            if (controller != null) {
                controller.destroy();
            }
        }
        // Idling again runs what onStartCommand or onDestroy posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds; fails after ten seconds. */
    public void runUntil(String what, BooleanSupplier condition) throws Exception {
        // The condition is checked after every run, 20 ms apart, and once more after the deadline
        // before failing.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            run();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            Thread.sleep(20);
        }
    }

    private ServiceController<? extends Service> controller(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            // The service is created only on its first start or bind. Later starts reuse it.
            controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, controller);
        }
        return controller;
    }
}
