/*
 * Plain data holder for the fields that every channel command shares, with subclasses adding their
 * own. The two-argument constructor leaves msgId null until setMsgId is called.
 */
package com.galvito.rtcintercom.entity;

/**
 * Common body of the intercom commands on one channel: {channelName, uid, msgId}.
 */
public class BaseRtcCmdEntity {
    private String channelName;
    private String uid;
    private String msgId;

    /**
     * Lets an empty object be built and filled through the setters.
     */
    public BaseRtcCmdEntity() {
    }

    public BaseRtcCmdEntity(String channelName, String uid) {
        this.channelName = channelName;
        this.uid = uid;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
