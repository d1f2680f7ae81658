/*
 * Contract for turning a message into a wire frame and a received frame back into an AlfMsgInfo
 * snapshot.
 */
package com.galvito.mqttlib.model;

public interface IAlfMsg {
    byte[] packToByteArray();

    AlfMsgInfo unpackMsg(byte[] dat);
}
