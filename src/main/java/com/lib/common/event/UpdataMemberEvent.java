package com.lib.common.event;

/**
 * 更新会员信息
 */

public class UpdataMemberEvent {
}
