package com.galvito.messagelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.entity.AccountTypeEvent;
import com.galvito.app_baselib.entity.LoginEntity;
import com.galvito.app_baselib.entity.RoomInfoEntity;
import com.galvito.baselib.util.GsonUtil;
import com.galvito.messagelib.activity.MessageListActivity;
import com.galvito.messagelib.activity.ProcessingMessageActivity;
import com.galvito.messagelib.entity.MessageInfo;
import com.galvito.messagelib.fragment.MessageFragment;
import com.galvito.messagelib.fragment.MessageListFragment;
import com.galvito.messagelib.provider.MessageProvider;
import com.galvito.module.main.MainActivity;
import com.galvito.testing.TestBackend;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lib.common.dialog.BottomOptionDialog;
import com.lib.common.dialog.RefusalReasonsDialog;
import com.lib.common.event.UpdataMessageEvent;
import com.lib.common.provider.IMessageProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The Message tab of the main screen against the back-end stand-in, signed in as a resident with a room. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private static String server;
    private static File smsLog;
    private static final OkHttpClient HTTP = new OkHttpClient();
    private final List<ActivityController<?>> started = new ArrayList<>();
    private MainActivity main;
    private String token;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestBackend.start();
        smsLog = File.createTempFile("sms", ".log");
        System.setProperty("stubserver.smsLog", smsLog.getPath());
    }

    @After
    public void close() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        // the next main screen (of any test) gets a tab fragment of its own
        ARouter.getInstance().navigation(IMessageProvider.class).setFragment(new MessageFragment());
        // and the launch ads a main screen began to download are stored within this test
        for (int i = 0; i < 40; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        UserManage.getInstance().outLogin();
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void tabEntriesOpenTheListOfTheirType() {
        signInToTheApp("13800000001", "C001-B1U1-101");
        assertTrue(ARouter.getInstance().build("/message/MessageProvider").navigation() instanceof MessageProvider);
        FragmentActivity host = messageTab();
        String[] titles = {"授权消息", "视频消息", "物业消息"};
        int[] entries = {R.id.iv_message_authorization, R.id.iv_message_video, R.id.iv_message_property};
        Intent intent = null;
        for (int i = 0; i < 3; i++) {
            host.findViewById(entries[i]).performClick();
            intent = shadowOf(host).getNextStartedActivity();
            assertEquals(MessageListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), intent.getStringExtra("MSG_TYPE"));
            assertEquals(titles[i], intent.getStringExtra("TITLE"));
        }
        // the video list holds the room's one intercom message (the seed's) only
        Activity videos = start(MessageListActivity.class, intent.putExtra("MSG_TYPE", "2"));
        RecyclerView list = videos.findViewById(R.id.mRecyclerView);
        await(() -> list.getAdapter().getItemCount() == 1 && rowText(list, 0).contains("可视对讲"));
        // turned (made again): still the one list
        FragmentActivity turned = (FragmentActivity) started.get(started.size() - 1).recreate().get();
        idle();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageListFragment).count());
    }

    @Test
    public void listShowsTheRoomsMessagesAndTheUnreadCountReachesTheBadge() {
        signInAsNewTenant();
        RecyclerView list = allMessages();
        // the welcome and the approval's authorization notice
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2", badge());
        assertTrue(rowText(list, 0).contains("物业服务中心"));
    }

    @Test
    public void readingAMessageMarksItReadAndTheCountDrops() {
        signInAsNewTenant();
        RecyclerView list = allMessages();
        int row = row(list, "欢迎使用");
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertEquals("1", badge());
        Activity detail = start(ProcessingMessageActivity.class, shadowOf((Activity) list.getContext()).getNextStartedActivity());
        assertEquals("欢迎使用", ((TextView) detail.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_agree).getVisibility());
        await(() -> messages("").get("unreadCount").getAsInt() == 1);
    }

    @Test
    public void refusingAVisitorTakesAReasonFromTheListAndTheServerKeepsIt() throws Exception {
        signInToTheApp("13800000001", "C001-B1U1-101");
        RecyclerView list = allMessages();
        list.findViewHolderForAdapterPosition(row(list, "访客申请")).itemView.performClick();
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        String visit = ((MessageInfo) intent.getSerializableExtra("MESSAGE_INFO")).getBusinessCode();
        FragmentActivity detail = (FragmentActivity) start(ProcessingMessageActivity.class, intent);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_agree).getVisibility());
        await(() -> !reasons(detail).isEmpty());

        detail.findViewById(R.id.btn_refuse).performClick();
        idle();
        RefusalReasonsDialog dialog = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            dialog = f instanceof RefusalReasonsDialog ? (RefusalReasonsDialog) f : dialog;
        }
        ViewGroup options = dialog.getView().findViewById(R.id.ll_options);
        assertEquals(3, options.getChildCount());
        assertEquals("时间不方便", ((TextView) options.getChildAt(1)).getText().toString());
        options.getChildAt(1).performClick();
        await(() -> detail.findViewById(R.id.btn_refuse).getVisibility() == View.GONE);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        String page = get("/visitor/fk/index.html?recordId=" + visit);
        assertTrue(page, page.contains("状态：拒绝") && page.contains("拒绝原因：时间不方便"));
    }

    /** In 翠湖雅苑 (isApprove "Y") the property reviews a binding, the stand-in certifies it; elsewhere the owner answers. */
    @Test
    public void theOwnerAgreesToAHouseCertification() {
        String applicant = newPhone();
        String applicantToken = signIn(applicant);
        call(applicantToken, "/api-pre/pre/ownerApproval/addOwnerApprovalInfo", "houseCode", "C002-B1U1-101", "appType", 5);
        assertEquals(1, authType(applicantToken, "C002-B1U1-101"));
        call(applicantToken, "/api-pre/pre/ownerApproval/addOwnerApprovalInfo", "houseCode", "C001-B1U1-101", "appType", 5);
        assertEquals(0, authType(applicantToken, "C001-B1U1-101"));
        signInToTheApp("13800000001", "C001-B1U1-101");
        assertTrue(call(token, "/api-pre/pre/notification/informationList", "roomId", "C002-B1U1-101").toString().indexOf(applicant) < 0);

        Activity authorizations = start(MessageListActivity.class, new Intent().putExtra("MSG_TYPE", "1"));
        RecyclerView list = authorizations.findViewById(R.id.mRecyclerView);
        await(() -> list.getAdapter().getItemCount() > 0);
        list.findViewHolderForAdapterPosition(row(list, applicant)).itemView.performClick();
        Intent request = shadowOf(authorizations).getNextStartedActivity();
        Activity detail = start(ProcessingMessageActivity.class, new Intent(request));
        detail.findViewById(R.id.btn_agree).performClick();
        await(() -> detail.findViewById(R.id.btn_agree).getVisibility() == View.GONE);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, authType(applicantToken, "C001-B1U1-101"));
        assertEquals("1", message(applicant).get("isOperation").getAsString());
        // the same request opened again from before (a second owner's phone): the server's answer shows
        Activity stale = start(ProcessingMessageActivity.class, request);
        stale.findViewById(R.id.btn_agree).performClick();
        await(() -> "该申请已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, stale.findViewById(R.id.btn_agree).getVisibility());
    }

    @Test
    public void longPressOffersDeleteWhichRemovesTheMessageAfterConfirming() {
        signInAsNewTenant();
        RecyclerView list = allMessages();
        int row = row(list, "欢迎使用");
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        idle();
        MessageListFragment fragment = listFragment(list);
        BottomOptionDialog options = (BottomOptionDialog) fragment.getChildFragmentManager().findFragmentByTag("bottomOptionDialog");
        ViewGroup choices = options.getView().findViewById(R.id.ll_options);
        assertEquals(1, choices.getChildCount());
        assertEquals("删除", ((TextView) choices.getChildAt(0)).getText().toString());
        choices.getChildAt(0).performClick();
        idle();
        assertEquals("确定删除吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, messages("").getAsJsonArray("data").size());
    }

    /** The badge holds the server's count of every type; taps lower it; a list of one type leaves it. */
    @Test
    public void unreadCountRule() {
        signInAsNewTenant();
        RecyclerView list = allMessages();
        assertEquals("2", badge());
        list.findViewHolderForAdapterPosition(row(list, "授权通知")).itemView.performClick();
        assertEquals("1", badge());
        // nothing read on the server yet: a reload brings back its count
        EventBus.getDefault().post(new UpdataMessageEvent());
        await(() -> "2".equals(badge()));
        // the property list (the welcome) counts its own unread message, off the badge
        Activity property = start(MessageListActivity.class, new Intent().putExtra("MSG_TYPE", "3"));
        RecyclerView typed = property.findViewById(R.id.mRecyclerView);
        await(() -> typed.getAdapter().getItemCount() == 1);
        typed.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("2", badge());
    }

    // ------------------------------------------------------------------ the app, as a user reaches it

    /** The main screen with its Message tab open (MessageFragment with the list of every type). */
    private FragmentActivity messageTab() {
        // ARouter keeps one provider a process: a main screen of an earlier test may hold its fragment
        ARouter.getInstance().navigation(IMessageProvider.class).setFragment(new MessageFragment());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        main = c.get();
        main.findViewById(com.galvito.module.main.R.id.tab_message).performClick();
        idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started on its own is not the tab's
        }
        return main;
    }

    /** The Message tab, its list loaded. */
    private RecyclerView allMessages() {
        RecyclerView list = messageTab().findViewById(R.id.mRecyclerView);
        await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The unread count on the main screen's Message tab. */
    private String badge() {
        TextView badge = main.findViewById(com.galvito.module.main.R.id.tv_msg_num);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private Activity start(Class<? extends Activity> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    private static MessageListFragment listFragment(RecyclerView list) {
        FragmentActivity activity = (FragmentActivity) list.getContext();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            Fragment inner = f instanceof MessageListFragment ? f : f.getChildFragmentManager().findFragmentByTag("messageListFragment");
            if (inner != null) {
                return (MessageListFragment) inner;
            }
        }
        throw new AssertionError("no message list");
    }

    @SuppressWarnings("unchecked")
    private static List<String> reasons(Activity detail) {
        try {
            Field f = ProcessingMessageActivity.class.getDeclaredField("reasonList");
            f.setAccessible(true);
            return (List<String>) f.get(detail);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String rowText(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        if (h == null) {
            return null;
        }
        return ((TextView) h.itemView.findViewById(R.id.tv_message_title)).getText() + "|"
                + ((TextView) h.itemView.findViewById(R.id.tv_user_name)).getText() + "|"
                + ((TextView) h.itemView.findViewById(R.id.tv_message_content)).getText();
    }

    private static int row(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String t = rowText(list, i);
            if (t != null && t.contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the requests run on their own threads). */
    private static void await(Callable<Boolean> condition) {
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

    // ------------------------------------------------------------------ sign-in, as the app stores it

    private static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    /** A new resident, tenant of the seeded owner's room in 翠湖雅苑 (certified at once): the welcome and the approval's notice. */
    private void signInAsNewTenant() {
        String phone = newPhone();
        String t = signIn(phone);
        call(t, "/api-pre/pre/ownerApproval/addOwnerApprovalInfo", "houseCode", "C002-B1U1-101", "appType", 5);
        signInToTheApp(phone, "C002-B1U1-101");
    }

    private static int authType(String token, String roomId) {
        for (JsonElement room : call(token, "/api-pre/user/getAllRoomInfo").getAsJsonArray()) {
            if (room.getAsJsonObject().get("room_id").getAsString().equals(roomId)) {
                return room.getAsJsonObject().get("auth_type").getAsInt();
            }
        }
        throw new AssertionError("no room " + roomId);
    }

    private void signInToTheApp(String phone, String roomId) {
        JsonObject login = call(null, "/sys/user/register", "phone", phone, "auth_code", smsCode(phone)).getAsJsonObject();
        token = login.get("token").getAsString();
        UserManage user = UserManage.getInstance();
        user.setLoginInfo(GsonUtil.GsonToBean(login.toString(), LoginEntity.class));
        for (JsonElement room : call(token, "/api-pre/user/getAllRoomInfo").getAsJsonArray()) {
            if (room.getAsJsonObject().get("room_id").getAsString().equals(roomId)) {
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

    private static String signIn(String phone) {
        return call(null, "/sys/user/register", "phone", phone, "auth_code", smsCode(phone))
                .getAsJsonObject().get("token").getAsString();
    }

    private static String smsCode(String phone) {
        call(null, "/api-pre/user/getSmsCode", "phone", phone);
        try {
            String code = null;
            for (String line : Files.readAllLines(smsLog.toPath(), StandardCharsets.UTF_8)) {
                code = line.startsWith("SMS code for " + phone + ": ") ? line.substring(line.lastIndexOf(' ') + 1) : code;
            }
            assertNotNull(code);
            return code;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ the stand-in, seen directly

    private JsonObject messages(String type) {
        return call(token, "/api-pre/pre/notification/informationList", "roomId",
                UserManage.getInstance().getRoomInfo().getRoom_id(), "informationType", type).getAsJsonObject();
    }

    private JsonObject message(String text) {
        for (JsonElement m : messages("").getAsJsonArray("data")) {
            if (m.toString().contains(text)) {
                return m.getAsJsonObject();
            }
        }
        throw new AssertionError("no message with " + text);
    }

    private static JsonElement call(String token, String path, Object... kv) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            body.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        }
        Request.Builder request = new Request.Builder().url(server + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        if (token != null) {
            request.header("apiToken", token);
        }
        JsonObject envelope = JsonParser.parseString(send(request.build())).getAsJsonObject();
        assertEquals(envelope.toString(), "200", envelope.get("code").getAsString());
        return envelope.get("result");
    }

    private static String get(String path) throws Exception {
        return send(new Request.Builder().url(server + path).build());
    }

    private static String send(Request request) {
        try (Response response = HTTP.newCall(request).execute()) {
            return response.body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
