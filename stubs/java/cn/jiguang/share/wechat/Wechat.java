/*
 * Stand-in for JiGuang JShare's WeChat platform (cn.jiguang.share, not served here): its name.
 */
package cn.jiguang.share.wechat;

public class Wechat {
    public static final String Name = "Wechat";
}
