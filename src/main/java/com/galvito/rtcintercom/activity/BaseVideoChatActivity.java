/*
 * Runs one video intercom call screen on top of the RTC engine base activity, with the command
 * presenter as the link to the signalling side. initRtcCmdCtrlPresenter creates the presenter and
 * takes the config from it. getRtcAppId and initRtcEncryptPassword read that config, so they
 * depend on that step having run first. A notification intent carrying command 60001 is parsed
 * into a call entity and handed to the presenter, and onRevRtcCall sends each call mode to a hook
 * that subclasses fill in. Remote hang-up, call timeout, token timeout, a failed call result and
 * the hang-up button all end in doLeaveChannelAndFinishActivity.
 */
package com.galvito.rtcintercom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galvito.rtcintercom.R;
import com.galvito.rtcintercom.config.IRtcIntercomConfig;
import com.galvito.rtcintercom.entity.RtcCallEntity;
import com.galvito.rtcintercom.mvp.contract.IRtcContract;
import com.galvito.rtcintercom.mvp.presenter.RtcCmdCtrlPresenter;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;

public class BaseVideoChatActivity extends BaseRtcEngineActivity implements IRtcContract.IActivityView {
    /**
     * Set by initRtcCmdCtrlPresenter or setPresenter, and set to null in onDestroy.
     */
    protected RtcCmdCtrlPresenter rtcCmdCtrlPresenter;
    /**
     * Taken from the presenter at creation; getRtcAppId and initRtcEncryptPassword dereference it.
     */
    protected IRtcIntercomConfig intercomConfig;


    @Override
    public boolean isEnSendLocalVideo() {
        // The base sends local video; the phone and monitor-room subclasses return false instead.
        return true;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_chat_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Handles the intent that launched the activity.
        startCallingFromIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not replace getIntent, so the newly delivered intent is passed in
        // directly.
        startCallingFromIntent(intent);
    }

    @Override
    protected void initRtcCmdCtrlPresenter() {
        rtcCmdCtrlPresenter = new RtcCmdCtrlPresenter( this,this);
        intercomConfig = rtcCmdCtrlPresenter.getRtcIntercomConfig();
    }

    /**
     * Acts only when the action matches, cmdId is 60001 and data is non-empty; a missing cmdId
     * defaults to 0, so it is ignored like any other id.
     */
    private void startCallingFromIntent(Intent intent) {
        if(intent != null) {
            if ("action_start_rtc_call_from_notity".equals(intent.getAction())) {
                int cmdId = intent.getIntExtra("cmdId", 0);
                // 60001: 收到呼叫指令
                if (cmdId == 60001) {
                    String data = intent.getStringExtra("data");
                    if (!TextUtils.isEmpty(data)) {
                        // fastjson maps the JSON fields onto a RtcCallEntity, which the presenter
                        // then processes.
                        RtcCallEntity rtcCallEntity = JSON.parseObject(data, RtcCallEntity.class);
                        rtcCmdCtrlPresenter.runOnRevRtcCall(rtcCallEntity);
                    }
                }
            }
        }
    }


    @Override
    public void setPresenter(IRtcContract.IRtcPresenter rtcPresenter) {
        // The cast throws ClassCastException if any other IRtcPresenter implementation is passed.
        this.rtcCmdCtrlPresenter = (RtcCmdCtrlPresenter)rtcPresenter;
    }


    /*********      Rtc相关  start      ***********************/


    @Override
    public void onRefreshToken(String oldToken,String refreshToken,String userAccount) {
        // The refreshed token value goes into doJoinChannel's channel-name slot, which is why the
        // door subclass treats it as the channel name.
        doJoinChannel(oldToken,refreshToken,userAccount);
    }

    @Override
    protected String getRtcAppId() {
        return intercomConfig.getRtcAppId();
    }

    @Override
    protected void initRtcEncryptPassword() {
        super.initRtcEncryptPassword();
        String password = intercomConfig.getRtcEncryptPassword();
        if(!TextUtils.isEmpty(password)) {
            // Skips setEncryptionSecret when the configured password is null or empty.
            rtcEngine().setEncryptionSecret(password);
        }
    }

    /**
     * 1.建立对讲通道
     */
    @Override
    public void onRevRtcCall(RtcCallEntity entity) {
        // Modes 1 to 4 reach their hooks, and any other mode does nothing here; the picture check
        // below still runs for every mode.
        switch (entity.getCallMode()) {
            case 1: {
                onRevRtcCallPhoneId(entity);
            } break;
            case 2: {
                onRevRtcCallRoomId(entity);
            } break;
            case 3: {
                onRevRtcCallMonitorRoom(entity);
            } break;
            case 4: {
                onRevRtcMonitorRoomWatch(entity);
            } break;
            default:
        }

        //证明有抓拍图片要下载
        if(entity.getHasCallPic()==1) {
            // The channel name doubles as the snapshot's file id, matching the door side, which
            // uploads under the channel name.
            String picFileId = entity.getChannelName();
            rtcCmdCtrlPresenter.downloadCallPicId(picFileId);
        }
    }

    @Override
    public void onRevRtcCallPhoneId(RtcCallEntity entity) {

    }

    @Override
    public void onRevRtcCallRoomId(RtcCallEntity entity) {

    }

    @Override
    public void onRevRtcCallMonitorRoom(RtcCallEntity entity) {

    }

    @Override
    public void onRevRtcMonitorRoomWatch(RtcCallEntity entity) {

    }

    @Override
    public void onRevRtcIntercom() {
        int userType = rtcCmdCtrlPresenter.getUserType();
        // 用户类型 1 同时打开视频和音频，其他只打开音频
        if(userType!=1) {
            openLocalAudioStream();
        } else {
            openLocalVideoAndAudioStream();
        }
    }

    /**
     * 收到挂机指令后离开频道并关闭页面
     */
    @Override
    public void onRevRtcHangUp(int hangUpType,String answerName) {
        String reason = "收到挂机指令,  hangUpType: " + hangUpType;
        if(!TextUtils.isEmpty(answerName)) {
            // A non-empty answerName replaces the reason entirely, so the hangUpType no longer
            // appears in the log.
            reason = answerName + " 已接听";
        }
        doLeaveChannelAndFinishActivity(reason);
    }

    @Override
    public void onRtcTimeoutHangUp() {
        LogUtils.d("-----onRtcTimeoutHangUp-----");
        doLeaveChannelAndFinishActivity("通话已超时");
    }

    @Override
    public void onRevRtcOpenLock() {

    }

    @Override
    public void onRevRtcCallPicUploadOk(String picFileId) {

    }

    @Override
    public void onRevResultCmd(int cmdId, int code, String errInfo) {

    }

    @Override
    public void onRevExtCmd(int cmdId,String data) {

    }

    /**
     * 请求呼叫的结果，true代表成功，false为失败
     */
    @Override
    public void onRevResultCallState(boolean isSuc, int code, String errInfo) {
        LogUtils.d("onRevResultCallState: " + isSuc + " code: " + code +  " info: " + errInfo);
        // A successful result is only logged; a failed one leaves the channel and closes the
        // screen.
        if(!isSuc) {
            doLeaveChannelAndFinishActivity("呼叫失败: " + errInfo);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before super.onDestroy and then set to null.
        rtcCmdCtrlPresenter.destroy();
        rtcCmdCtrlPresenter = null;
        super.onDestroy();
        LogUtils.d("---BaseVideoChatActivity-----onDestroy----");
    }

    /**
     * Leaves the channel first, then logs the reason, at warn level when it is non-empty. finish
     * runs 300 ms later through the hang-up button's UI-thread queue.
     */
    protected void doLeaveChannelAndFinishActivity(String reason) {
        doLeaveChannel();
        LogUtils.d("-----doLeaveChannelAndFinishActivity-----" + reason);
        if(!TextUtils.isEmpty(reason)) {
            LogUtils.w(reason);
        }
        mBtnHangUp.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    /*********  Rtc相关  end  ***********************/

    @Override
    protected void onRtcTokenTimeout() {
        super.onRtcTokenTimeout();
        // Hang-up type 4 is sent on token timeout; the user's button sends type 1.
        rtcCmdCtrlPresenter.sendRtcHangUp(4);
        doLeaveChannelAndFinishActivity("Token超时，已关闭对话");
    }

    public void onBtnHangUpClicked(View view) {
        // Tells the remote side about the hang-up before this side leaves the channel.
        rtcCmdCtrlPresenter.sendRtcHangUp(1);
        doLeaveChannelAndFinishActivity("您已关闭对话");
    }

    public void onBtnOpenLockClicked(View view) {
        // Only sends the unlock command; the screen stays open.
        rtcCmdCtrlPresenter.sendRtcOpenLock();;
    }

    public void onBtnIntercomClicked(View view) {
        // Starts the intercom through the presenter, which calls back with onRevRtcIntercom.
        rtcCmdCtrlPresenter.startRtcIntercom();
    }
}
