/*
 * Mutable request body whose four fields are each set through a setter. Nothing is checked here,
 * so the caller must fill apiToken, userAccount and channelName itself. timestamp reads 0 unless
 * it is set.
 */
package com.galvito.rtcintercom.entity;

/**
 * Request body asking for the picture id of a channel's call picture.
 */
public class DownloadCallPicEntity {
    private String apiToken;
    private String userAccount;
    private String channelName;
    private long timestamp;

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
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
}
