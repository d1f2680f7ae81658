package com.lib.common.event;

/**
 * 信息更新
 */
public class UpdataMessageEvent {
}
