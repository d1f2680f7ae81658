package com.lib.common.event;

/**
 * 用户刷新和更新用户信息
 */

public class ReloadOrUpdataUserInfoEvent {
}
