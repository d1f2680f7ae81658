// Stand-in for the app's back-end server (not served here): sign-in. Picture captcha, SMS codes,
// SMS / password / fingerprint / WeChat sign-in, password setting, tokens and the identity list.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

final class LoginRoutes {

    private static final String CAPTCHA_CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";

    private LoginRoutes() {
    }

    static void register(BackendServer s) {
        final Store st = s.store;

        s.anon("/api-sms/notification-anon/getKaptcha", r -> {
            String phone = r.str("phone", "");
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                code.append(CAPTCHA_CHARS.charAt(st.rnd.nextInt(CAPTCHA_CHARS.length())));
            }
            st.captchas.put(phone, code.toString());
            // the picture is the code's only carrier to the app; whoever runs this server reads it
            // here, as a person reads it off the screen
            st.tell("Captcha for " + phone + ": " + code);
            return new BackendServer.Raw(200, "image/png", Images.captcha(code.toString(), st.rnd));
        });

        s.anon("/api-pre/user/getSmsCode", r -> {
            st.sendSms(phone(r));
            return BackendServer.obj();
        });

        s.anon("/api-pre/user/getSmsCodeV2", r -> {
            String phone = phone(r);
            String want = st.captchas.get(phone);
            if (want == null) {
                throw new BackendServer.Fail("请先获取图形验证码");
            }
            if (!want.equalsIgnoreCase(r.str("graphicCode", ""))) {
                throw new BackendServer.Fail("图形验证码错误");
            }
            st.captchas.remove(phone);
            st.sendSms(phone);
            return BackendServer.obj();
        });

        // SMS sign-in; a phone seen for the first time becomes a new account.
        s.anon("/sys/user/register", r -> {
            String phone = phone(r);
            st.checkSms(phone, r.str("auth_code", ""));
            return st.login(st.userOrNew(phone));
        });

        s.anon("/sys/user/login", r -> {
            Store.User u = st.userByPhone(r.str("phone"));
            if (u == null || u.password == null || !u.password.equals(r.str("password"))) {
                throw new BackendServer.Fail("账号或密码错误");
            }
            return st.login(u);
        });

        s.anon("/sys/user/login-finger", r -> {
            Store.User u = st.userByPhone(r.str("phone"));
            if (u == null) {
                throw new BackendServer.Fail("该手机号未注册");
            }
            return st.login(u);
        });

        s.anon("/sys/user/login-wechat", r -> {
            String openid = r.str("openid", "");
            if (openid.isEmpty()) {
                throw new BackendServer.Fail("微信授权信息缺失");
            }
            for (Store.User u : st.users.values()) {
                if (openid.equals(u.openid)) {
                    return st.login(u);
                }
            }
            return BackendServer.obj("flag", "0", "token", "", "uuid", "", "registerFlag", "");
        });

        s.anon("/sys/user/wechat-authorize", r -> {
            String phone = phone(r);
            st.checkSms(phone, r.str("auth_code", ""));
            Store.User u = st.userOrNew(phone);
            u.openid = r.str("openid", "");
            u.unionid = r.str("unionid", "");
            if (u.nickname.isEmpty()) {
                u.nickname = r.str("nick_name", "");
            }
            return st.login(u);
        });

        s.anon("/api-pre/user/updatePwd", r -> {
            String phone = r.str("phone", "");
            String password = r.str("password", "");
            // a signed-in user setting a password without a phone (WeChat sign-in) sets their own
            Store.User u = phone.isEmpty() && r.user != null ? r.user : st.userByPhone(phone);
            if (u == null) {
                throw new BackendServer.Fail("该手机号未注册");
            }
            if (password.length() < 6) {
                throw new BackendServer.Fail("密码长度不能少于6位");
            }
            String code = r.str("auth_code", "");
            if (!code.isEmpty()) {
                st.checkSms(phone, code);
            } else if (r.user == null || r.user != u) {
                throw new BackendServer.Fail("401", "登录已失效，请重新登录");
            }
            u.password = password;
            return BackendServer.obj();
        });

        s.user("/api-pre/user/accountTypeList", r -> {
            Map<Integer, Object> byType = new LinkedHashMap<>();
            for (Store.Binding b : st.bindingsOf(r.user)) {
                if (!byType.containsKey(b.accountType)) {
                    byType.put(b.accountType, BackendServer.obj("accountType", b.accountType,
                            "bindUuid", b.bindUuid, "accountTypeName", Store.typeName(b.accountType)));
                }
            }
            return new ArrayList<>(byType.values());
        });

        // The app forgets its token as it sends this, so the request may arrive without one; a token
        // that is gone already is logged out all the same.
        s.anon("/sys/user/logout", r -> {
            if (r.token != null) {
                st.tokens.remove(r.token);
            }
            return BackendServer.obj();
        });

        s.anon("/sys/user/refreshToken", r -> {
            String old = r.str("token", r.token);
            Store.User u = st.userByToken(old);
            if (u == null) {
                throw new BackendServer.Fail("401", "登录已失效，请重新登录");
            }
            st.tokens.remove(old);
            return st.login(u);
        });

        s.anon("/sys/user/validatatoken", r -> {
            if (st.userByToken(r.str("apiToken", r.token)) == null) {
                throw new BackendServer.Fail("401", "登录已失效，请重新登录");
            }
            return BackendServer.obj();
        });
    }

    static String phone(BackendServer.Req r) {
        String phone = r.str("phone", "");
        if (!phone.matches("1\\d{10}")) {
            throw new BackendServer.Fail("请输入正确的手机号码");
        }
        return phone;
    }
}
