/*
 * Keeps an activity subscribed to the default EventBus from just after base creation until just
 * before base destruction.
 */
package com.lib.common.base;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * 在创建时注册、销毁时注销 EventBus 的 BaseHttpActivity
 */
public abstract class BaseHttpEventActivity extends BaseHttpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check prevents the exception EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
