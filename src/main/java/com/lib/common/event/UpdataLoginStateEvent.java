/*
 * Carries one login state int that is fixed at construction and only read afterwards.
 */
package com.lib.common.event;

/**
 * 登录状态变化：0 已登录，1 已退出
 */
public class UpdataLoginStateEvent {

    private int state;

    public UpdataLoginStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
