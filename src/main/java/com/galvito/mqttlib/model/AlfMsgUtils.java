/*
 * Static factories for outgoing AlfMsg objects that set the encrypt and zip bits in the header,
 * plus an entry point that decodes a received frame. The flags only mark the header. The body text
 * stays plain until packToByteArray runs runPackData.
 */
package com.galvito.mqttlib.model;

public class AlfMsgUtils {
    private AlfMsgUtils(){}


    public static AlfMsg newAlfMsg(int cmdId, String body){
        return new AlfMsg(cmdId,body);
    }

    public static AlfMsg newAlfMsg(byte format, int cmdId, String body){
        return new AlfMsg(format,cmdId,body);
    }

    public static AlfMsg newAlfMsgAndEncrypt(int cmdId, String body){
        return newAlfMsgAndEncrypt(BaseAlfMsg.MSG_FORMAT_JSON,cmdId,body);
    }

    /**
     * The flag is set after construction, so the header length still counts the plain body until
     * packing recomputes it from the encrypted text.
     */
    public static AlfMsg newAlfMsgAndEncrypt(byte format, int cmdId, String body){
        AlfMsg msg = new AlfMsg(format,cmdId,body);
        msg.getHeader().setIsEncrypt(true);
        return msg;
    }

    /**
     * 可能现在还无法使用
     * @param cmdId
     * @param body
     * @return
     */
    public static AlfMsg newAlfMsgAndEncryptZip(int cmdId, String body){
        return newAlfMsgAndEncryptZip(BaseAlfMsg.MSG_FORMAT_JSON,cmdId,body);
    }

    /**
     * 可能现在还无法使用
     * @param format
     * @param cmdId
     * @param body
     * @return
     */
    public static AlfMsg newAlfMsgAndEncryptZip(byte format, int cmdId, String body){
        AlfMsg msg = new AlfMsg(format,cmdId,body);
        msg.getHeader().setIsEncrypt(true).setIsZip(true);
        return msg;
    }


    /**
     * 底层收到包时 调用解包
     * @param dat
     * @return
     */
    public static AlfMsgInfo unpackMsg(byte[] dat){
        // Each call uses a fresh AlfMsg, so header state from one decode cannot carry into the
        // next. It returns null for null input or input shorter than 10 bytes.
        return new AlfMsg().unpackMsg(dat);
    }


}
