/*
 * Serializable message record with getters only and no setters or constructor. Every code is held
 * as a string, and callers compare these strings with literals such as "0".
 */
package com.galvito.messagelib.entity;

import java.io.Serializable;

/**
 * 消息：isStatus "0" 未读；informationType "1" 授权消息，isOperation "2" 待处理；
 * msgType "1" 房屋认证，"2" 访客申请，businessCode 为对应业务的编号
 */
public class MessageInfo implements Serializable {

    private String msgId;
    private String isStatus;
    private String msgHeadPicUrl;
    private String name;
    private String msgTitle;
    private String msgContent;
    private String msgTime;
    private String informationType;
    private String isOperation;
    private String msgType;
    private String businessCode;

    public String getMsgId() {
        return msgId;
    }

    /**
     * Named like a boolean but returns the raw status string; MessageAdapter compares it with "0".
     */
    public String isStatus() {
        return isStatus;
    }

    public String getMsgHeadPicUrl() {
        return msgHeadPicUrl;
    }

    public String getName() {
        return name;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    /**
     * A string that MessageAdapter parses with toLong before formatting, so when it is not empty
     * it must be numeric.
     */
    public String getMsgTime() {
        return msgTime;
    }

    public String getInformationType() {
        return informationType;
    }

    public String isOperation() {
        return isOperation;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getBusinessCode() {
        return businessCode;
    }
}
