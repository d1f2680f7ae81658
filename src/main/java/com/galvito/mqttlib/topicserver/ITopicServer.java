package com.galvito.mqttlib.topicserver;

import com.galvito.mqttlib.manager.MqttManager;
import com.galvito.mqttlib.model.AlfMsgInfo;

/**
 * topic服务接口管理
 */
public interface ITopicServer {

    /////////////////////////////////////////////////////////////////////

    //接收到服务端传递的消息
    void onRevTopicMessage(MqttManager mqttManager, String topic, AlfMsgInfo alfMsg);

    //客户端连接上服务端
    void onConnectComplete(MqttManager mqttManager);

    //客户端连接服务端失败
    void onConnectFailure(Throwable exception);

    //客户端断开服务端连接
    void onConnectionLost(Throwable cause);

    //客户端关闭服务端连接
    void onDisconnected();

    //销毁时调用此方法
    void onDestroy();
}
