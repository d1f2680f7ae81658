package com.tencent.bugly.beta;

/**
 * Stand-in for Tencent Bugly's upgrade strategy (see {@link Beta}): the newest version that the
 * upgrade check found.
 */
public class UpgradeInfo {
    public int versionCode;
    public String versionName;
    public String newFeature;
    public String apkUrl;
}
