package com.galvito.rtcintercom.entity;

/**
 * Hang-up payload that extends the type-coded hang-up with a display name for the party that hung
 * up.
 */
public class RtcServerHangUpEntity extends RtcHangUpEntity {
    //挂断人的昵称
    private String answerName;

    public String getAnswerName() {
        return answerName;
    }

    public void setAnswerName(String answerName) {
        this.answerName = answerName;
    }
}
