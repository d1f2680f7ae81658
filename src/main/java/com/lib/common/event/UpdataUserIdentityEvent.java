package com.lib.common.event;

/**
 * 刷新用户身份类型
 */
public class UpdataUserIdentityEvent {
}
