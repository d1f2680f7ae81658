package com.lib.common.event;

/**
 * 用户信息更新
 */

public class UserInfoEvent {

}
