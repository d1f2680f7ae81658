/*
 * Places an outgoing call from the door side. On creation, a user-started intent supplies the
 * target, call mode and optional snapshot path, and the presenter starts the matching call. The
 * intercom and unlock buttons are hidden, and hang-up is blocked for the first 1.5 seconds. The
 * snapshot flag and path read in onCreate are kept in fields for onRefreshToken, which uploads the
 * picture under the channel name once the channel is joined.
 */
package com.galvito.rtcintercom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galvito.rtcintercom.entity.RtcCallEntity;
import com.blankj.utilcode.util.LogUtils;

public class DoorVideoChatActivity extends BaseVideoChatActivity{
    private static final String TAG= "DoorVideoChatActivity";

    /**
     * Read from the launch intent in onCreate and used in onRefreshToken.
     */
    private String picFilePath;
    private boolean hasCallPic;

    @Override
    public boolean isEnSendLocalVideo() {
        return true;
    }

    @Override
    protected void initUI() {
        super.initUI();
        mBtnIntercom.setVisibility(View.INVISIBLE);
        mBtnOpenLock.setVisibility(View.INVISIBLE);

        // Hang-up cannot be tapped during the first 1500 ms; the posted runnable enables it again.
        mBtnHangUp.setEnabled(false);
        mBtnHangUp.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBtnHangUp.setEnabled(true);
            }
        }, 1500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            // super.onCreate has already handled the notification action, so this branch covers
            // only calls started by the user.
            if ("action_start_rtc_call_by_user".equals(intent.getAction())) {
                // A missing mode defaults to 0, which matches no case, so no call starts.
                int callMode = intent.getIntExtra("key_call_mode",0);
                String toUid = intent.getStringExtra("key_to_uid");
                String phoneNumber = intent.getStringExtra("key_phone");
                String toName = intent.getStringExtra("key_room_name");
                hasCallPic = intent.getBooleanExtra("key_has_call_pic",false);
                picFilePath = intent.getStringExtra("key_pic_filepath");
                // With an empty or missing target uid, nothing is started and no name is shown.
                if(!TextUtils.isEmpty(toUid)) {
                    // 1: 呼叫手机, 2: 呼叫房号, 3: 呼叫管理机
                    switch (callMode) {
                        case 1: {
                            rtcCmdCtrlPresenter.startRtcCallPhone(toUid,phoneNumber,hasCallPic);
                            // The phone call shows the phone number, while room and manager calls
                            // show the room name.
                            showCallUserName(phoneNumber);
                        } break;
                        case 2: {
                            rtcCmdCtrlPresenter.startRtcCallUserRoomId(toUid,hasCallPic);
                            showCallUserName(toName);
                        } break;
                        case 3: {
                            rtcCmdCtrlPresenter.startRtcCallManagerRoom(toUid,hasCallPic);
                            showCallUserName(toName);
                        } break;
                        default:
                    }
                }
            }
        }
    }

    protected void showCallUserName(String toName) {
        LogUtils.d("正在呼叫：" + toName);
    }

    @Override
    protected void doJoinChannel(String token, String channelName, String userAccount) {
        super.doJoinChannel(token, channelName, userAccount);
    }

    @Override
    public void onRefreshToken(String token, String refreshToken, String userAccount) {
        super.onRefreshToken(token, refreshToken, userAccount);
        // The upload needs both the flag set and a non-empty path.
        if(hasCallPic && !TextUtils.isEmpty(picFilePath)) {
            // Only call modes 1 to 3 upload the picture; any other mode, such as 4, skips it.
            int callType = rtcCmdCtrlPresenter.getCallMode();
            switch (callType) {
                case 1:
                case 2:
                case 3: {
                    // 上传抓拍图片，以频道名作为图片标识
                    String channelName = refreshToken;
                    rtcCmdCtrlPresenter.uploadCallPic(channelName,picFilePath);
                } break;
            }
        }
    }

    @Override
    public void onRevRtcIntercom() {
        super.onRevRtcIntercom();
    }

    @Override
    public void onRevRtcMonitorRoomWatch(RtcCallEntity entity) {
        super.onRevRtcMonitorRoomWatch(entity);
        // Opens local video before the intercom starts, so the watching side receives this
        // camera's picture.
        openLocalVideoStream();
        rtcCmdCtrlPresenter.startRtcIntercom();
    }

    @Override
    public void onRevRtcOpenLock() {
        super.onRevRtcOpenLock();
        // Only logs the unlock command; no lock action happens here.
        LogUtils.d("接收到开锁指令");
    }

    @Override
    public void onRevRtcHangUp(int hangUpType,String answerName) {
        super.onRevRtcHangUp(hangUpType,answerName);
    }

    @Override
    public void onRevResultCallState(boolean isSuc, int code, String errInfo) {
       super.onRevResultCallState(isSuc,code,errInfo);
    }
}
