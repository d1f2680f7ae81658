/*
 * Receives connection and message events from MqttManager, which calls each method on its
 * mqtt-thread. connectComplete fires on the first connect and on each automatic reconnect, while
 * onDisconnected follows only disconnectMqtt.
 */
package com.galvito.mqttlib.manager;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 用于mqtt连接是的一些回调
 */
public interface OnMqttCallback {
    void onConnectSuccess(IMqttToken asyncActionToken);
    void onConnectFailure(IMqttToken asyncActionToken, Throwable exception);
    void connectComplete(boolean reconnect, String serverURI);
    void connectionLost(Throwable cause);
    void messageArrived(String topic, MqttMessage message);
    void deliveryComplete(IMqttDeliveryToken token);
    void onDisconnected();
}
