package com.galvito.module.room;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.entity.AccountTypeEvent;
import com.galvito.app_baselib.entity.LoginEntity;
import com.galvito.app_baselib.entity.RoomInfoEntity;
import com.galvito.baselib.util.GsonUtil;
import com.galvito.testing.TestBackend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A resident signed in through the back-end stand-in, the way the SMS sign-in screen does it. */
public final class HomeUser {
    /** The stand-in's owner of a room in 阳光花园 and one in 翠湖雅苑. */
    public static final String OWNER = "13800000001";

    private HomeUser() {
    }

    /** Asks for an SMS code, signs in with it and keeps the login as the app does. */
    public static void signIn(String phone) throws Exception {
        // Logs out first, so the SMS request and registration below go out without a token left
        // from an earlier test's user.
        UserManage.getInstance().outLogin();
        // A new log file for each sign-in, named through stubserver.smsLog before the code is
        // asked for, so the last line read below belongs to this request.
        File sms = File.createTempFile("sms", ".log");
        System.setProperty("stubserver.smsLog", sms.getPath());
        post("/api-pre/user/getSmsCode", "{\"phone\":\"" + phone + "\"}");
        List<String> lines = Files.readAllLines(sms.toPath(), StandardCharsets.UTF_8);
        // The newest line is the one used; an empty log throws here, because the index becomes -1.
        String line = lines.get(lines.size() - 1);
        // The code is the text after the last space; a line with no space yields the whole line.
        String code = line.substring(line.lastIndexOf(' ') + 1);
        JsonObject login = post("/sys/user/register", "{\"phone\":\"" + phone + "\",\"auth_code\":\"" + code + "\"}");
        // The stored login supplies the token that every later post() sends.
        UserManage.getInstance().setLoginInfo(GsonUtil.GsonToBean(login.get("result").toString(), LoginEntity.class));
        UserManage.getInstance().setLoginPhone(phone);
    }

    /** Certifies the signed-in user as the owner of an empty room of a community without approval. */
    public static void ownRoom(String houseCode) throws Exception {
        // The house code is pasted into the JSON unescaped, so it must not contain quotes; the
        // same holds for the phone in signIn.
        JsonObject answer = post("/api-pre/pre/ownerApproval/addOwnerApprovalInfo",
                "{\"houseCode\":\"" + houseCode + "\",\"appType\":2,\"relationCode\":\"2\"}");
        // Any answer other than code "200" fails the test and carries the whole answer.
        if (!"200".equals(answer.get("code").getAsString())) {
            throw new AssertionError(answer.toString());
        }
    }

    /** What the Home tab does on sign-in: the first identity and its first room become current. */
    public static RoomInfoEntity useFirstRoom() throws Exception {
        // Always takes index 0 of the server's order for both identities and rooms; an empty list
        // throws.
        JsonArray types = post("/api-pre/user/accountTypeList", "{}").getAsJsonArray("result");
        UserManage.getInstance().setAccountTypeInfo(GsonUtil.GsonToBean(types.get(0).toString(), AccountTypeEvent.class));
        JsonArray rooms = post("/api-pre/user/getAllRoomInfo", "{\"authType\":\"1\"}").getAsJsonArray("result");
        RoomInfoEntity room = GsonUtil.GsonToBean(rooms.get(0).toString(), RoomInfoEntity.class);
        UserManage.getInstance().setRoomInfo(room);
        return room;
    }

    /**
     * Every call makes sure TestBackend is running and sends the current user's token as apiToken,
     * so sign in before calls that need a user.
     */
    public static JsonObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(TestBackend.start() + path)
                .header("apiToken", String.valueOf(UserManage.getInstance().getToken()))
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body must be a JSON object; an array or a non-JSON answer throws.
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /** Something the test waits for. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main thread until the condition holds (answers come from the stand-in). */
    public static void waitFor(String what, Condition condition) throws Exception {
        // Ten seconds by the wall clock. Each pass drains the main looper, so posted callbacks
        // run; the 20 ms sleep then gives background threads time. The condition is checked before
        // the deadline is, so it gets one last check.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            Thread.sleep(20);
        }
    }
}
