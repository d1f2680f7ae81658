/*
 * Concrete message type whose constructors and pack/unpack hooks all forward unchanged to
 * BaseAlfMsg, so it encodes and decodes exactly as the base class does.
 */
package com.galvito.mqttlib.model;

public class AlfMsg extends BaseAlfMsg{

    public AlfMsg(){
        super();
    }

    public AlfMsg(int cmdId,String body){
        super(cmdId,body);
    }

    public AlfMsg(int format,int cmdId,String body){
        super(format,cmdId,body);
    }

    @Override
    protected void runPackData() {
        super.runPackData();
    }

    @Override
    protected String runUnPackData(byte[] dat) {
        return super.runUnPackData(dat);
    }

}
