/*
 * Stand-in for JiGuang JShare's Platform (cn.jiguang.share, not served here): a platform by name
 * and the action codes of the callbacks.
 */
package cn.jiguang.share.android.api;

public class Platform {

    public static final int ACTION_REMOVE_AUTHORIZING = 7;
    public static final int ACTION_USER_INFO = 8;
    public static final int ACTION_SHARE = 9;
    public static final int ERROR_NOT_INSTALLED = 40009;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }
}
