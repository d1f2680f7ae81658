/*
 * Plain bean for a login payload holding an API token, two topic names, the user's uid and device
 * type, a unit id and a message id. No field is validated or defaulted beyond Java's own defaults,
 * so callers must set each field they need before sending. The uidType values noted beside the
 * field match RtcConstants.UidType.
 */
package com.galvito.rtcintercom.entity;

public class RtcLoginEntity {
    private String apiToken;
    private String csTopic;
    private String scTopic;
    private String uid;
    /**
     * A primitive int, so 0 when never set, which is outside the listed 1 to 3.
     */
    private int uidType;//1-门口机 2-主屏 3-app端
    private String unitId;//单元Id
    private String msgId;

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public String getCsTopic() {
        return csTopic;
    }

    public void setCsTopic(String csTopic) {

        this.csTopic = csTopic;
    }

    public String getScTopic() {
        return scTopic;
    }

    public void setScTopic(String scTopic) {
        this.scTopic = scTopic;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getUidType() {
        return uidType;
    }

    public void setUidType(int uidType) {
        this.uidType = uidType;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
