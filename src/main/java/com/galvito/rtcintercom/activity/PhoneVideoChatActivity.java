/*
 * Answers incoming calls addressed by phone id or room id without sending local video. Local audio
 * is opened before every channel join. Unlock acknowledgements (command 51005) and the answer and
 * unlock buttons add logging, and everything else goes to the base class.
 */
package com.galvito.rtcintercom.activity;

import android.view.View;

import com.galvito.rtcintercom.entity.RtcCallEntity;
import com.blankj.utilcode.util.LogUtils;

public class PhoneVideoChatActivity extends BaseVideoChatActivity {
    @Override
    public boolean isEnSendLocalVideo() {
        return false;
    }

    @Override
    public void onRevRtcCallPicUploadOk(String picFileId) {
        super.onRevRtcCallPicUploadOk(picFileId);
    }

    @Override
    public void onRevRtcCallPhoneId(RtcCallEntity entity) {
        super.onRevRtcCallPhoneId(entity);
        LogUtils.d("收到来自于 " + entity.getFromName() + " 的呼叫");
    }

    @Override
    public void onRevRtcCallRoomId(RtcCallEntity entity) {
        super.onRevRtcCallRoomId(entity);
        LogUtils.d("收到来自于 " + entity.getFromName() + " 的呼叫");
    }

    @Override
    protected void doJoinChannel(String token, String channelName, String userAccount) {
        // Audio opens before super joins, and again on every token refresh, because onRefreshToken
        // also goes through doJoinChannel.
        openLocalAudioStream();
        super.doJoinChannel(token, channelName, userAccount);
    }

    @Override
    public void onRevResultCmd(int cmdId, int code, String errInfo) {
        super.onRevResultCmd(cmdId, code, errInfo);
        // Only cmdId 51005 is logged; other results fall through silently.
        switch (cmdId) {
            // 51005: 开锁指令的应答
            case 51005: {
                LogUtils.d("收到开锁应答: " + code);
            } break;

        }
    }

    @Override
    public void onBtnIntercomClicked(View view) {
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
        // Sends hang-up type 1, leaves the channel and finishes after 300 ms.
        super.onBtnHangUpClicked(view);
    }
}
