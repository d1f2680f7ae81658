/*
 * Stand-in for JiGuang JShare's BaseResponseInfo (cn.jiguang.share, not served here): the raw JSON
 * a platform answered.
 */
package cn.jiguang.share.android.model;

public class BaseResponseInfo {

    private String originData;

    public String getOriginData() {
        return originData;
    }

    /** Filled by JShareInterface from what the platform answered. */
    public void setOriginData(String originData) {
        this.originData = originData;
    }
}
