package com.galvito.mqttlib;

import com.galvito.mqttlib.manager.MqttService;
import com.galvito.mqttlib.model.AlfMsg;
import com.galvito.mqttlib.model.AlfMsgUtils;
import com.galvito.mqttlib.topicserver.BaseTopicServer;
import com.galvito.mqttlib.topicserver.TopicServerManager;
import com.blankj.utilcode.util.LogUtils;

public class MqttUtils {

    /**
     * Process-wide flags read on every publish(serverId, cmdId, json) and newAlfMsg call; set them
     * before the first publish.
     */
    private static boolean encryptFlag = false; //是否启用加密
    private static boolean zipFlag = false; //是否启用压缩

    private MqttUtils() {
    }

    /**
     * 初始化信息结构体配置
     * @param encrypt 是否启用加密
     * @param isZip 是否启用压缩
     */
    public static void initAlfMsgConfig(boolean encrypt, boolean isZip) {
        encryptFlag = encrypt;
        zipFlag = isZip;
    }

    /**
     * 主题服务添加
     * @param topicServer 主题服务
     */
    public static void addTopicServer(BaseTopicServer topicServer) {
        TopicServerManager.addTopicServer(topicServer);
    }

    /**
     * 根据一个主题服务id获取主题服务对象
     * @param serverId 主题服务id
     * @return 主题服务对象
     */
    public static BaseTopicServer getTopicServer(String serverId) {
        return TopicServerManager.getTopicServer(serverId);
    }

    /**
     * mqtt的消息发送
     * @param serverId 服务id
     * @param msg 消息
     */
    public static void publish(String serverId, byte[] msg) {
        MqttService.publish(serverId, msg);
    }

    /**
     * mqtt的消息发送
     * @param serverId 服务id
     * @param msg 消息
     */
    public static void publish(String serverId, AlfMsg msg) {
        // Packs the message on the caller's thread; the bytes then travel to MqttService inside an
        // Intent.
        publish(serverId, msg.packToByteArray());
    }

    /**
     * mqtt的消息发送
     * @param serverId 服务id
     * @param cmdId 命令id
     * @param json 消息体
     */
    public static void publish(String serverId, int cmdId, String json) {
        LogUtils.d("Mqtt-->publish---serverId:" + serverId + " cmdId: " + cmdId + " json: " + json);
        // Encryption without zip and encryption with zip are distinct builders; zipFlag has no
        // effect while encryptFlag is false.
        if (encryptFlag) {
            if (zipFlag) {
                publish(serverId, AlfMsgUtils.newAlfMsgAndEncryptZip(cmdId, json));
            } else {
                publish(serverId, AlfMsgUtils.newAlfMsgAndEncrypt(cmdId, json));
            }
        } else {
            publish(serverId, AlfMsgUtils.newAlfMsg(cmdId, json));
        }
    }

    /**
     * 根据配置新建一个消息体
     * @param cmdId 消息id
     * @param json 消息体，可为null
     * @return 返回消息结构体
     */
    public static AlfMsg newAlfMsg(int cmdId, String json) {
        if (encryptFlag) {
            if (zipFlag) {
                return AlfMsgUtils.newAlfMsgAndEncryptZip(cmdId, json);
            } else {
                return AlfMsgUtils.newAlfMsgAndEncrypt(cmdId, json);
            }
        } else {
            return AlfMsgUtils.newAlfMsg(cmdId, json);
        }
    }

    /**
     * 连接mqtt，会再连接之前更新userId
     * @param userId 用户id，大多数是硬件原始序列号字符串，如果为null或空，则使用默认值
     */
    public static void connectMQTT(String userId) {
        // setUserId ignores null or empty, so the previous or serial-number default id is kept in
        // that case.
        MqttConfig.setUserId(userId);
        // Asynchronous: only sends a start command to MqttService, so isConnectMQTT may still be
        // false right after this returns.
        MqttService.connectMQTT();
    }

    /**
     * 判断mqtt连接状态
     * @return true: 已连接 false: 未连接
     */
    public static boolean isConnectMQTT() {
        return MqttService.isConnectMQTT();
    }

    /**
     * 断开mqtt连接
     */
    public static void disconnectMQTT() {
        MqttService.disconnectMQTT();
    }

    /**
     * 关闭mqtt，将关闭mqtt服务，有需要才调用
     */
    public static void closeMQTT() {
        MqttService.closeMQTT();
    }

}
