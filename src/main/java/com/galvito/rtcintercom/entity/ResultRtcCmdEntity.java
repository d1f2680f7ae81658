package com.galvito.rtcintercom.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Reply to a command: {channelName, code, info, msgId}; code 200 (RtcConstants.ResultCode) is
 * success.
 */
public class ResultRtcCmdEntity extends BaseRtcCmdEntity {
    /**
     * The code is 0 when the body carries none, which isSuccessful treats as failure.
     */
    private int code;
    private String info;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    // Not a field of the body.
    @JSONField(serialize = false)
    public boolean isSuccessful() {
        // Only exactly 200 counts as success; every other code is a failure.
        return code == 200;
    }
}
