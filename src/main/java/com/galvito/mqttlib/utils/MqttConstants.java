/*
 * Declares one shared string constant, a tag for MQTT connect-status changes.
 */
package com.galvito.mqttlib.utils;

public interface MqttConstants {
    String TAG_MQTT_CHANGE_CONNECT_STATUS = "tag_mqtt_change_connect_status";
}
