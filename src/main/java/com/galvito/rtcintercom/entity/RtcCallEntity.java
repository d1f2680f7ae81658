/*
 * Carries one call command between caller and callee on top of the shared channel fields. Every
 * field is a plain getter and setter with no checks, so int and long fields that are left unset
 * read as 0. toString puts every field, including the inherited channelName and msgId, on one line
 * for logging.
 */
package com.galvito.rtcintercom.entity;

/**
 * Call command: sent as 50001 by the caller and received as 60001 by the callee. callMode takes a
 * RtcConstants.CallMode value, hasCallPic is 1 with a call picture and 2 without, timestamp is in
 * ms. unitName is filled in by the server only.
 */
public class RtcCallEntity extends BaseRtcCmdEntity {
    private int callMode;
    /**
     * Reads 0, which is neither of the two documented values, when a call is built without
     * setHasCallPic.
     */
    private int hasCallPic;
    private String fromName;
    /**
     * Kept apart from the inherited uid; nothing in this class keeps fromUid, toUid and uid in
     * step.
     */
    private String fromUid;
    private String toUid;
    private String phone;
    private String unitId;
    private String unitName;
    private long timestamp;

    public int getCallMode() {
        return callMode;
    }

    public void setCallMode(int callMode) {
        this.callMode = callMode;
    }

    public int getHasCallPic() {
        return hasCallPic;
    }

    public void setHasCallPic(int hasCallPic) {
        this.hasCallPic = hasCallPic;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Unset strings print as null. The phone number is included, so any log that prints this
        // string holds it.
        return "callMode: " + callMode + ", channelName: " + getChannelName() + ", hasCallPic: " + hasCallPic
                + ", fromName: " + fromName + ", fromUid: " + fromUid + ", toUid: " + toUid + ", phone: " + phone
                + ", unitId: " + unitId + ", unitName: " + unitName + ", timestamp: " + timestamp + ", msgId: " + getMsgId();
    }
}
