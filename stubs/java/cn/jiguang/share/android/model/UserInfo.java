/*
 * Stand-in for JiGuang JShare's UserInfo (cn.jiguang.share, not served here): a platform's answer
 * to a user-info request.
 */
package cn.jiguang.share.android.model;

public class UserInfo extends BaseResponseInfo {
}
