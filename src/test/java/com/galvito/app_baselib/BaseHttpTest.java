/*
 * Robolectric tests of the base HTTP layer. They check how BaseHttpPresenter turns throwables and
 * failure messages into view callbacks and toasts, and how BaseHttpModel adds login, account and
 * room fields to a request map. They also check how UserManage keeps the login in storage and
 * clears it. All three tests share the UserManage singleton, so logOut clears it after each one to
 * keep a test's login out of the next.
 */
package com.galvito.app_baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvito.app_baselib.entity.AccountTypeEvent;
import com.galvito.app_baselib.entity.RoomInfoEntity;
import com.galvito.app_baselib.http.BaseHttpModel;
import com.galvito.app_baselib.http.ResultBody;
import com.galvito.app_baselib.mvp.contract.IBaseContract;
import com.galvito.app_baselib.mvp.presenter.BaseHttpPresenter;
import com.galvito.baselib.util.GsonUtil;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** What every request and every failure of the app passes through. */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpTest {

    /** A view that records what the presenter tells it. */
    static class RecordingView implements IBaseContract.IView {
        /**
         * Messages passed to onHttpFail, in call order. Tests index into it to see which failures
         * reached the view.
         */
        final List<String> fails = new ArrayList<>();

        @Override public void setPresenter(IBaseContract.IPresenter presenter) { }
        @Override public <K> LifecycleTransformer<K> bindToLifecycle() { return null; }
        @Override public void onHttpFail(String msg) { fails.add(msg); }
        @Override public void onHttpFailure(ResultBody resultBody) { }
        @Override public void onHttpThrowable(Throwable throwable) { }
        @Override public void onNoConnectNet() { }
    }

    static class Presenter extends BaseHttpPresenter<IBaseContract.IView, IBaseContract.IModel> {
        Presenter(Context context, IBaseContract.IView view) { super(context, view); }
        /**
         * There is no model, because the tests call the presenter's failure handlers directly and
         * never send a request.
         */
        @Override protected IBaseContract.IModel createModel(Context context) { return null; }
    }

    private static HttpException httpError(int code, String body) {
        // Builds the exception Retrofit raises for a non-2xx reply, with the given status and JSON
        // body. This lets the presenter's reading of status and body run without a server.
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @After
    public void logOut() {
        // The login is kept in storage as well as in the singleton, so it has to be cleared after
        // each test.
        UserManage.getInstance().outLogin();
    }

    @Test
    public void failuresBecomeTheirMessages() {
        Context context = RuntimeEnvironment.getApplication();
        RecordingView view = new RecordingView();
        Presenter presenter = new Presenter(context, view);

        // Each handled failure that yields a message adds one entry, so fails.get(n) is checked
        // right after the failure that produced it.
        presenter.onHttpThrowable(httpError(404, ""));
        assertEquals(context.getString(R.string.net_error_for_not_find), view.fails.get(0));
        presenter.onHttpThrowable(new ConnectException());
        assertEquals(context.getString(R.string.net_error_for_connect_failed), view.fails.get(1));
        // the server's own description wins over the status text
        presenter.onHttpThrowable(httpError(403, "{\"code\":\"403\",\"description\":\"房间已解绑\"}"));
        assertEquals("房间已解绑", view.fails.get(2));
        assertEquals("房间已解绑", ShadowToast.getTextOfLatestToast());
        // a 500 says nothing to a user who is not logged in
        presenter.onHttpThrowable(httpError(500, ""));
        // The size is still three, which shows that onHttpFail was not called for the 500.
        assertEquals(3, view.fails.size());
        // messages about the token reach the view but are never toasted
        presenter.onHttpFail("token 已过期");
        assertEquals("token 已过期", view.fails.get(3));
        // The latest toast is still the 403 text, which proves the token message made no toast of
        // its own.
        assertEquals("房间已解绑", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestsCarryTheLoginRoomAndAccount() {
        UserManage userManage = UserManage.getInstance();
        // With no login, fixed fields such as app_type (1) are added but login_uuid is not.
        Map<String, Object> anonymous = BaseHttpModel.appendTimestamp(new HashMap<>());
        assertEquals(1, anonymous.get("app_type"));
        assertFalse(anonymous.containsKey("login_uuid"));

        userManage.setLoginInfo(GsonUtil.GsonToBean("{\"token\":\"t1\",\"uuid\":\"u1\"}",
                com.galvito.app_baselib.entity.LoginEntity.class));
        AccountTypeEvent account = new AccountTypeEvent();
        account.setAccountType(2);
        account.setBindUuid("b1");
        userManage.setAccountTypeInfo(account);
        userManage.setRoomInfo(GsonUtil.GsonToBean("{\"room_id\":\"r9\"}", RoomInfoEntity.class));

        Map<String, Object> map = new HashMap<>();
        map.put("uuid", "mine");
        BaseHttpModel.appendTimestamp(map);
        // login_uuid comes from the stored login, and the caller's own uuid key is left as it was.
        assertEquals("u1", map.get("login_uuid"));
        assertEquals("mine", map.get("uuid"));
        assertEquals(2, map.get("accountType"));
        assertEquals("r9", map.get("roomId"));
        // The door-list variant puts the bound uuid under uuid and leaves out roomId, unlike
        // appendTimestamp.
        Map<String, Object> doors = BaseHttpModel.appendDoorListTimestamp(new HashMap<>());
        assertEquals("b1", doors.get("uuid"));
        assertFalse(doors.containsKey("roomId"));
    }

    @Test
    public void loginIsKeptAcrossRestartsAndClearedOnLogout() {
        UserManage userManage = UserManage.getInstance();
        userManage.setLoginInfo(GsonUtil.GsonToBean("{\"token\":\"t1\",\"uuid\":\"u1\"}",
                com.galvito.app_baselib.entity.LoginEntity.class));
        AccountTypeEvent account = new AccountTypeEvent();
        account.setBindUuid("b1");
        userManage.setAccountTypeInfo(account);
        assertTrue(userManage.isLogin());
        assertEquals("t1", userManage.getToken());

        // a new process reads the stored login and the account type kept for that user
        UserManage restarted = new UserManage();
        assertEquals("u1", restarted.getLoginUuid());
        assertEquals("b1", restarted.getAccountTypeInfo().getBindUuid());

        userManage.outLogin();
        assertFalse(userManage.isLogin());
        // After logout the token reads as an empty string, not null.
        assertEquals("", userManage.getToken());
        // Fresh instances find no stored login and no account type, so outLogin cleared storage as
        // well as the singleton's fields.
        assertNull(new UserManage().getLoginInfo());
        assertFalse(new UserManage().isAccountTypeNotEmpty());
    }
}
