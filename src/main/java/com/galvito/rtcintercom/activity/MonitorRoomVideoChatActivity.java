/*
 * Answers incoming monitor-room calls without sending local video. It adds logging to the
 * incoming-call hook, to the unlock acknowledgement (command 51005) and to the answer and unlock
 * buttons, and leaves the call handling itself to the base class.
 */
package com.galvito.rtcintercom.activity;

import android.view.View;

import com.galvito.rtcintercom.entity.RtcCallEntity;
import com.blankj.utilcode.util.LogUtils;

public class MonitorRoomVideoChatActivity extends BaseVideoChatActivity {
    @Override
    public boolean isEnSendLocalVideo() {
        // Overrides the base value of true.
        return false;
    }

    @Override
    public void onRevRtcCallPicUploadOk(String picFileId) {
        super.onRevRtcCallPicUploadOk(picFileId);
    }


    @Override
    public void onRevRtcCallMonitorRoom(RtcCallEntity entity) {
        super.onRevRtcCallMonitorRoom(entity);
        LogUtils.d("收到来自于 " + entity.getFromName() + " 的呼叫");
    }

    @Override
    public void onRevResultCmd(int cmdId, int code, String errInfo) {
        super.onRevResultCmd(cmdId, code, errInfo);
        // Only cmdId 51005 is handled; every other result code is ignored.
        switch (cmdId) {
            // 51005: 开锁指令的应答
            case 51005: {
                LogUtils.d("收到开锁应答: " + code);
            } break;

        }
    }

    @Override
    public void onBtnIntercomClicked(View view) {
        // super sends the intercom start first; the log follows.
        super.onBtnIntercomClicked(view);
        LogUtils.d("点击了接听");
    }

    @Override
    public void onBtnOpenLockClicked(View view) {
        super.onBtnOpenLockClicked(view);
        LogUtils.d("点击了开锁");
    }

    @Override
    public void onBtnHangUpClicked(View view) {
        super.onBtnHangUpClicked(view);
    }
}
