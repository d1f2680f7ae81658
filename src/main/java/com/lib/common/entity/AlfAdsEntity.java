/*
 * Plain data holder for one advertisement record: its code, a type string, a time value, source
 * URL, local path and MD5, file suffix, link, a validity window and an update time. isBannerAds
 * and isLaunchAds compare adType against the two constants, so callers need not compare type
 * strings themselves. The fields can be filled either by the full constructor or by the no-arg
 * constructor plus setters. Neither path validates or cross-checks the values.
 */
package com.lib.common.entity;

public class AlfAdsEntity {
    /**
     * Type codes used by isLaunchAds and isBannerAds. adType must equal one of these strings
     * exactly for either check to return true.
     */
    public static final String ADS_TYPE_LAUCN = "91";
    public static final String ADS_TYPE_BANNER = "92";
    /**
     * Boxed and protected, so the id stays null until one is assigned. The primitive numeric
     * fields instead default to 0.
     */
    protected Long id;
    private String adCode;
    private String adType;
    private int adTimeLong;
    private String srcUrl;
    /**
     * Stored only as given; nothing here compares srcPath or srcMd5 with the content at srcUrl.
     */
    private String srcPath;
    private String srcMd5;
    private int srcType;
    private String fileSuffix;
    private String link;
    /**
     * The window bounds are stored as passed in; the class applies no ordering or range check
     * between them.
     */
    private long validBeginTime;
    private long validEndTime;
    private long updateAt;

    /**
     * Assigns every field directly from its argument without validation; a null id or adType is
     * kept as null.
     */
    public AlfAdsEntity(Long id, String adCode, String adType, int adTimeLong,
            String srcUrl, String srcPath, String srcMd5, int srcType,
            String fileSuffix, String link, long validBeginTime, long validEndTime,
            long updateAt) {
        this.id = id;
        this.adCode = adCode;
        this.adType = adType;
        this.adTimeLong = adTimeLong;
        this.srcUrl = srcUrl;
        this.srcPath = srcPath;
        this.srcMd5 = srcMd5;
        this.srcType = srcType;
        this.fileSuffix = fileSuffix;
        this.link = link;
        this.validBeginTime = validBeginTime;
        this.validEndTime = validEndTime;
        this.updateAt = updateAt;
    }

    /**
     * Leaves every object field null and every numeric field 0 until the setters run; isBannerAds
     * and isLaunchAds both return false in that state.
     */
    public AlfAdsEntity() {
    }

    /**
     * Null-safe: a null adType returns false instead of throwing. Any string other than "92" also
     * returns false; for example, "91" is false here but true in isLaunchAds.
     */
    public boolean isBannerAds(){
        if(null != adType && adType.equals(ADS_TYPE_BANNER)){
            return true;
        }
        return false;
    }
    /**
     * Same null-safe check as isBannerAds, against "91". The two checks can never both be true for
     * one adType.
     */
    public boolean isLaunchAds(){
        if(null != adType && adType.equals(ADS_TYPE_LAUCN)){
            return true;
        }
        return false;
    }
    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getAdTimeLong() {
        return adTimeLong;
    }


    public void setAdTimeLong(int adTimeLong) {
        this.adTimeLong = adTimeLong;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }



    public String getSrcMd5() {
        return srcMd5;
    }

    public void setSrcMd5(String srcMd5) {
        this.srcMd5 = srcMd5;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getValidBeginTime() {
        return validBeginTime;
    }

    public void setValidBeginTime(long validBeginTime) {
        this.validBeginTime = validBeginTime;
    }

    public long getValidEndTime() {
        return validEndTime;
    }

    public void setValidEndTime(long validEndTime) {
        this.validEndTime = validEndTime;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }



    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

}
