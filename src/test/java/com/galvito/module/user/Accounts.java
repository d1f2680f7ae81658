package com.galvito.module.user;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.entity.AccountTypeEvent;
import com.galvito.app_baselib.entity.LoginEntity;
import com.galvito.app_baselib.entity.RoomInfoEntity;
import com.galvito.baselib.util.GsonUtil;
import com.galvito.testing.TestBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/** People on the back-end stand-in, signed in as the app's sign-in leaves them, and what the tests share. */
final class Accounts {

    static final String OWNER_PHONE = "13800000001";
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * The start varies from run to run, so new phones differ across runs on a back end that keeps
     * accounts. Within a run each call increments it.
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1_000_000));

    private Accounts() {
    }

    /** POSTs JSON to the stand-in, with the signed-in token; returns the envelope's result. */
    static Object post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(TestBackend.start() + path)
                .header("apiToken", UserManage.getInstance().getToken())
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // try-with-resources closes the response and releases its connection.
        try (Response response = HTTP.newCall(request).execute()) {
            JSONObject body = new JSONObject(response.body().string());
            // The code is compared as a string. Anything other than "200" throws, carrying the
            // path and the whole body.
            if (!"200".equals(body.getString("code"))) {
                throw new IllegalStateException(path + ": " + body);
            }
            // opt gives null when there is no result, so a caller's cast then yields null.
            return body.opt("result");
        }
    }

    private static void signIn(Object login) {
        UserManage.getInstance().setLoginInfo(GsonUtil.GsonToBean(login.toString(), LoginEntity.class));
    }

    /** A new person, signed in by SMS (TestBackend.signIn). Returns the phone. */
    static String signUpNew() {
        // "139" plus eight zero-padded digits makes an 11-digit phone, e.g. counter 42 →
        // "13900000042".
        String phone = "139" + String.format("%08d", NEXT.incrementAndGet());
        signIn(TestBackend.signIn(phone));
        return phone;
    }

    /** The seeded owner, in the owner identity and its first room, as the identity choice stores them. */
    static void signInOwner() throws Exception {
        // This endpoint's result is the login entity itself, with no SMS step.
        signIn(post("/sys/user/login-finger", "{\"phone\":\"" + OWNER_PHONE + "\"}"));
        chooseIdentity();
    }

    /** The signed-in person becomes a family member in the seeded owner's room (the property's review: certified at once). */
    static void joinOwnersFamily() throws Exception {
        post("/api-pre/pre/ownerApproval/addOwnerApprovalInfo", "{\"roomId\":\"C002-B1U1-101\",\"appType\":3}");
        chooseIdentity();
    }

    private static void chooseIdentity() throws Exception {
        JSONArray types = (JSONArray) post("/api-pre/user/accountTypeList", "{}");
        // The first identity and, below, the first room, as the app stores them after the choice.
        UserManage.getInstance().setAccountTypeInfo(GsonUtil.GsonToBean(types.get(0).toString(), AccountTypeEvent.class));
        JSONArray rooms = (JSONArray) post("/api-pre/user/getAllRoomInfo", "{}");
        UserManage.getInstance().setRoomInfo(GsonUtil.GsonToBean(rooms.get(0).toString(), RoomInfoEntity.class));
    }

    /** The signed-in person as the stand-in keeps them. */
    static JSONObject userInfo() throws Exception {
        return (JSONObject) post("/api-pre/user/getUserInfo", "{}");
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 15 s deadline. Each round idles the main looper so posted callbacks run, then sleeps
        // 20 ms so request threads make progress.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A photo file as a camera leaves it: blocks of light and dark, a different picture for each seed. */
    static String photo(File dir, long seed) throws Exception {
        // The same seed always gives the same picture.
        java.util.Random rnd = new java.util.Random(seed);
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(rnd.nextInt(80), rnd.nextInt(80), rnd.nextInt(80)));
        Paint paint = new Paint();
        for (int i = 0; i < 12; i++) {
            // Block channels fall in 120–255 against a 0–79 background, so the blocks stand out.
            paint.setColor(Color.rgb(120 + rnd.nextInt(136), 120 + rnd.nextInt(136), 120 + rnd.nextInt(136)));
            int x = rnd.nextInt(400), y = rnd.nextInt(560);
            // Blocks may run past the 480 × 640 edge; the canvas clips them.
            canvas.drawRect(x, y, x + 40 + rnd.nextInt(120), y + 40 + rnd.nextInt(120), paint);
        }
        // The seed is in the file name, so photos made with different seeds do not overwrite each
        // other.
        File file = new File(dir, "photo" + seed + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Taps the shown text view with this text under root (a title bar's button, a dialog's option). */
    static void click(android.view.View root, String text) {
        android.view.View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        v.performClick();
    }

    private static android.view.View find(android.view.View v, String text) {
        // Views that are not shown are skipped. Among matching views, the first in depth-first
        // order wins.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())
                && v.isShown()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The main screen as it opens, with the Me tab chosen (a new MeFragment, as at a first start). */
    static com.galvito.module.main.MainActivity openMeTab() {
        com.lib.common.provider.IMeProvider provider = com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .navigation(com.lib.common.provider.IMeProvider.class);
        // A new fragment, so the provider does not hand back one attached to an earlier test's
        // main screen.
        provider.setFragment(new com.galvito.module.user.fragment.MeFragment());
        com.galvito.module.main.MainActivity main = org.robolectric.Robolectric
                .buildActivity(com.galvito.module.main.MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        return main;
    }

    /** The Me tab's views. */
    static android.view.View meTab() {
        return com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .navigation(com.lib.common.provider.IMeProvider.class).getFragment().getView();
    }

    static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Lets the main screen's own background work end inside the test that opened it: it stores the
     * server's two launch ads once their pictures are downloaded (the next test may count them).
     */
    static void awaitMainScreenWork() throws InterruptedException {
        // Waits until at least two launch ads are stored in the database.
        waitFor(() -> com.lib.common.db.DbHelper.getInstance().getDaoSession().getAlfAdsEntityDao().queryBuilder()
                .where(com.greendao.AlfAdsEntityDao.Properties.AdType.eq("91")).list().size() >= 2);
    }
}
