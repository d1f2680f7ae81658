/*
 * Keeps a process-wide static registry of topic servers keyed by server id and passes MQTT client
 * events on to them. An incoming message goes to one server, chosen by the id that
 * getTopicServerId parses from the topic. Connection callbacks, destroy, subscription and
 * heartbeats go to every registered server. Each per-server callback has its own try/catch, so one
 * failing server does not stop the rest.
 */
package com.galvito.mqttlib.topicserver;

import android.text.TextUtils;

import com.galvito.mqttlib.manager.MqttManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/* *
 * 管理注册的服务
 */
public class TopicServerManager {

    /**
     * Holds one server per id, so adding a second server with the same id replaces the first;
     * HashMap has no set iteration order, so servers are called in no fixed order.
     */
    private static Map<String, BaseTopicServer> mapServer  = new HashMap<>();

    private TopicServerManager() {
    }

    public static void addTopicServer(BaseTopicServer topicServer){
        // A server whose id is empty is not registered and so never receives any callback.
        if(topicServer != null && !TextUtils.isEmpty(topicServer.getServerId())){
            mapServer.put(topicServer.getServerId(),topicServer);
        }
    }

    public static BaseTopicServer getTopicServer(String serverId){
        if(!TextUtils.isEmpty(serverId)){
            return mapServer.get(serverId);
        }
        return null;
    }

    ///////////////////////////////回调服务////////////////////////////////////

    //消息回调 有注册服务类则回调  没有则忽略
    public static void runRevTopicMessage( MqttManager mqttManager,String topic, MqttMessage message){
         // For example, topic "sc:abc/u1/a1" routes to the server registered as "abc"; a topic
         // with no matching id is ignored.
         String serverId = BaseTopicServer.getTopicServerId(topic);
         if(!TextUtils.isEmpty(serverId) && mapServer.containsKey(serverId)){
            try {
                mapServer.get(serverId).onRevTopicMessage(mqttManager,topic,message);
            }catch (Exception e){
                e.printStackTrace();
            }
         }
    }

    //回调   客户端连接上服务端
    public static void runOnConnectComplete(MqttManager mqttManager){
        for (BaseTopicServer value : mapServer.values()) {
            try {
                value.onConnectComplete(mqttManager);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //回调 客户端连接服务端失败
    public static void runOnConnectFailure(Throwable exception){
        for (BaseTopicServer value : mapServer.values()) {
            try {
                value.onConnectFailure(exception);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //回调  客户端断开服务端连接
    public static void runOnConnectionLost(Throwable exception){
        for (BaseTopicServer value : mapServer.values()) {
            try {
                value.onConnectionLost(exception);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //回调 客户端关闭服务端连接
    public static void runOnDisconnected(){
        for (BaseTopicServer value : mapServer.values()) {
            try {
                value.onDisconnected();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //回调 销毁时调用此方法
    public static void runOnDestroy(){
        for (BaseTopicServer value : mapServer.values()) {
            try {
                value.onDestroy();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //服务订阅 只针对mqtt连接上时才会生效
    public static void subscribeTopic(MqttManager mqttManager){
        // Sends one batched subscribe: strs and qos are parallel arrays filled in the same loop,
        // so index i pairs each server's subscribe topic with its QoS.
        if(mapServer.size() > 0 && mqttManager.isConnected()){
            String []strs = new String[mapServer.size()];
            int []qos = new int[mapServer.size()];
            int i = 0;
            for (BaseTopicServer value : mapServer.values()) {
                strs[i] = value.getSubscribeTopic();
                qos[i] = value.getQos();
                i++;
            }
            mqttManager.subscribe(strs, qos);
        }
    }

    //发送心跳
    public static void publishHeartBeat(MqttManager mqttManager){
        if(mapServer.size() > 0 && mqttManager.isConnected()){
            for (BaseTopicServer value : mapServer.values()) {
                // Each server still checks its own heartbeat switch and connected flag before it
                // sends.
                value.publishHeartBeat(mqttManager);
            }
        }
    }
}
