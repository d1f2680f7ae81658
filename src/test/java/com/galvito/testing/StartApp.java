package com.galvito.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvito.app_baselib.UserManage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.IntercomServer;

/**
 * The start command (run.sh): launches the manifest's launcher activity as Android would, follows
 * the screens it starts, and leaves in target/start/ a text dump (class, id, text of each shown
 * view, the dialogs on top included) and a PNG of the screen reached. Then it runs the user steps
 * given in the system property start.steps (a file, or steps separated by ';'), one dump and PNG
 * after each:
 *
 * <pre>
 *   click &lt;view-id&gt;         taps the view (the topmost window that has it)
 *   type &lt;view-id&gt; &lt;text&gt;   puts the text into the view
 *   back                     presses back
 *   wait &lt;seconds&gt;          lets that much app time pass (timers, countdowns)
 *   restart                  closes every screen and launches the app again (what it stored stays)
 *   allow | deny             answers the system's permission request of the top screen
 *   ring                     a door unit rings the signed-in user (intercom stand-in, over MQTT)
 *   door-hangup              the door unit hangs that call up
 *   finger                   an enrolled finger touches the fingerprint sensor (authentication succeeds)
 * </pre>
 *
 * Not a test: Surefire runs it only when named (-Dtest=StartApp); the back-end stand-in is up
 * already (TestBackend); the MQTT broker and the intercom stand-in are started here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final File out = new File("target/start");
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final List<String> log = new ArrayList<>();
    private Application app;
    private RunningServices services;
    private IntercomServer intercom;
    private String channel;

    @Test
    public void start() throws Exception {
        TestBackend.start();
        // MQTT: the broker and the intercom server on it; the app's services run as Android would
        MosquittoBroker broker = MosquittoBroker.start();
        intercom = IntercomServer.start(broker.uri, IntercomRig.backendUrl());
        services = new RunningServices().bindable(org.eclipse.paho.android.service.MqttService.class);
        FingerprintDevice.setUp();
        try {
            run();
        } finally {
            intercom.stop();
            broker.stop();
        }
    }

    private void run() throws Exception {
        out.mkdirs();
        File[] old = out.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        // the codes the back-end sends to a phone, for the person to type in
        System.setProperty("stubserver.smsLog", new File(out, "sms.log").getPath());
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        log.add("launch " + launch.getComponent().getClassName());
        open(launch);
        settle();
        dump("00-start");

        int n = 0;
        for (String step : steps()) {
            n++;
            log.add("step " + n + ": " + step);
            try {
                perform(step.trim().split("\\s+", 3));
            } catch (IllegalArgumentException e) {
                log.add("  step not done: " + e.getMessage());
            }
            settle();
            dump(String.format("%02d-%s", n, step.trim().replaceAll("[^A-Za-z0-9_]+", "_")));
        }
    }

    private Iterable<String> steps() throws IOException {
        String s = System.getProperty("start.steps", "").trim();
        if (s.isEmpty()) {
            return new ArrayList<>();
        }
        File f = new File(s);
        // a file, or a named pipe a person writes steps into while the run goes on: read line by line
        Stream<String> lines = f.exists() ? Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8).lines()
                : Arrays.stream(s.split(";"));
        return lines.map(String::trim).filter(line -> !line.isEmpty() && !line.startsWith("#"))::iterator;
    }

    private void perform(String[] step) throws Exception {
        switch (step[0]) {
            case "click":
                find(step[1]).performClick();
                break;
            case "type":
                ((TextView) find(step[1])).setText(step.length > 2 ? step[2] : "");
                break;
            case "back":
                top().onBackPressed();
                break;
            case "allow":
            case "deny":
                org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, step[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (step[0].equals("allow")) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "restart":
                for (ActivityController<? extends Activity> c : stack) {
                    c.get().finish();
                }
                settle();
                open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                break;
            case "ring":
                String uid = UserManage.getInstance().getLoginUuid();
                if (!UserManage.getInstance().isLogin()) {
                    throw new IllegalArgumentException("nobody is signed in: the door has no one to ring");
                }
                services.runUntil("the intercom login of the signed-in user", () -> intercom.session(uid) != null);
                channel = intercom.ring(uid, 1, "1号门口机", "阳光花园1栋1单元");
                break;
            case "door-hangup":
                if (channel == null) {
                    throw new IllegalArgumentException("no call rang");
                }
                intercom.hangUp(channel);
                break;
            case "finger":
                FingerprintDevice.touch();
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(step[1]) * 1000)));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + String.join(" ", step));
        }
    }

    private View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = id == 0 ? null : roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view shown with id " + idName);
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            log.add("  started (not an app screen): " + intent);
            return;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        log.add("  screen " + cls.getName());
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Runs the main thread for a while (server replies come back to it), following started and finished screens. */
    private void settle() throws Exception {
        long until = System.currentTimeMillis() + Long.getLong("start.settleMillis", 2500);
        while (System.currentTimeMillis() < until) {
            services.run();
            // Robolectric hands out the latest start first: open them in the order they were started
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            if (!started.isEmpty()) {
                for (Intent next : started) {
                    open(next);
                }
                until = System.currentTimeMillis() + Long.getLong("start.settleMillis", 2500);
                continue;
            }
            for (ActivityController<? extends Activity> done : new ArrayList<>(stack)) {
                if (done.get().isFinishing()) {
                    stack.remove(done);
                    done.pause().stop().destroy();
                    log.add("  finished " + done.get().getClass().getName());
                }
            }
            if (stack.isEmpty()) {
                log.add("  no screen left");
                return;
            }
            Thread.sleep(50);
        }
    }

    /** The windows shown, bottom first: the top screen's, then dialogs. */
    @SuppressWarnings("unchecked")
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        try {
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = wmg.getMethod("getInstance");
            Field views = wmg.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View v : (List<View>) views.get(getInstance.invoke(null))) {
                if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE) {
                    roots.add(v);
                }
            }
            // the screens under the top one, and their dialogs, are covered by it
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get() != top()) {
                    roots.remove(c.get().getWindow().getDecorView());
                }
            }
            if (!stack.isEmpty()) {
                roots.removeIf(v -> owner(v) != null && owner(v) != top());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    private static Activity owner(View root) {
        android.content.Context c = root.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private void dump(String name) throws IOException {
        try (PrintWriter w = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
            for (String line : log) {
                w.println(line);
            }
            log.clear();
            w.println();
            w.println("screen: " + (stack.isEmpty() ? "(none)" : top().getClass().getName()));
            for (View root : roots()) {
                w.println("window: " + root.getWidth() + "x" + root.getHeight());
                tree(w, root, 1);
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null) {
                w.println("toast: " + toast);
            }
        }
        png(new File(out, name + ".png"));
    }

    private void tree(PrintWriter w, View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(app.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText().toString().replace("\n", "\\n")).append('"');
        }
        if (v instanceof TextView && ((TextView) v).getHint() != null) {
            line.append(" hint=\"").append(((TextView) v).getHint()).append('"');
        }
        if (v.isSelected()) {
            line.append(" [selected]");
        }
        w.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                tree(w, g.getChildAt(i), depth + 1);
            }
        }
    }

    /** Draws the windows one over the other as the screen shows them (dialogs dimmed behind). */
    private void png(File file) throws IOException {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            return;
        }
        View base = roots.get(0);
        int width = Math.max(1, base.getWidth());
        int height = Math.max(1, base.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            int gravity = Gravity.CENTER;
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                gravity = lp.gravity == 0 ? Gravity.CENTER : lp.gravity;
                if (root != base && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
                }
            }
            int x = (width - root.getWidth()) / 2;
            int y = (height - root.getHeight()) / 2;
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                y = height - root.getHeight();
            } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                y = 0;
            }
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
