/*
 * Plain request body whose seven fields are set one by one and sent as they stand. No field is
 * validated or given a default here.
 */
package com.galvito.rtcintercom.entity;

/**
 * Request body for creating a channel or getting a token for one; channelName is empty when a new
 * channel is asked for.
 */
public class RtcChannelTokenEntity {
    private String apiToken;
    private String appid;
    /**
     * callMode and userType are raw ints with no range check in this class, and like timestamp
     * they read 0 unless they are set.
     */
    private int callMode;
    private String channelName;
    private long timestamp;
    /**
     * Set independently of apiToken; nothing here ties the token to this account.
     */
    private String userAccount;
    private int userType;

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public int getCallMode() {
        return callMode;
    }

    public void setCallMode(int callMode) {
        this.callMode = callMode;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
