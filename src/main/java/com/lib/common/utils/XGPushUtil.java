/*
 * Registers for XG push. On success it posts the device token as a BindDeviceTokenEvent on the
 * default EventBus, and on failure it only logs the error code and message.
 */
package com.lib.common.utils;

import android.content.Context;

import com.lib.common.event.BindDeviceTokenEvent;
import com.socks.library.KLog;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 信鸽推送：注册成功后发出 BindDeviceTokenEvent（设备 token）
 */
public class XGPushUtil {

    public static void init(Context context) {
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                KLog.i("信鸽注册成功，token：" + data);
                // This is a plain post, not a sticky one, so it reaches only subscribers
                // registered at that moment, and a null token becomes the text "null".
                EventBus.getDefault().post(new BindDeviceTokenEvent(String.valueOf(data)));
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                KLog.e("信鸽注册失败，错误码：" + errCode + "，错误信息：" + msg);
            }
        });
    }
}
