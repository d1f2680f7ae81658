/*
 * Receives RTC commands after they are decoded. Every method has an empty body, so a subclass
 * overrides only the events it cares about, and the rest are ignored. RtcTopicServer calls these
 * methods on the main-looper thread after parsing the message body into the matching entity class.
 */
package com.galvito.rtcintercom.mqtt.topicServer;

import com.galvito.rtcintercom.entity.BaseRtcCmdEntity;
import com.galvito.rtcintercom.entity.ResultRtcCmdEntity;
import com.galvito.rtcintercom.entity.RtcCallEntity;
import com.galvito.rtcintercom.entity.RtcCallPicNotityEntity;
import com.galvito.rtcintercom.entity.RtcHangUpEntity;

/**
 * This is a concrete class rather than an interface, so it can be instantiated as is and none of
 * its seven hooks must be implemented.
 */
public class IRtcIntercomCallback {
    /**
       * 收到呼叫
       * |RtcCallEntity
       */
    public void onRevRtcCall(RtcCallEntity entity){}

    /**
     * 50002 | 开始对讲
     * |BaseRtcCmdEntity
     */
    public void onRevRtcIntercom(BaseRtcCmdEntity entity){}

    /**
     * 50005 | 要求住户开锁(住户开锁)
     * |BaseRtcCmdEntity
     */
    public void onRevRtcOpenLock(BaseRtcCmdEntity entity){}

    /**
     * 50003 | 要求被叫住户挂断
     * 60004 | 服务器下发挂断指令
     * |RtcHangUpEntity
     */
    public <T extends RtcHangUpEntity> void onRevRtcHangUp(T entity){}

    /**
     * 60002 | 通知客户端图片上传成功 服务器下发指令
     * |RtcCallPicNotityEntity
     */
    public void onRevRtcCallPicUploadOk(RtcCallPicNotityEntity entity){}

    /**
     * 指令返回结果触发MQTT收到消息,当用户层不关系，不用关注
     * @param cmdId 51001-61003
     * @param entity 业务结构
     */
    public void onRevResultCmd(int cmdId, ResultRtcCmdEntity entity){}

    /**
     * 扩展指令（service协议透传）触发MQTT收到消息,当用户层不关系，不用关注
     * @param cmd 指令Id
     * @param body 消息内容
     */
    public void onRevExtCmd(int cmd, String body){}
}
