/*
 * Read-only snapshot of a decoded message: version, flags, format, command id and body text,
 * copied from a BaseAlfMsg at construction. Later changes to that message do not show up here.
 */
package com.galvito.mqttlib.model;

public class AlfMsgInfo{
    /**
     * 消息头
     */

    private int version;//版本号：高6位 0-63
    private boolean encrypt;//消息体是否加密 0：未加密，1：加密
    private boolean isZip;//消息体是否进行zip压缩 0：不做zip压缩，1：已做zip压缩，默认为0
    /**
     * Never assigned by the constructor, so getReserved returns 0 and not the frame length held in
     * the header.
     */
    private int reserved;//保留字段
    private byte format;//消息体数据格式类型
    private int cmdId;//消息命令Id

    /**
     * 消息体
     */
    private String body;

    public AlfMsgInfo(BaseAlfMsg alfMsg){
        BaseAlfMsg.ALF_MsgHeader header = alfMsg.getHeader();
        version = header.getVersion();
        encrypt = header.isEncrypt();
        isZip = header.isZip();
        format = header.getFormat();
        cmdId = header.getCmdId();
        // This is the body after runUnPackData, because unpackMsg stores the decrypted text before
        // building this object.
        body = alfMsg.getMsgBody();


    }

    public int getVersion() {
        return version;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isZip() {
        return isZip;
    }

    public int getReserved() {
        return reserved;
    }

    public byte getFormat() {
        return format;
    }

    public int getCmdId() {
        return cmdId;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "version: "+this.version+", encrypt: "+this.encrypt+", isZip: "+this.isZip+", format: "+this.format
                +", cmdId: "+this.cmdId+", body: "+this.body;
    }
}
