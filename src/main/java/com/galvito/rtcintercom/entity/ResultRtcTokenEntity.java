/*
 * Carries the channel name and RTC token that RtcApiServer's create and join endpoints return,
 * plus a validity time whose unit this class does not fix.
 */
package com.galvito.rtcintercom.entity;

public class ResultRtcTokenEntity {
    private String channelName;
    private String rtcToken;
    /**
     * A primitive int, so it reads as 0 when never set.
     */
    private int validityTime;


    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public void setRtcToken(String rtcToken) {
        this.rtcToken = rtcToken;
    }

    public int getValidityTime() {
        return validityTime;
    }

    public void setValidityTime(int validityTime) {
        this.validityTime = validityTime;
    }
}
