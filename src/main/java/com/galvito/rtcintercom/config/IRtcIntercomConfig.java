/*
 * Abstract configuration that an app subclasses to supply identity, credentials, the call
 * activity, notification handling and the HTTP client factory. The timeout getters have
 * overridable defaults. verifyRevRtcCall decides from the call mode whether an incoming call
 * targets this user. getRtcApiServer lazily builds a single API client on first use, and
 * isResultOk parses a message body as a JSON result.
 */
package com.galvito.rtcintercom.config;

import android.content.Intent;

import com.galvito.mqttlib.model.AlfMsgInfo;
import com.galvito.rtcintercom.activity.BaseVideoChatActivity;
import com.galvito.rtcintercom.entity.ResultRtcCmdEntity;
import com.galvito.rtcintercom.entity.RtcCallEntity;
import com.galvito.rtcintercom.http.RtcApiServer;
import com.alibaba.fastjson.JSON;

public abstract class IRtcIntercomConfig {

    /**
     * Static, so one client is shared by every subclass instance; the first instance to call
     * getRtcApiServer creates it.
     */
    private static RtcApiServer rtcApiServer = null;

    public abstract Class<? extends BaseVideoChatActivity> getStartCallActivity();

    public abstract void sendRevRtcCallToNotification(Intent intent, RtcCallEntity entity);

    public abstract RtcApiServer createRtcApiServer();

    public abstract String getUnitId();

    public abstract String getUid();

    public abstract String getUidName();

    public abstract int getUidType();

    public abstract String getApiToken();

    public abstract String getRtcAppId();

    public abstract String getRtcEncryptPassword();

    public abstract String getPushDeviceToken();

    //未接听超时，单位ms
    public int getRtcCallTimeout() {
        return 55 * 1000;
    }

    //超过通话时长，挂断
    public int getRtcIntercomTimeout() {
        return 55 * 1000;
    }

    //开门退出超时时间,单位ms
    public int getOpenLockExitTimeout() {
        return 2 * 1000;
    }

    /**
     * 判断是否是自己的呼叫
     */
    public boolean verifyRevRtcCall(RtcCallEntity entity) {
        // A null entity, or a call mode not listed below, yields false.
        boolean val = false;
        if (entity != null) {
            switch (entity.getCallMode()) {
                case RtcConstants.CallMode.MODE_CALL_MONITOR_ROOM:
                case RtcConstants.CallMode.MODE_CALL_PHONE_NUM:
                case RtcConstants.CallMode.MODE_MONITOR_ROOM_WATCH:
                    // Requires an exact uid match. For example, with getUid() "a1", a call whose
                    // toUid is "a2" is rejected.
                    val = getUid().equals(entity.getToUid());
                    break;
                case RtcConstants.CallMode.MODE_CALL_ROOM_ID:
                    // Room-id calls are accepted without looking at the target uid.
                    val = true;
                    break;
            }
        }
        return val;
    }

    public RtcApiServer getRtcApiServer() {
        if (rtcApiServer == null) {
            synchronized (this) {
                // The second check stops a thread that waited on the lock from creating another
                // client.
                if (rtcApiServer == null) {
                    rtcApiServer = createRtcApiServer();
                }
            }
        }
        return rtcApiServer;
    }

    /**
     * 接口返回的数据中是否是发送成功的回应
     */
    public boolean isResultOk(AlfMsgInfo alfMsgInfo) {
        boolean val = false;
        if (alfMsgInfo != null) {
            ResultRtcCmdEntity result = JSON.parseObject(alfMsgInfo.getBody(), ResultRtcCmdEntity.class);
            if (result != null) {
                // The result is false when the message is null or the parse returns null.
                val = result.isSuccessful();
            }
        }
        return val;
    }
}
