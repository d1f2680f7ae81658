/*
 * Command result that adds a target uid to the fields inherited from ResultRtcCmdEntity.
 */
package com.galvito.rtcintercom.entity;

public class ResultRtcServerCallEntity extends ResultRtcCmdEntity {
    private String toUid;

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }
}
