package com.galvito.rtcintercom.entity;

/**
 * The server's notice that the call picture of a channel is uploaded: {channelName, picId}.
 */
public class RtcCallPicNotityEntity extends BaseRtcCmdEntity {
    /**
     * This is the id of the uploaded picture for this notice's channelName.
     */
    private String picId;

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }
}
