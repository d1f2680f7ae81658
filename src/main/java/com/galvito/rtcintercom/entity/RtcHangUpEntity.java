/*
 * Hang-up command payload that adds a reason code, such as those in RtcConstants.HangUpType, to
 * the base command fields.
 */
package com.galvito.rtcintercom.entity;

public class RtcHangUpEntity extends BaseRtcCmdEntity {
    private int hangUpType;

    public int getHangUpType() {
        return hangUpType;
    }

    public void setHangUpType(int hangUpType) {
        this.hangUpType = hangUpType;
    }

}
