/*
 * Stand-in for JiGuang JShare (cn.jiguang.share, not served here): sign-in and share go through the
 * WeChat / QQ apps, which this host does not have; each call reports that through its listener's
 * onError (action 8 = user info, 9 = share), and removing an authorization completes at once. A
 * WeChat account named by the person running it (jshare.wechat.openid) signs in as that account,
 * and a share to WeChat completes.
 */
package cn.jiguang.share.android.api;

import cn.jiguang.share.android.model.UserInfo;
import cn.jiguang.share.wechat.Wechat;

import com.google.gson.JsonObject;

import java.util.HashMap;

public class JShareInterface {

    /**
     * The WeChat account signed in on this host, if the person running it names one (system
     * property jshare.wechat.openid); null for another platform.
     */
    private static String weChatAccount(String platformName) {
        String openid = System.getProperty("jshare.wechat.openid");
        return Wechat.Name.equals(platformName) && openid != null && !openid.isEmpty() ? openid : null;
    }

    public static void getUserInfo(String platformName, AuthListener listener) {
        // The user info WeChat answers for its signed-in account (and jshare.wechat.nickname), as
        // raw JSON.
        String openid = weChatAccount(platformName);
        if (listener != null && openid != null) {
            JsonObject info = new JsonObject();
            info.addProperty("openid", openid);
            info.addProperty("unionid", "union-" + openid);
            info.addProperty("nickname", System.getProperty("jshare.wechat.nickname", openid));
            UserInfo userInfo = new UserInfo();
            userInfo.setOriginData(info.toString());
            listener.onComplete(new Platform(platformName), Platform.ACTION_USER_INFO, userInfo);
            return;
        }
        if (listener != null) {
            listener.onError(new Platform(platformName), Platform.ACTION_USER_INFO, Platform.ERROR_NOT_INSTALLED,
                    new IllegalStateException(platformName + " is not installed"));
        }
    }

    public static void removeAuthorize(String platformName, AuthListener listener) {
        if (listener != null) {
            listener.onComplete(new Platform(platformName), Platform.ACTION_REMOVE_AUTHORIZING, null);
        }
    }

    public static void share(String platformName, ShareParams params, PlatActionListener listener) {
        if (listener != null && weChatAccount(platformName) != null) {
            // The share params are ignored here; JShare itself hands them to the platform app.
            listener.onComplete(new Platform(platformName), Platform.ACTION_SHARE, new HashMap<>());
            return;
        }
        if (listener != null) {
            listener.onError(new Platform(platformName), Platform.ACTION_SHARE, Platform.ERROR_NOT_INSTALLED,
                    new IllegalStateException(platformName + " is not installed"));
        }
    }
}
