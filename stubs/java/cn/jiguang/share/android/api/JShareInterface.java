/*
 * Stand-in for JiGuang JShare (cn.jiguang.share, not served here): sign-in and share go through the
 * WeChat / QQ apps, which this host does not have; each call reports that through its listener's
 * onError (action 8 = user info, 9 = share), and removing an authorization completes at once.
 */
package cn.jiguang.share.android.api;

public class JShareInterface {

    public static void getUserInfo(String platformName, AuthListener listener) {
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
