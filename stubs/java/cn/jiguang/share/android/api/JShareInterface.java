/*
 * Stand-in for JiGuang JShare (cn.jiguang.share, not served here): sign-in and share go through the
 * WeChat / QQ apps, which this host does not have; each call reports that through its listener's
 * onError (action 8 = user info, 9 = share), and removing an authorization completes at once. A
 * WeChat account named by the person running it (jshare.wechat.openid) signs in as that account.
 */
package cn.jiguang.share.android.api;

import cn.jiguang.share.android.model.UserInfo;
import cn.jiguang.share.wechat.Wechat;

import com.google.gson.JsonObject;

public class JShareInterface {

    public static void getUserInfo(String platformName, AuthListener listener) {
        // The WeChat account signed in on this host, if the person running it names one (system
        // property jshare.wechat.openid, and jshare.wechat.nickname): the user info WeChat answers
        // for it, as raw JSON.
        String openid = System.getProperty("jshare.wechat.openid");
        if (listener != null && Wechat.Name.equals(platformName) && openid != null && !openid.isEmpty()) {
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
        if (listener != null) {
            listener.onError(new Platform(platformName), Platform.ACTION_SHARE, Platform.ERROR_NOT_INSTALLED,
                    new IllegalStateException(platformName + " is not installed"));
        }
    }
}
