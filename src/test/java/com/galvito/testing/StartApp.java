package com.galvito.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.NumberPicker;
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
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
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
 *   click &lt;view-id&gt; [n]     taps the view (the n-th shown with that id in the topmost window that has
 *                            one, none below a dialog; a view that takes no tap passes it to its nearest
 *                            ancestor that does; a disabled one takes none); a view with no id or text
 *                            that takes a tap goes by its class, as its dump line says
 *   tap &lt;text&gt;               taps the shown view with that text, or the link that covers exactly that text
 *   longclick &lt;view-id&gt; [n]  long-presses the view; longtap &lt;text&gt; the view with that text
 *   pull &lt;view-id&gt;           pulls the SwipeRefreshLayout down
 *   type &lt;view-id&gt; &lt;text&gt;   puts the text into the view; turns a wheel to that value
 *   back                     presses back
 *   wait &lt;seconds&gt;          lets that much app time pass (timers, countdowns)
 *   restart                  closes every screen and launches the app again (what it stored stays)
 *   allow | deny             answers the system's permission request of the top screen
 *   ring                     a door unit rings the signed-in user (intercom stand-in, over MQTT)
 *   door-hangup              the door unit hangs that call up
 *   pick &lt;file&gt;              the gallery hands that picture back to the screen that asked for one
 *   contact &lt;name&gt; &lt;number&gt; the contacts app hands that contact back to the screen that asked for one
 *   jobs                     the system runs the app's scheduled jobs
 *   notification             taps the last notification the app posted
 *   finger                   an enrolled finger touches the fingerprint sensor (authentication succeeds)
 * </pre>
 *
 * A screen started for a result hands its result back to the screen that started it when it
 * finishes; a screen whose manifest entry is singleTask is brought to the front with the new
 * intent, and the screens above it close, as Android does.
 *
 * Not a test: Surefire runs it only when named (-Dtest=StartApp); the back-end stand-in is up
 * already (TestBackend); the MQTT broker and the intercom stand-in are started here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartApp.DeviceBack.class)
public class StartApp {

    /** Back on a device: Activity.onBackPressed ends in the screen's own finish() (Robolectric's only marks it finished). */
    @Implements(Activity.class)
    public static class DeviceBack extends ShadowActivity {
        @Implementation
        protected void onBackPressed() {
            // The real finish() marks the screen finishing. The settle loop then closes it and
            // hands back its result.
            realActivity.finish();
        }
    }

    /** The host's contacts (the contacts app's provider): a picked contact's URI answers its name and number. */
    public static class Contacts extends ContentProvider {
        private final List<Map<String, Object>> people = new ArrayList<>();

        /** Adds the contact a person picked; its URI. */
        Uri add(String name, String number) {
            Map<String, Object> person = new HashMap<>();
            // Ids start at 1 and equal list position plus one; query indexes the list by them.
            // Nothing is removed, so ids never shift.
            person.put(ContactsContract.Contacts._ID, people.size() + 1);
            person.put(ContactsContract.Contacts.DISPLAY_NAME, name);
            person.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            people.add(person);
            // The first contact added gets Contacts.CONTENT_URI with /1 appended.
            return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, people.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            long id = ContentUris.parseId(uri);
            MatrixCursor rows = new MatrixCursor(projection);
            // An id outside 1..size gets an empty cursor with the asked columns, not an error.
            if (id >= 1 && id <= people.size()) {
                // Each asked column gets that person's value. A column the map lacks comes back
                // null.
                rows.addRow(Arrays.stream(projection).map(people.get((int) id - 1)::get).toArray());
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only reads are answered; any write fails loudly.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Relative to the working directory of the run.
     */
    private final File out = new File("target/start");
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final List<String> log = new ArrayList<>();
    private Application app;
    private RunningServices services;
    private IntercomServer intercom;
    private String channel;
    /**
     * Keyed by the screen that was started for a result. Holds the screen that asked and its
     * request, so the result can go back when the started one finishes.
     */
    private final Map<Activity, Map.Entry<Activity, ShadowActivity.IntentForResult>> askedBy = new HashMap<>();
    /** The screen that asked the gallery for a picture, and its request. */
    private Map.Entry<Activity, ShadowActivity.IntentForResult> gallery;
    /** The screen that asked the contacts app for a contact, and its request; the host's contacts. */
    private Map.Entry<Activity, ShadowActivity.IntentForResult> picker;
    private Contacts contacts;
    /** Robolectric keeps the screens the app starts in one list; any screen's shadow hands them out. */
    private ShadowActivity starts;
    /**
     * Whether the stack was already empty on the previous settle pass, so "no screen left" is
     * logged once each time it empties.
     */
    private boolean noScreen;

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
            // Stopped before the broker it is connected to.
            intercom.stop();
            broker.stop();
        }
    }

    private void run() throws Exception {
        out.mkdirs();
        // listFiles gives null when the folder cannot be listed; that counts as nothing to delete.
        // Dumps of earlier runs are removed so only this run's files remain.
        File[] old = out.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        // the codes the back-end sends to a phone, for the person to type in
        System.setProperty("stubserver.smsLog", new File(out, "sms.log").getPath());
        app = RuntimeEnvironment.getApplication();
        contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        log.add("launch " + launch.getComponent().getClassName());
        open(launch);
        settle();
        dump("00-start");

        int n = 0;
        for (String step : steps()) {
            n++;
            log.add("step " + n + ": " + step);
            // A step that cannot be done is written into the next dump and the run goes on. A
            // malformed number also lands here, since NumberFormatException is an
            // IllegalArgumentException. Any other exception ends the run.
            try {
                perform(step.trim());
            } catch (IllegalArgumentException e) {
                log.add("  step not done: " + e.getMessage());
            }
            settle();
            // Step 3 "click btn_ok" gives 03-click_btn_ok.txt and .png. Each run of other
            // characters becomes one underscore, and a step past 99 gets three digits.
            dump(String.format("%02d-%s", n, step.trim().replaceAll("[^A-Za-z0-9_]+", "_")));
        }
    }

    private Iterable<String> steps() throws IOException {
        String s = System.getProperty("start.steps", "").trim();
        // No steps: only the 00-start dump is written.
        if (s.isEmpty()) {
            return new ArrayList<>();
        }
        // An existing path is read as a file. Otherwise the value itself is the ';'-separated step
        // list.
        File f = new File(s);
        // a file, or a named pipe a person writes steps into while the run goes on: read line by line
        Stream<String> lines = f.exists() ? Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8).lines()
                : Arrays.stream(s.split(";"));
        // Blank lines and lines starting with # are skipped. The stream is lazy and can be walked
        // only once, which is all run() does.
        return lines.map(String::trim).filter(line -> !line.isEmpty() && !line.startsWith("#"))::iterator;
    }

    private void perform(String line) throws Exception {
        // At most three parts, so the last keeps its spaces: "type name John Smith" gives step[2]
        // "John Smith".
        String[] step = line.split("\\s+", 3);
        // Everything after the keyword, inner spaces kept: "tap Sign in" gives "Sign in".
        String text = line.substring(step[0].length()).trim();
        switch (step[0]) {
            case "click":
            case "longclick":
                // Without an index the first match is taken.
                tap(find(step[1], step.length > 2 ? step[2] : "1"), step[0].equals("longclick"));
                break;
            case "tap":
            case "longtap":
                // A link that covers exactly the text wins over a view showing that text.
                if (!link(text)) {
                    tap(withText(text), step[0].equals("longtap"));
                }
                break;
            case "pull":
                // a finger pulls the list down past the distance and lets go: the spinner shows, the listener refreshes
                SwipeRefreshLayout pulled = (SwipeRefreshLayout) find(step[1], "1");
                // setRefreshing(true) shows the spinner but does not notify the listener. The
                // listener the app set is read from the private field and called by hand.
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                pulled.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(pulled)).onRefresh();
                break;
            case "type":
                View field = find(step[1], "1");
                if (field instanceof NumberPicker) {
                    turn((NumberPicker) field, step.length > 2 ? step[2] : "");
                } else {
                    ((TextView) field).setText(step.length > 2 ? step[2] : "");
                }
                break;
            case "back":
                // as on a device, it reaches the screen's own finish() (DeviceBack)
                top().onBackPressed();
                break;
            case "allow":
            case "deny":
                ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
                if (request == null) {
                    throw new IllegalArgumentException("no permission request pending");
                }
                // Every permission in the request gets the same answer.
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, step[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (step[0].equals("allow")) {
                    // Also granted to the app itself, so later permission checks see it.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "pick":
                // the gallery, another app: the picture chosen there goes back to the screen that asked for one
                if (gallery == null) {
                    throw new IllegalArgumentException("no screen asked the gallery for a picture");
                }
                shadowOf(gallery.getKey()).callOnActivityResult(gallery.getValue().requestCode, Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(new File(text).getAbsoluteFile())));
                // Cleared so one request is answered at most once; a second pick needs a new
                // request.
                gallery = null;
                break;
            case "contact":
                // the contacts app, another program: the contact picked there (now in the host's contacts) goes back to the screen that asked
                if (picker == null || step.length < 3) {
                    throw new IllegalArgumentException(picker == null ? "no screen asked the contacts app for a contact" : "contact <name> <number>");
                }
                shadowOf(picker.getKey()).callOnActivityResult(picker.getValue().requestCode, Activity.RESULT_OK,
                        new Intent().setData(contacts.add(step[1], step[2])));
                picker = null;
                break;
            case "jobs":
                JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (scheduler.getAllPendingJobs().isEmpty()) {
                    throw new IllegalArgumentException("no job scheduled");
                }
                for (JobInfo job : scheduler.getAllPendingJobs()) {
                    log.add("  job " + job.getId() + ": " + job.getService().getClassName());
                    ServiceController<? extends JobService> service = Robolectric.buildService(
                            Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create();
                    if (!service.get().onStartJob(null)) {
                        service.destroy();
                    }
                }
                break;
            case "notification":
                List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                if (posted.isEmpty()) {
                    throw new IllegalArgumentException("no notification posted");
                }
                // The last notification in the list is taken. The activity its PendingIntent
                // starts is picked up by the next settle.
                posted.get(posted.size() - 1).contentIntent.send();
                break;
            case "restart":
                for (ActivityController<? extends Activity> c : stack) {
                    // finish() only marks the screens. settle() closes them before the app is
                    // launched again. Stored data is not touched.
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
                // Ringing waits until the app's MQTT session with the intercom server exists,
                // running the app's services meanwhile.
                services.runUntil("the intercom login of the signed-in user", () -> intercom.session(uid) != null);
                // Kept for door-hangup; a later ring replaces it.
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
                // Seconds may be fractional: "wait 1.5" runs 1500 ms of main-looper time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(step[1]) * 1000)));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** The n-th shown view with the id, in the topmost window that shows one. */
    private View find(String idName, String n) {
        // getIdentifier answers 0 for an unknown id name. The name is then matched against the
        // class names of unnamed views.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // a view with no id or text that takes a tap is named by its class (the dump says so)
        List<View> views = shown(v -> id != 0 ? v.getId() == id : unnamed(v) && v.getClass().getSimpleName().equals(idName));
        // The index counts from 1; a non-number leaves the step not done.
        int i = Integer.parseInt(n);
        if (i < 1 || i > views.size()) {
            throw new IllegalArgumentException(views.size() + " views shown with id " + idName);
        }
        return views.get(i - 1);
    }

    private static boolean unnamed(View v) {
        // A view counts as unnamed when it has no id, takes a tap, and has no text. A TextView
        // with empty text counts.
        return v.getId() == View.NO_ID && v.isClickable() && !(v instanceof TextView && ((TextView) v).length() > 0);
    }

    private View withText(String text) {
        List<View> views = shown(v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        if (views.isEmpty()) {
            throw new IllegalArgumentException("no view shown with the text " + text);
        }
        // The first in tree order of the topmost window that has any match.
        return views.get(0);
    }

    /** The shown views that match, in the topmost window that has one, in the order of its tree. */
    private List<View> shown(Predicate<View> match) {
        List<View> roots = roots();
        List<View> views = new ArrayList<>();
        // Windows from the top down, stopping at the first window that has a match.
        for (int i = roots.size() - 1; i >= 0 && views.isEmpty(); i--) {
            collect(roots.get(i), match, views);
            // a modal window (a dialog) takes the taps: the windows below it are not reached
            ViewGroup.LayoutParams lp = roots.get(i).getLayoutParams();
            // A window is modal unless it has one of these two flags.
            if (lp instanceof WindowManager.LayoutParams && (((WindowManager.LayoutParams) lp).flags
                    & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
                break;
            }
        }
        return views;
    }

    private static void collect(View v, Predicate<View> match, List<View> into) {
        // GONE and INVISIBLE both hide the whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (match.test(v)) {
            into.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), match, into);
            }
        }
    }

    /** A finger on the view: the tap goes to the view, or to its nearest ancestor that takes one. */
    private static void tap(View v, boolean longPress) {
        // Climbs to the first view that takes this gesture. The disabled check applies to that
        // view, not to the one named.
        while (!(longPress ? v.isLongClickable() : v.isClickable())) {
            if (!(v.getParent() instanceof View)) {
                throw new IllegalArgumentException("nothing there takes a " + (longPress ? "long press" : "tap"));
            }
            v = (View) v.getParent();
        }
        if (!v.isEnabled()) {
            throw new IllegalArgumentException("the view is disabled: it takes no " + (longPress ? "long press" : "tap"));
        }
        if (longPress) {
            v.performLongClick();
        } else {
            v.performClick();
        }
    }

    /** Taps the link inside a shown text that covers exactly that text; false when there is none. */
    private boolean link(String text) {
        for (View v : shown(v -> v instanceof TextView && ((TextView) v).getText() instanceof Spanned)) {
            Spanned spanned = (Spanned) ((TextView) v).getText();
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                // The span's own text must equal the step's text. A link covering more or less of
                // it does not count.
                if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(text)) {
                    span.onClick(v);
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger turns the wheel until the value stands in its middle, and lets go: its listener hears of it. */
    private static void turn(NumberPicker wheel, String value) throws ReflectiveOperationException {
        String[] shown = wheel.getDisplayedValues();
        // With labels, the value is min plus the label's index: min 1 and labels {"Jan","Feb"}
        // make "Feb" 2. An unknown label gives index -1, i.e. min-1, which the range check
        // rejects.
        int v = shown == null ? Integer.parseInt(value) : wheel.getMinValue() + Arrays.asList(shown).indexOf(value);
        if (v < wheel.getMinValue() || v > wheel.getMaxValue()) {
            throw new IllegalArgumentException("the wheel has no " + value);
        }
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        // The true notifies the wheel's value-change listener, as a finger would.
        set.invoke(wheel, v, true);
    }

    private Activity top() {
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("no screen shown");
        }
        // push puts the newest screen first, so peek is the top screen.
        return stack.peek().get();
    }

    private void open(Intent intent) throws Exception {
        open(intent, null);
    }

    /** Opens the screen the intent names; asked: the screen that started it for a result, and that request. */
    private void open(Intent intent, Map.Entry<Activity, ShadowActivity.IntentForResult> asked) throws Exception {
        if (intent.getComponent() == null) {
            log.add("  started (not an app screen): " + intent);
            // Only starts for a result are remembered. The contacts pick is recognised by its data
            // URI, the gallery by its action.
            if (asked != null && ContactsContract.Contacts.CONTENT_URI.equals(intent.getData())) {
                picker = asked;
            } else if (asked != null && (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction()))) {
                gallery = asked;
            }
            return;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Only singleTask screens come to the front; any other launch mode pushes a new instance.
        if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getClass() == cls) {
                    // the one there comes to the front with the new intent; the screens above it close
                    for (ActivityController<? extends Activity> above : stack) {
                        if (above == c) {
                            break;
                        }
                        above.get().finish();
                    }
                    log.add("  to the front " + cls.getName());
                    // c stays where it is and gets onNewIntent. The finished screens above leave
                    // on the next settle pass.
                    c.newIntent(intent);
                    return;
                }
            }
        }
        log.add("  screen " + cls.getName());
        // setup() takes the screen through create, start, resume and becoming visible.
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (starts == null) {
            // The list of started screens is shared, so the first screen's shadow serves for the
            // whole run.
            starts = shadowOf(top());
        }
        if (asked != null) {
            askedBy.put(top(), asked);
        }
    }

    /** Runs the main thread for a while (server replies come back to it), following started and finished screens. */
    private void settle() throws Exception {
        // Defaults to 2500 ms, or the value of start.settleMillis. The period restarts after each
        // batch of starts, so the last screen opened gets the full time.
        long until = System.currentTimeMillis() + Long.getLong("start.settleMillis", 2500);
        while (System.currentTimeMillis() < until) {
            services.run();
            // Robolectric hands out the latest start first: open them in the order they were started, on the
            // screen that started them (a start for a result is remembered with it)
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = starts.getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            if (!started.isEmpty()) {
                for (ShadowActivity.IntentForResult next : started) {
                    // the screen that asked: the top one that is not closing
                    Activity caller = stack.stream().<Activity>map(ActivityController::get).filter(a -> !a.isFinishing()).findFirst().orElse(null);
                    // A request code below 0 is a plain start, so no result goes back.
                    open(next.intent, next.requestCode < 0 || caller == null ? null : new AbstractMap.SimpleEntry<>(caller, next));
                }
                until = System.currentTimeMillis() + Long.getLong("start.settleMillis", 2500);
                continue;
            }
            // A copy, because the stack changes during the loop.
            for (ActivityController<? extends Activity> done : new ArrayList<>(stack)) {
                if (done.get().isFinishing()) {
                    stack.remove(done);
                    // The order a device uses when a screen closes.
                    done.pause().stop().destroy();
                    log.add("  finished " + done.get().getClass().getName());
                    // its result goes back to the screen that started it for one
                    Map.Entry<Activity, ShadowActivity.IntentForResult> asked = askedBy.remove(done.get());
                    // The result goes back only if the asker is still on the stack.
                    if (asked != null && stack.stream().anyMatch(c -> c.get() == asked.getKey())) {
                        shadowOf(asked.getKey()).callOnActivityResult(asked.getValue().requestCode,
                                shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    }
                }
            }
            // with no screen left the app runs on in the background (its services, a call's notification)
            if (stack.isEmpty() && !noScreen) {
                log.add("  no screen left");
            }
            noScreen = stack.isEmpty();
            // Passes run every 50 ms: about 50 passes with the default 2500 ms.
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
            // mViews is not public API and is reached by reflection.
            Field views = wmg.getDeclaredField("mViews");
            views.setAccessible(true);
            for (View v : (List<View>) views.get(getInstance.invoke(null))) {
                // Detached or hidden windows are left out.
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
                // Windows whose context is another screen are dropped. Windows with no screen
                // behind their context stay.
                roots.removeIf(v -> owner(v) != null && owner(v) != top());
                // a dialog shown while its screen was made has the window under the screen's: it is on top
                View screen = top().getWindow().getDecorView();
                // Moved to the front of the list so it counts as the bottom window.
                if (roots.remove(screen)) {
                    roots.add(0, screen);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    private static Activity owner(View root) {
        android.content.Context c = root.getContext();
        // Unwraps context wrappers, such as a dialog's themed context, until an Activity or a
        // plain context is reached.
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
            // Cleared so each dump holds only the log lines since the previous one.
            log.clear();
            w.println();
            w.println("screen: " + (stack.isEmpty() ? "(none)" : top().getClass().getName()));
            for (View root : roots()) {
                w.println("window: " + root.getWidth() + "x" + root.getHeight());
                tree(w, root, 1);
            }
            // The latest toast of the whole run, which an earlier dump may already show.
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
        if (unnamed(v)) {
            // no id or text to name it by: its class and place among those of its window, as click takes them
            List<View> kind = new ArrayList<>();
            // Counted within its own window in tree order, the same numbering click uses.
            collect(v.getRootView(), u -> unnamed(u) && u.getClass().getSimpleName().equals(v.getClass().getSimpleName()), kind);
            line.append(" (click ").append(v.getClass().getSimpleName()).append(' ').append(kind.indexOf(v) + 1).append(')');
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
        if (v instanceof Checkable && ((Checkable) v).isChecked()) {
            line.append(" [checked]");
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
        // At least 1, since a bitmap cannot be 0 wide or high, e.g. a window not yet laid out.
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
                    // The dim covers everything drawn so far: dimAmount 0.6 gives alpha 153.
                    canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
                }
            }
            // Always centred horizontally. Vertically only BOTTOM and TOP are told apart; anything
            // else is centred.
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
