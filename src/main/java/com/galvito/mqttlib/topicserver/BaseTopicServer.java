/*
 * Base class for each MQTT service handler. A subclass supplies a server id, and the class builds
 * two topics from it: a subscribe topic "sc:<id>/<user>/<app>" and a publish topic
 * "cs:<id>/<user>/<app>". The ITopicServer connection callbacks store or clear the MqttManager and
 * a connected flag, and subscribe, unsubscribe and heartbeat do nothing until onConnectComplete
 * has run. Incoming raw MQTT messages are unpacked into AlfMsgInfo and passed to the abstract
 * handler. Outgoing commands are packed into AlfMsg bytes and published on the publish topic.
 * Every disconnect-type callback and onDestroy reset this shared state through stopConnect.
 */
package com.galvito.mqttlib.topicserver;

import android.text.TextUtils;

import com.galvito.baselib.util.Logs;
import com.galvito.mqttlib.MqttConfig;
import com.galvito.mqttlib.MqttUtils;
import com.galvito.mqttlib.manager.MqttManager;
import com.galvito.mqttlib.model.AlfMsg;
import com.galvito.mqttlib.model.AlfMsgInfo;
import com.galvito.mqttlib.model.AlfMsgUtils;
import com.blankj.utilcode.util.LogUtils;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * mqtt topic server 基层
 *
 */
public abstract class BaseTopicServer implements ITopicServer{

    /**
     * Kept within 0 to 2 because setQos ignores values outside that range, so an out-of-range
     * constructor argument leaves the int default of 0.
     */
    private int qos;
    private String subscribeTopic;
    private String publishTopic;

    private MqttManager mqttManager;

    /**
     * Counts heartbeats that were actually published; stopConnect does not reset it, only
     * clearHeartbeatCount does.
     */
    private int heartbeatCount = 0;
    /**
     * Set by onConnectComplete and cleared by stopConnect; subscribe, unsubscribe and heartbeat
     * check it, while publish checks the manager instead.
     */
    private boolean isConnected = false;

    public BaseTopicServer(int qos){
        setQos(qos);
    }

    public BaseTopicServer(){
        // Uses QoS 2 when no level is given.
        this(2);
    }

    //获取server id
    public abstract String getServerId();
    ///////////////////////////////////////////////////////////////////////////

    protected boolean isConnected() {
        return isConnected;
    }

    //从主题中截取server id（第一段去掉前三个字符）
    public static String getTopicServerId(String topic){
        if(!TextUtils.isEmpty(topic)){
            String [] strs = topic.split("/");
            // Needs at least two segments and a first segment longer than three characters;
            // "sc:abc/u1/a1" gives "abc", while "sc:/u1" or a topic with no slash gives "".
            if(strs.length >= 2
                    && strs[0].length() > 3){
                return strs[0].substring(3);
            }
        }
        return "";
    }

    public int getQos() {
        return qos;
    }

    public void setQos(int qos) {
        if(qos >= 0 && qos <= 2){
            this.qos = qos;
        }
    }


    public String getSubscribeTopic() {
        // Built lazily from the current user and app ids and cached until stopConnect clears it,
        // so a topic set through the setter is replaced by this default after any disconnect.
        if(TextUtils.isEmpty(subscribeTopic)){
            subscribeTopic = "sc:" + getServerId() + "/" + MqttConfig.getUserId() + "/" + MqttConfig.getAppId();
        }
        return subscribeTopic;
    }

    //服务端发给客户端的主题
    public void setSubscribeTopic(String subscribeTopic) {
       // Empty values are ignored, so this setter cannot clear the cached topic.
       if(!TextUtils.isEmpty(subscribeTopic)){
           this.subscribeTopic = subscribeTopic;
       }
    }

    public String getPublishTopic() {
        if(TextUtils.isEmpty(publishTopic)){
            publishTopic = "cs:" + getServerId() + "/" + MqttConfig.getUserId() + "/" + MqttConfig.getAppId();
        }
        return publishTopic;
    }

    //客户端发给服务端的主题
    public void setPublishTopic(String publishTopic) {
       if(!TextUtils.isEmpty(publishTopic)){
           this.publishTopic = publishTopic;
       }
    }

    /////////////////////////////////////////////////心跳包////////////////////////////////////////////
    public boolean isSendHeartbeat() {
        // Subclasses override this to switch heartbeats off; the base always returns true.
        return true;
    }

    public int getHeartbeatCount() {
        return heartbeatCount;
    }

    public void clearHeartbeatCount() {
        heartbeatCount = 0;
    }

    protected byte[] getHeartbeatPack(){
        // Fixed heartbeat payload that subclasses may override.
        return "123".getBytes();
    }

    public void publishHeartBeat(MqttManager mqttManager){
        // Heartbeats always go out at QoS 1, whatever getQos returns, and are counted only when
        // they are actually published.
        if(isSendHeartbeat() && mqttManager != null && isConnected()){
            mqttManager.publish(getPublishTopic(),1,getHeartbeatPack());
            heartbeatCount++;
        }
    }

    ///////////////////////////////////////////////////////////////

    public void subscribeTopic() {
        if(mqttManager != null && isConnected()){
            mqttManager.subscribe(getSubscribeTopic(),getQos());
        }
    }

    /**
     * 取消对某个主题的订阅
     */
    public void unsubscribe() {
        if(mqttManager != null && isConnected()){
            mqttManager.unsubscribe(getSubscribeTopic());
        }
    }

    ////////////////////////////////发送服务请求////////////////////////////////////
    public void publish(byte []msg){
        // Checks the manager's own connection state rather than isConnected, so it needs only a
        // manager stored by onConnectComplete.
        if(mqttManager != null && mqttManager.isConnected()){
            mqttManager.publish(getPublishTopic(),getQos(),msg);
            Logs.d("publish--> publishTopic: " + getPublishTopic() +
                    " Qos: " + getQos() + " msg_len: " + msg.length);
        }
    }

    public void publish(AlfMsg msg){
        // Serializes the message with packToByteArray and sends it through the byte-array
        // overload, with the same connection checks.
        publish(msg.packToByteArray());
    }

    public void publish(int cmdId,String data){
        Logs.d("publish--> cmdId: " + cmdId + " data_len: " + data.length() + " data: " + data+" <-->");
        publish(MqttUtils.newAlfMsg(cmdId,data));
    }

    ///////////////////////////////////////////////////////////////

    public void onRevTopicMessage(MqttManager mqttManager, String topic, MqttMessage message) {
        // A payload that fails to unpack is logged and dropped; exceptions from the subclass
        // handler are caught here so they never reach the caller.
        AlfMsgInfo alfMsgInfo = AlfMsgUtils.unpackMsg(message.getPayload());
        if(alfMsgInfo != null){
            try {
                onRevTopicMessage(mqttManager,topic,alfMsgInfo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            LogUtils.e("onRevTopicMessage--->topic: " + topic + " message fail: " + message.getPayload());
        }
    }

    @Override
    public void onConnectComplete(MqttManager mqttManager) {
        // Stores the manager that later subscribe, unsubscribe and publish calls go through.
        this.mqttManager = mqttManager;
        isConnected = true;
    }

    @Override
    public void onConnectFailure(Throwable exception) {
        stopConnect();
    }

    @Override
    public void onConnectionLost(Throwable cause) {
        stopConnect();
    }

    @Override
    public void onDisconnected() {
        stopConnect();
    }

    @Override
    abstract public void onRevTopicMessage(MqttManager mqttManager, String topic, AlfMsgInfo alfMsgInfo);

    protected void stopConnect() {
        // Clearing the cached topics makes the next getter rebuild them from the user and app ids
        // current at that time.
        mqttManager = null;
        isConnected = false;
        publishTopic = null;
        subscribeTopic = null;
    }

    @Override
    public void onDestroy() {
        stopConnect();
    }

}
