/*
 * Encodes and decodes a frame made of a 10-byte header followed by body text. When sending, the
 * constructors fill the header and body, and packToByteArray runs runPackData to encrypt the body
 * if that flag is set, then writes both into one array. When receiving, unpackMsg parses the
 * header, decrypts the rest through runUnPackData and snapshots the result into an AlfMsgInfo.
 * Both directions share the inner header and body objects, so an instance holds one message at a
 * time.
 */
package com.galvito.mqttlib.model;

import com.galvito.baselib.BaseApplication;
import com.galvito.baselib.util.EncryptUtils;
import com.galvito.baselib.util.Logs;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class BaseAlfMsg implements IAlfMsg{
    public static final byte MSG_FORMAT_JSON = 0;
    public static final byte MSG_FORMAT_XML = 1;
    public static final byte MSG_FORMAT_PROTOBUF = 2;

    /**
     * 1 identifier byte + 1 format byte + 4-byte cmdId + 4-byte reserved length = 10.
     */
    public static final int FRAME_HEADER_LEN = 10;

    protected ALF_MsgHeader header;

    protected ALF_MsgBody msgBody;

    public BaseAlfMsg(){
        header = new ALF_MsgHeader();
        msgBody = new ALF_MsgBody();
    }

    public BaseAlfMsg(int cmdId, String body){
        this(MSG_FORMAT_JSON,cmdId,body);
    }

    public BaseAlfMsg(int format,int cmdId, String body){
        this();
        setMsgBody(format,cmdId, body);
    }


    @Override
    public byte[] packToByteArray() {
        // runPackData must run before sizing, because encryption replaces the body and its length.
        // It reads the current body, so packing an encrypted message twice encrypts the already
        // encrypted text again.
        runPackData();
        // Example: a 5-byte body gives a 15-byte frame.
        int msg_length = msgBody.getBodySize() + FRAME_HEADER_LEN;
        Logs.e("tag", "send msg_length: " + msg_length);
        byte[] dat = new byte[msg_length];
        // ByteBuffer defaults to big-endian, so cmdId and reserved are written most significant
        // byte first.
        ByteBuffer buf = ByteBuffer.wrap(dat);
        header.putToBuf(buf);
        msgBody.putToBuf(buf);
        return dat;
    }

    /**
     * 打包之前 的处理 主要是 加密  压缩  等
     */
    protected void runPackData(){
        boolean updatFlag = false;
        String mString = getMsgBody();

        if(header.isEncrypt()){
            //加密
            mString = EncryptUtils.encryptStr(BaseApplication.getAppContext(),mString);
            updatFlag = true;
        }
        if(header.isZip()){
            //压缩
            //TODO
            updatFlag = true;
        }

        // Going through setMsgBody also recomputes the header length from the new bytes. Format
        // and cmdId are passed back unchanged.
        if(updatFlag) {
            setMsgBody(header.getFormat(), header.getCmdId(), mString);
        }
        return;
    }


    protected String runUnPackData(byte[] dat){
        String mString = new String(dat,Charset.forName("utf-8"));
        if(header.isEncrypt()){
            //解密
            mString = EncryptUtils.decryptStr(BaseApplication.getAppContext(),mString);
        }
        if(header.isZip()){
            //解压缩
            //TODO
        }
        return mString;
    }


    @Override
    public AlfMsgInfo unpackMsg(byte[] dat) {
        // A frame of exactly 10 bytes decodes to an empty body.
        if(dat == null || dat.length < FRAME_HEADER_LEN) {
            return null;
        }
        // The stored length field is not compared with dat.length. The body is simply everything
        // after byte 10.
        header.setHeader(dat);
        byte[] body = Arrays.copyOfRange(dat, FRAME_HEADER_LEN, dat.length);
        msgBody.setBody(runUnPackData(body).getBytes());
        AlfMsgInfo msgInfo = new AlfMsgInfo(this);
        return msgInfo;
    }

    public ALF_MsgHeader getHeader() {
        return header;
    }

    protected BaseAlfMsg setMsgBody(int cmdId, String body){
        return setMsgBody(MSG_FORMAT_JSON,cmdId,body);
    }

    protected BaseAlfMsg setMsgBody(int format,int cmdId, String body){
        // The cast keeps only the low 8 bits of format.
        header.setFormat((byte) format);
        header.setCmdId(cmdId);
        // A null or empty body stores null and sets the frame length to the header size alone, 10.
        if(body != null && body.length() > 0) {
            byte[] dat = body.getBytes();
            header.updateBodyLength(dat.length);
            msgBody.setBody(dat);
        }else{
            header.updateBodyLength(0);
            msgBody.setBody(null);
        }
        return this;
    }

    /**
     * Returns an empty string when there is no body.
     */
    public String getMsgBody(){
        if(msgBody.body != null){
            try {
                return new String(msgBody.body,Charset.forName("utf-8"));
            }catch (Exception e){
                Logs.printStackTrace(e);
                return "";
            }
        }else {
            return "";
        }
    }

    public class ALF_MsgHeader{
        /**
         * Bits 7 to 2 hold the version, bit 1 the zip flag and bit 0 the encrypt flag.
         */
        byte identifier;//标识 高6位是版本high 6bits: for version,low 2bits: for encrypt and isZip
        byte format;
        int cmdId;//命令id
        int reserved;//保留字段，by now，replace as frame length (header + body)

        ALF_MsgHeader(){
            identifier = 0;
            format = MSG_FORMAT_JSON;
            reserved = FRAME_HEADER_LEN;
            // The version comes from EncryptUtils. setVersion keeps the two flag bits untouched.
            setVersion((byte) EncryptUtils.getEncryptTcpVer());

        }

        void setHeader(byte[] dat){
            ByteBuffer buf = ByteBuffer.wrap(dat);
            identifier = buf.get();
            format = buf.get();
            cmdId = buf.getInt();
            reserved = buf.getInt();
        }

        void putToBuf(ByteBuffer buf){
            buf.put(identifier);
            buf.put(format);
            buf.putInt(cmdId);
            buf.putInt(reserved);
        }

        public ALF_MsgHeader setVersion(byte version){
            // Example: with encrypt set (0x01) and version 3, (0x01 & 0x03) | 0x0C gives 0x0D.
            // Versions above 63 lose their top bits in the byte cast.
            identifier = (byte) ((identifier & 0x03) | (version << 2));
            return this;
        }

        public int getVersion(){
            // The shift sign-extends a negative byte, so the mask is needed. Example: identifier
            // 0xFD shifts to -1, and -1 & 0x3F is 63.
            return (identifier >> 2) & 0x3F;
        }

        public ALF_MsgHeader setIsZip(boolean bl){
            byte bb = (byte) (bl ? 0x02 : 0x00);
            // 0xFD clears only bit 1 before the new zip bit is or-ed in.
            identifier = (byte) ((identifier & 0xFD) | bb);
            return this;
        }

        public boolean isZip(){
            return ((identifier & 0x02) == 0x02);
        }

        public ALF_MsgHeader setIsEncrypt(boolean bl){
            byte bb = (byte) (bl ? 0x01 : 0x00);
            // 0xFE clears only bit 0 before the new encrypt bit is or-ed in.
            identifier = (byte) ((identifier & 0xFE) | bb);
            return this;
        }

        public boolean isEncrypt(){
            return ((identifier & 0x01) == 0x01);
        }

        public ALF_MsgHeader setFormat(byte format){
            this.format = format;
            return this;
        }

        public byte getFormat(){
            return format;
        }

        public int getCmdId() {
            return cmdId;
        }

        public void setCmdId(int cmdId) {
            this.cmdId = cmdId;
        }

        void updateBodyLength(int len){
            // Example: a 5-byte body sets reserved to 15.
            reserved = FRAME_HEADER_LEN + len;
        }
    }

    class ALF_MsgBody{
        byte[] body;

        ALF_MsgBody(){
            body = null;
        }

        void setBody(byte[] dat){
            body = dat;
        }

        int getBodySize(){
            return body != null ? body.length : 0;
        }

        void putToBuf(ByteBuffer buf){
            // A null or empty body writes nothing, so the frame is the header alone.
            if(body != null && body.length > 0)buf.put(body);
        }
    }
}
