package com.lib.common.event;

/**
 * 刷新用户信息
 */

public class ReLoadUserInfoEvent {

}
