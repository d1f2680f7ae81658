/*
 * Robolectric tests that drive the owner's authorization list and add/edit form through their real
 * activities. The data lives in a local HTTP back end that is started once per class. Before each
 * test, the seeded owner signs in and UserManage is filled with the login, the room with the ROOM
 * id, and that room's account type. After each test, every activity started here is torn down and
 * the user is logged out. Tests act through clicks and typed text, then check both the screens and
 * the back end, which call() reaches by posting JSON with the apiToken header.
 */
package com.galvito.module.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.constant.Constants;
import com.galvito.app_baselib.entity.AccountTypeEvent;
import com.galvito.app_baselib.entity.LoginEntity;
import com.galvito.app_baselib.entity.RoomInfoEntity;
import com.galvito.baselib.util.GsonUtil;
import com.galvito.module.authorization.activity.AddAuthorizationAct;
import com.galvito.module.authorization.activity.MyAuthorizationActivity;
import com.galvito.module.authorization.event.UpdataAuthorizationListEvent;
import com.galvito.module.authorization.http.AuthorizationApi;
import com.galvito.testing.TestBackend;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lib.common.entity.DetectResult;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Door authorizations of the seeded owner's room (C001-B1U1-101) against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthorizationTest {

    private static final String ROOM = "C001-B1U1-101";
    /**
     * FROM and TO form the validity window of agents made by addAgentOnServer. Rows must show it
     * as FROM - TO, and millis turns these strings into the epoch values the back end stores.
     */
    private static final String FROM = "2030/01/01 08:00";
    private static final String TO = "2030/01/02 20:30";
    /**
     * Base URL from TestBackend.start, prefixed to every path in call.
     */
    private static String server;
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Every controller created by startForm, so close can pause, stop and destroy all of them
     * after each test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Token of the signed-in owner, which call sends as the apiToken header.
     */
    private String token;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestBackend.start();
    }

    @Before
    public void signIn() {
        // Granted before each test because the form's camera and photo steps need these
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JsonObject login = JsonParser.parseString(TestBackend.signIn("13800000001")).getAsJsonObject();
        token = login.get("token").getAsString();
        UserManage user = UserManage.getInstance();
        user.setLoginInfo(GsonUtil.GsonToBean(login.toString(), LoginEntity.class));
        // Only the room with the ROOM id is stored. Its account_type selects the matching
        // accountTypeList entry, which becomes the account type info. If no room matches, neither
        // is set.
        for (JsonElement room : call(token, "/api-pre/user/getAllRoomInfo").getAsJsonArray()) {
            if (room.getAsJsonObject().get("room_id").getAsString().equals(ROOM)) {
                RoomInfoEntity info = new Gson().fromJson(room, RoomInfoEntity.class);
                for (JsonElement type : call(token, "/api-pre/user/accountTypeList").getAsJsonArray()) {
                    AccountTypeEvent account = new Gson().fromJson(type, AccountTypeEvent.class);
                    if (account.getAccountType() == info.getAccount_type()) {
                        user.setAccountTypeInfo(account);
                    }
                }
                user.setRoomInfo(info);
            }
        }
    }

    @After
    public void close() {
        for (ActivityController<?> c : started) {
            // Each controller goes through pause, stop and destroy, so activities from one test do
            // not linger into the next.
            c.pause().stop().destroy();
        }
        UserManage.getInstance().outLogin();
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void listShowsTheAgentsRefreshesAndFollowsChanges() throws Exception {
        // Keeps the authUuid so this agent can be unbound later in the test.
        String first = addAgentOnServer("列表甲");
        RecyclerView list = openList();
        await(() -> row(list, "列表甲") >= 0);
        TextView time = list.getLayoutManager().findViewByPosition(row(list, "列表甲")).findViewById(R.id.tv_user_time);
        // The agent was stored with FROM and TO as epoch millis. The row must render them back in
        // the same yyyy/MM/dd HH:mm form.
        assertEquals(FROM + " - " + TO, time.getText().toString());

        // changed elsewhere: the list follows the event ...
        addAgentOnServer("列表乙");
        // No screen action is taken here; the list must reload on this event alone.
        EventBus.getDefault().post(new UpdataAuthorizationListEvent());
        await(() -> row(list, "列表乙") >= 0);
        // ... and a pull to refresh
        call(token, "/api-pre/pre/ownerauth/unboundAgentOwner", "roomId", ROOM, "authUuid", first);
        refresh(list);
        await(() -> row(list, "列表甲") < 0 && row(list, "列表乙") >= 0);
    }

    @Test
    public void addingOneIsCheckedSentAndListed() throws Exception {
        RecyclerView list = openList();
        // The RecyclerView's context is the list activity, which is also the one that starts the
        // form.
        Activity host = (Activity) list.getContext();
        host.findViewById(R.id.btn_add).performClick();
        // The add button starts the form by intent, and startNext builds the form activity from
        // that recorded intent.
        Activity form = startNext(host);
        idle();

        // Submitting the empty form must report the missing name before anything else.
        confirm(form);
        assertEquals("请输入姓名", hint(form));

        String phone = newPhone();
        type(form, R.id.et_name, "新代理");
        type(form, R.id.et_phone, phone);
        pickDate(form, R.id.et_time_start);
        pickDate(form, R.id.et_time_end);
        type(form, R.id.et_idcard, "110101199003078515");
        // All text fields and both dates are now filled, but there is still no face photo, so the
        // hint moves on to the missing face.
        confirm(form);
        assertEquals("缺少人脸图片", hint(form));

        takeFace(form);
        confirm(form);
        // Accepting the confirmation dialog sends the agent. The form finishes once the back end
        // answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(form::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        JsonObject agent = agentOnServer("新代理");
        assertEquals(phone, agent.get("phone").getAsString());
        // No relation was picked in the form, so the test expects code 41 to be stored.
        assertEquals("41", agent.get("relationCode").getAsString());
        // Expected times are parsed from the form's own date fields, so the check holds whatever
        // time the picker offered.
        assertEquals(millis(text(form, R.id.et_time_start)), agent.get("validityStartTime").getAsLong());
        assertEquals(millis(text(form, R.id.et_time_end)), agent.get("validityEndTime").getAsLong());
        assertTrue(agent.get("faceImageId").getAsString().length() > 0);
        await(() -> row(list, "新代理") >= 0);
    }

    @Test
    public void anAgentNeedsBothValidityDates() throws Exception {
        // Opens the form directly with EXTRA_MEMBER_TYPE 3, bypassing the list. Only the start
        // date is picked, leaving the end date empty.
        Activity form = startForm(new Intent(RuntimeEnvironment.getApplication(), AddAuthorizationAct.class)
                .putExtra("EXTRA_MEMBER_TYPE", 3));
        type(form, R.id.et_name, "缺日期");
        type(form, R.id.et_phone, newPhone());
        pickDate(form, R.id.et_time_start);
        confirm(form);
        assertEquals("请填写时间", hint(form));
    }

    @Test
    public void editingAndDeletingOneReachTheServer() throws Exception {
        // Stored with relation code 42, so the test can check that editing keeps a non-default
        // relation.
        addAgentOnServer("编辑前", "42");
        RecyclerView list = openList();
        Activity host = (Activity) list.getContext();
        await(() -> row(list, "编辑前") >= 0);

        // The row's edit button opens the form prefilled with the stored agent, as the name check
        // below shows.
        list.getLayoutManager().findViewByPosition(row(list, "编辑前")).findViewById(R.id.tv_user_edit).performClick();
        Activity form = startNext(host);
        idle();
        assertEquals("编辑前", text(form, R.id.et_name));
        type(form, R.id.et_name, "编辑后");
        confirm(form);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(form::isFinishing);
        assertEquals("编辑后", agentOnServer("编辑后").get("name").getAsString());
        // the relation it was stored with stays, though the default code list answered later
        assertEquals("42", agentOnServer("编辑后").get("relationCode").getAsString());
        await(() -> row(list, "编辑后") >= 0 && row(list, "编辑前") < 0);

        // Deleting goes through the row's delete button and a confirmation dialog. Afterward the
        // row is gone and agentOnServer returns null.
        list.getLayoutManager().findViewByPosition(row(list, "编辑后")).findViewById(R.id.tv_user_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> row(list, "编辑后") < 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, agentOnServer("编辑后"));
    }

    /** AuthorizationApi's face detection (no caller in the app) reaches the service through app.server. */
    @Test
    public void faceDetectionReachesTheService() throws Exception {
        File photo = photo();
        // Calls the API synchronously with execute, outside any activity. The returned face data
        // must mention the uploaded file's name.
        DetectResult<Object> answer = AuthorizationApi.getInstance().faceDetect(photo.getPath()).execute().body();
        assertTrue(answer.isSuccessful());
        assertTrue(answer.getFace().toString().contains(photo.getName()));
    }

    // ------------------------------------------------------------------ the screens

    /** Opens the list as the Me tab does: ARouter "/authorization/MyAuthorizationActivity". */
    private RecyclerView openList() {
        // A plain Activity is started only so ARouter has somewhere to navigate from. Its shadow
        // then holds the started intent for startNext.
        Activity from = startForm(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
        ARouter.getInstance().build("/authorization/MyAuthorizationActivity").navigation(from);
        Activity screen = startNext(from);
        assertTrue(screen instanceof MyAuthorizationActivity);
        idle();
        return screen.findViewById(R.id.mRecyclerView);
    }

    private Activity startNext(Activity from) {
        // getNextStartedActivity takes the recorded intent off the queue. Null means the last
        // action started nothing, and the test fails here.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return startForm(next);
    }

    private Activity startForm(Intent intent) {
        ActivityController<? extends Activity> c;
        try {
            // The class to build comes from the intent's component, so any recorded intent, routed
            // ones included, becomes a real activity.
            c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        started.add(c);
        // setup takes the activity through create, start and resume and makes it visible before it
        // is returned.
        return c.setup().get();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    private static void confirm(Activity form) {
        form.findViewById(R.id.bt_confirm).performClick();
        // Idling the main looper lets validation and any posted UI work finish before the hint is
        // read.
        idle();
    }

    private static String hint(Activity form) {
        return text(form, R.id.tv_hint);
    }

    private static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /** Opens the date picker of the field and takes the time it offers. */
    private static void pickDate(Activity form, int id) {
        form.findViewById(id).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Nothing on the picker is changed before tv_select is clicked. That is why the add test
        // reads the dates back from the fields instead of assuming them.
        picker.findViewById(R.id.tv_select).performClick();
        idle();
    }

    /** Taps the face picture, lets the permission screen grant, and returns a photo to the form. */
    private void takeFace(Activity form) throws Exception {
        form.findViewById(R.id.iv_face).performClick();
        idle();
        Intent next = shadowOf(form).getNextStartedActivity();
        // Every screen started before the camera screen is built and run so it can complete its
        // step. The loop stops at UserPhotographActivity, or fails below if nothing more is
        // started.
        while (next != null && !next.getComponent().getClassName().endsWith("UserPhotographActivity")) {
            startForm(next);
            idle();
            next = shadowOf(form).getNextStartedActivity();
        }
        assertNotNull(next);
        // The camera screen is never run. Its result is delivered directly, carrying the path of a
        // freshly written JPEG under KEY_BitmapPath.
        shadowOf(form).receiveResult(next, Activity.RESULT_OK,
                new Intent().putExtra(Constants.KEY_BitmapPath, photo().getPath()));
        // cl_ceng becoming visible is taken as the sign that the form has loaded the photo.
        await(() -> form.findViewById(R.id.cl_ceng).getVisibility() == View.VISIBLE);
    }

    /** A face photo as the camera screen leaves it: a JPEG file. */
    private static File photo() throws Exception {
        File photo = File.createTempFile("face", ".jpg");
        // A 480 by 640 bitmap of one flat colour, saved as JPEG at quality 90. Every call writes a
        // new temp file.
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 160, 130));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    private static void refresh(RecyclerView list) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly. setRefreshing(true) first puts the layout into the state a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static int row(RecyclerView list, String name) {
        // The list is measured and laid out at 1080 by 4000 px on every call, so new adapter data
        // turns into child views. Rows below that height are not children and are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.tv_user_name)).getText().toString())) {
                // Returns the adapter position of the first laid-out row with exactly that name,
                // or -1 when none matches.
                return list.getChildAdapterPosition(child);
            }
        }
        return -1;
    }

    private static long millis(String time) throws Exception {
        // Parses with the JVM's default time zone, the same pattern the rows display.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(time).getTime();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the requests run on their own threads). */
    private static void await(Callable<Boolean> condition) {
        // Waits up to 15 s, idling the main looper and sleeping 20 ms between checks so responses
        // from request threads can post back. An exception inside the condition fails at once.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            try {
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    // ------------------------------------------------------------------ the stand-in, seen directly

    private static String newPhone() {
        // A fixed prefix followed by eight random zero-padded digits. Agents from different tests
        // get distinct phones with high probability, but this is not guaranteed.
        return "139" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    /** An agent the owner added elsewhere, valid FROM .. TO; its authUuid. */
    private String addAgentOnServer(String name) throws Exception {
        return addAgentOnServer(name, "41");
    }

    private String addAgentOnServer(String name, String relationCode) throws Exception {
        JsonObject info = new JsonObject();
        info.addProperty("name", name);
        info.addProperty("phone", newPhone());
        info.addProperty("identityCardNum", "110101199003078515");
        info.addProperty("relationCode", relationCode);
        // The face picture is sent as the Base64 text of a fresh JPEG's bytes.
        info.addProperty("faceImageId", java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(photo().toPath())));
        info.addProperty("validityStartTime", millis(FROM));
        info.addProperty("validityEndTime", millis(TO));
        // Returns the authUuid from the result object. The list test uses it to unbind the agent.
        return call(token, "/api-pre/pre/ownerauth/addOwnerAuth", "roomId", ROOM, "info", info)
                .getAsJsonObject().get("authUuid").getAsString();
    }

    private JsonObject agentOnServer(String name) {
        // Fetches up to 1000 agents of the room in one page and returns the first with exactly
        // that name, or null.
        for (JsonElement e : call(token, "/api-pre/pre/ownerauth/findOwnerAuthList", "roomId", ROOM, "pageNum", 1,
                "pageSize", 1000).getAsJsonObject().getAsJsonArray("body")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonElement call(String token, String path, Object... kv) {
        JsonObject body = new JsonObject();
        // kv must hold key, value pairs. Each value becomes JSON through Gson, so a JsonObject
        // stays nested and numbers stay numbers.
        for (int i = 0; i < kv.length; i += 2) {
            body.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        }
        Request.Builder request = new Request.Builder().url(server + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        // A null token sends no apiToken header.
        if (token != null) {
            request.header("apiToken", token);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Any envelope code other than "200" fails the test, with the whole envelope as the
            // message. Only the result member is returned.
            assertEquals(envelope.toString(), "200", envelope.get("code").getAsString());
            return envelope.get("result");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
