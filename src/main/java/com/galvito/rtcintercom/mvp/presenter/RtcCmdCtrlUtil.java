/*
 * Builds the JSON command messages of the RTC intercom protocol and publishes each one through
 * MqttUtils with the first argument "rtcIntercom" and a numeric command type such as 50001. The
 * user-initiated commands check their channel (and, for calls, the callee) and return false
 * without publishing when it is empty; the result notifications publish with no checks. Each
 * published message gets a fresh id from generateMsgId. The caller's name, uid and unit are read
 * from the config passed to the constructor each time a call is sent.
 */
package com.galvito.rtcintercom.mvp.presenter;

import android.text.TextUtils;

import com.galvito.mqttlib.MqttUtils;
import com.galvito.rtcintercom.config.IRtcIntercomConfig;
import com.galvito.rtcintercom.entity.BaseRtcCmdEntity;
import com.galvito.rtcintercom.entity.ResultRtcCmdEntity;
import com.galvito.rtcintercom.entity.ResultRtcServerCallEntity;
import com.galvito.rtcintercom.entity.RtcCallEntity;
import com.galvito.rtcintercom.entity.RtcHangUpEntity;
import com.alibaba.fastjson.JSON;

import java.util.UUID;

public class RtcCmdCtrlUtil {

    /**
     * Read only by startRtcCall(RtcCallEntity), for the caller's name, uid and unit; it is not
     * null-checked, so a null config fails only when a call is sent.
     */
    private IRtcIntercomConfig intercomConfig;

    public RtcCmdCtrlUtil(IRtcIntercomConfig config) {
        this.intercomConfig = config;
    }

    /**
     * Every command goes through here; cmdType is the code given in each method's doc, for example
     * 50003 for hang-up.
     */
    private void publish(int cmdType, String cmdContent) {
        MqttUtils.publish("rtcIntercom", cmdType, cmdContent);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 用户主动发起的一系列命令
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 发送呼叫指令。50001
     *
     * @param callMode   呼叫类型
     * @param channel    频道名称
     * @param toUid      被叫 uid
     * @param phone      手机号码
     * @param hasCallPic 是否有预览图，有为 1，没有为 2
     */
    public boolean startRtcCall(int callMode, String channel, String toUid, String phone, boolean hasCallPic) {
        // Only channel and callee are required; a null or empty phone is passed on as is.
        if (TextUtils.isEmpty(channel)
                || TextUtils.isEmpty(toUid)) {
            return false;
        }
        RtcCallEntity entity = new RtcCallEntity();
        entity.setCallMode(callMode);
        entity.setChannelName(channel);
        // Maps the flag to the protocol values documented above: true gives 1, false gives 2.
        entity.setHasCallPic(hasCallPic ? 1 : 2);
        entity.setToUid(toUid);
        entity.setPhone(phone);
        // This id does not reach the wire, because the overload below copies only selected fields
        // into a new entity and generates its own id.
        entity.setMsgId(generateMsgId());
        startRtcCall(entity);
        return true;
    }

    /**
     * 发送呼叫指令。50001
     * <p>
     * 主叫信息和单元号取自配置。
     */
    public boolean startRtcCall(RtcCallEntity callEntity) {
        if (callEntity == null) {
            return false;
        }

        // Copying into a fresh entity leaves the caller's object untouched and replaces any
        // caller-supplied sender, unit, timestamp or id with config values, the current time and a
        // new id.
        RtcCallEntity content = new RtcCallEntity();
        content.setCallMode(callEntity.getCallMode());
        content.setChannelName(callEntity.getChannelName());
        content.setHasCallPic(callEntity.getHasCallPic());

        content.setFromName(intercomConfig.getUidName());
        content.setFromUid(intercomConfig.getUid());
        content.setToUid(callEntity.getToUid());
        content.setPhone(callEntity.getPhone());

        content.setUnitId(intercomConfig.getUnitId());
        content.setTimestamp(System.currentTimeMillis());
        content.setMsgId(generateMsgId());

        publish(50001, JSON.toJSONString(content));
        return true;
    }

    /**
     * 发送启动对讲命令。50002
     */
    public boolean startRtcIntercom(String channel, String toUid) {
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        // Only channel is checked, so toUid may be null or empty here.
        BaseRtcCmdEntity cmdEntity = new BaseRtcCmdEntity(channel, toUid);
        cmdEntity.setMsgId(generateMsgId());
        publish(50002, JSON.toJSONString(cmdEntity));
        return true;
    }

    /**
     * 发送挂断命令。50003
     */
    public boolean sendRtcHangUp(String channel, int hangupType, String toUid) {
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        RtcHangUpEntity cmdEntity = new RtcHangUpEntity();
        cmdEntity.setChannelName(channel);
        cmdEntity.setHangUpType(hangupType);
        cmdEntity.setUid(toUid);
        cmdEntity.setMsgId(generateMsgId());
        publish(50003, JSON.toJSONString(cmdEntity));
        return true;
    }

    /**
     * 发送开锁命令 50005
     */
    public boolean sendRtcOpenLock(String channel, String toUid) {
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        // Same payload shape as the 50002 command, filled through setters instead of the
        // constructor.
        BaseRtcCmdEntity cmdEntity = new BaseRtcCmdEntity();
        cmdEntity.setChannelName(channel);
        cmdEntity.setUid(toUid);
        cmdEntity.setMsgId(generateMsgId());
        publish(50005, JSON.toJSONString(cmdEntity));
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 结果通知的一系列命令
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 发送结果通知。
     */
    public void sendResultCmd(int cmdType, String channel, int code, String info) {
        // No validation: the notification is published even when channel or info is null.
        ResultRtcCmdEntity cmdEntity = new ResultRtcCmdEntity();
        cmdEntity.setChannelName(channel);
        cmdEntity.setCode(code);
        cmdEntity.setInfo(info);
        cmdEntity.setMsgId(generateMsgId());
        publish(cmdType, JSON.toJSONString(cmdEntity));
    }

    /**
     * 发送成功结果通知（200，OK）。
     */
    public void sendResultCmdOk(int cmdType, String channel) {
        // Equivalent to sendResultCmd(cmdType, channel, 200, "OK").
        ResultRtcCmdEntity cmdEntity = new ResultRtcCmdEntity();
        cmdEntity.setChannelName(channel);
        cmdEntity.setCode(200);
        cmdEntity.setInfo("OK");
        cmdEntity.setMsgId(generateMsgId());
        publish(cmdType, JSON.toJSONString(cmdEntity));
    }

    /**
     * 发送带被叫 uid 的结果通知。
     */
    public void sendResultCmd(int cmdType, String channel, int code, String info, String toUid) {
        // Uses the result entity that also carries the callee uid, unlike the four-argument
        // overload.
        ResultRtcServerCallEntity cmdEntity = new ResultRtcServerCallEntity();
        cmdEntity.setChannelName(channel);
        cmdEntity.setCode(code);
        cmdEntity.setInfo(info);
        cmdEntity.setToUid(toUid);
        cmdEntity.setMsgId(generateMsgId());
        publish(cmdType, JSON.toJSONString(cmdEntity));
    }

    /**
     * A UUID prints as 36 characters in 8-4-4-4-12 groups; removing the four hyphens leaves 32 hex
     * characters. It is static so callers can make ids without an instance.
     */
    public static String generateMsgId() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
