/*
 * Runs one intercom call session between MQTT commands, HTTP requests and an activity view,
 * tracked by mChannelName. Incoming commands reach the anonymous IRtcIntercomCallback, which
 * checks the channel, updates the mRtcState bit mask and posts view updates plus acknowledgements
 * to a main-looper Handler. Outgoing actions go through the start and send methods, which use
 * RtcHttpModel for channels and tokens and RtcCmdCtrlUtil for commands. The same Handler holds
 * three delayed messages that end a session, and resetRtcState clears the session fields together
 * with those messages. destroy detaches the callback and drops all pending Handler work.
 */
package com.galvito.rtcintercom.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galvito.mqttlib.MqttUtils;
import com.galvito.rtcintercom.config.IRtcIntercomConfig;
import com.galvito.rtcintercom.entity.BaseRtcCmdEntity;
import com.galvito.rtcintercom.entity.ResultRtcCmdEntity;
import com.galvito.rtcintercom.entity.ResultRtcTokenEntity;
import com.galvito.rtcintercom.entity.RtcCallEntity;
import com.galvito.rtcintercom.entity.RtcCallPicNotityEntity;
import com.galvito.rtcintercom.entity.RtcHangUpEntity;
import com.galvito.rtcintercom.entity.RtcServerHangUpEntity;
import com.galvito.rtcintercom.http.ResultBody;
import com.galvito.rtcintercom.mqtt.topicServer.IRtcIntercomCallback;
import com.galvito.rtcintercom.mqtt.topicServer.RtcTopicServer;
import com.galvito.rtcintercom.mvp.contract.IRtcContract;
import com.galvito.rtcintercom.mvp.model.RtcHttpModel;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;

import io.reactivex.functions.Consumer;

public class RtcCmdCtrlPresenter extends IRtcContract.IRtcPresenter {
    /**
     * These three message kinds are the only session timers; resetRtcState and destroy remove all
     * three.
     */
    private static final int WHAT_TIMEOUT_HANG_UP = 1000;
    private static final int WHAT_OPEN_LOCK_DELAY_HANG_UP = 1001;
    private static final int WHAT_DELAY_AUTO_EXIT = 1002;
    /**
     * Bit mask of session progress: bit 1 is set when a call is accepted or its start result
     * returns, bit 2 on intercom, bit 4 on open lock. 0 means idle, and sendRtcTimeoutHangUp maps
     * the combined value to a hang-up type.
     */
    private int mRtcState;
    private String mChannelName;
    /**
     * Null means no token is known for mChannelName yet, so startRtcIntercom must fetch one first.
     */
    private String mRtcToken;
    private int mCallMode;
    private RtcCallEntity mRtcCallEntity;
    private RtcHttpModel rtcHttpModel;
    private IRtcIntercomConfig intercomConfig;
    private RtcTopicServer rtcTopicServer;
    private RtcCmdCtrlUtil rtcCmdCtrlUtil;
    /**
     * Bound to the main looper, so posted Runnables and timers, and the view calls inside them,
     * run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both hang-up timers send a hang-up command and then fall into the auto-exit branch,
            // while WHAT_DELAY_AUTO_EXIT only notifies the view and resets.
            switch (msg.what) {
                case WHAT_OPEN_LOCK_DELAY_HANG_UP:
                case WHAT_TIMEOUT_HANG_UP:
                    // The command is sent before resetRtcState because it reads mChannelName and,
                    // through getUid, mRtcCallEntity, both of which the reset clears.
                    sendRtcTimeoutHangUp(mRtcState);
                case WHAT_DELAY_AUTO_EXIT:
                    ((IRtcContract.IActivityView) iView).onRtcTimeoutHangUp();
                    resetRtcState();
                    break;
            }
        }

        /**
         * 发送挂断指令
         */
        private void sendRtcTimeoutHangUp(int rtcState) {
            // Any state other than the four listed, for example 0 when no call was accepted or 6
            // without bit 1, leaves the type at 0.
            int hangUpType = 0;
            switch (rtcState) {
                // Example: a call that reached intercom but not open lock has state 1|2 = 3,
                // giving type 101.
                case 1:
                    hangUpType = 100;
                    break;
                case 3:
                    hangUpType = 101;
                    break;
                case 5:
                    hangUpType = 2;
                    break;
                case 7:
                    hangUpType = 3;
                    break;
            }
            LogUtils.d("mqtt--sendRtcTimeoutHangUp---> rtcState: " + rtcState + " hangUpType: " + hangUpType);
            rtcCmdCtrlUtil.sendRtcHangUp(mChannelName, hangUpType, getUid());
        }
    };
    private IRtcIntercomCallback rtcIntercomCallback = new IRtcIntercomCallback() {

        @Override
        public void onRevRtcCall(RtcCallEntity entity) {
            super.onRevRtcCall(entity);
            // runOnRevRtcCall does the filtering, claims the channel and sends the
            // acknowledgement.
            runOnRevRtcCall(entity);
        }

        @Override
        public void onRevRtcIntercom(BaseRtcCmdEntity entity) {
            super.onRevRtcIntercom(entity);
            // Commands for another channel, or any command while idle, are dropped without
            // acknowledgement.
            if (isCurChannelName(entity)) {
                //不接收重复的指令
                if ((mRtcState & 2) == 0) {
                    mRtcState |= 2;
                    // The first intercom restarts the session timer with the intercom timeout,
                    // replacing whatever remains of the call timeout.
                    if (mHandler.hasMessages(WHAT_TIMEOUT_HANG_UP)) {
                        mHandler.removeMessages(WHAT_TIMEOUT_HANG_UP);
                    }
                    mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT_HANG_UP, intercomConfig.getRtcIntercomTimeout());
                }
                // The view update and the 51002 acknowledgement run for every matching command,
                // duplicates included; mChannelName is read only when the Runnable runs.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((IRtcContract.IActivityView) iView).onRevRtcIntercom();
                        rtcCmdCtrlUtil.sendResultCmdOk(51002, mChannelName);
                    }
                });
            }
        }

        @Override
        public <T extends RtcHangUpEntity> void onRevRtcHangUp(final T entity) {
            super.onRevRtcHangUp(entity);

            LogUtils.d("mqtt--onRevRtcHangUp---> getChannelName: " +
                    entity.getChannelName() + "  mChannelName: " + mChannelName);

            if (isCurChannelName(entity)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The hang-up is acknowledged before resetRtcState clears mChannelName,
                        // which the acknowledgement needs: 61004 answers the server's 60004, 51003
                        // the peer's 50003.
                        rtcCmdCtrlUtil.sendResultCmdOk(entity instanceof RtcServerHangUpEntity ? 61004 : 51003, mChannelName);
                        if (entity instanceof RtcServerHangUpEntity) {
                            ((IRtcContract.IActivityView) iView).onRevRtcHangUp(entity.getHangUpType(), ((RtcServerHangUpEntity) entity).getAnswerName());
                        } else {
                            ((IRtcContract.IActivityView) iView).onRevRtcHangUp(entity.getHangUpType(), null);
                        }
                        resetRtcState();
                    }
                });
            }
        }

        @Override
        public void onRevRtcOpenLock(BaseRtcCmdEntity entity) {
            super.onRevRtcOpenLock(entity);
            if (isCurChannelName(entity)) {
                //不接收重复的指令
                if ((mRtcState & 4) == 0) {
                    mRtcState |= 4;
                    // This timer is separate from WHAT_TIMEOUT_HANG_UP, which stays queued;
                    // whichever fires first ends the session, and its reset removes the other.
                    if (mHandler.hasMessages(WHAT_OPEN_LOCK_DELAY_HANG_UP)) {
                        mHandler.removeMessages(WHAT_OPEN_LOCK_DELAY_HANG_UP);
                    }
                    mHandler.sendEmptyMessageDelayed(WHAT_OPEN_LOCK_DELAY_HANG_UP, intercomConfig.getOpenLockExitTimeout());
                }
                // As with intercom, 51005 is acknowledged for each matching command, duplicates
                // included.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((IRtcContract.IActivityView) iView).onRevRtcOpenLock();
                        rtcCmdCtrlUtil.sendResultCmdOk(51005, mChannelName);
                    }
                });
            }
        }

        @Override
        public void onRevRtcCallPicUploadOk(final RtcCallPicNotityEntity entity) {
            super.onRevRtcCallPicUploadOk(entity);
            if (isCurChannelName(entity)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((IRtcContract.IActivityView) iView).onRevRtcCallPicUploadOk(entity.getPicId());
                        rtcCmdCtrlUtil.sendResultCmdOk(61002, mChannelName);
                    }
                });
            }
        }

        @Override
        public void onRevResultCmd(final int cmdId, final ResultRtcCmdEntity entity) {
            super.onRevResultCmd(cmdId, entity);
            // A null mChannelName never equals the entity's name, so results arriving while idle
            // are dropped.
            if (entity != null && (entity.getChannelName().equals(mChannelName))) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (cmdId) {
                            case 51001:
                                // A result for our own call start sets bit 1, so a later timeout
                                // computes the hang-up type as for an accepted call.
                                if ((mRtcState & 1) == 0) {
                                    mRtcState |= 1;
                                }
                                // Only code 200 hands the token to the view; any other code
                                // reports the failure with the server info and ends the session.
                                if (entity.getCode() == 200) {
                                    ((IRtcContract.IActivityView) iView).onRefreshToken(mRtcToken, mChannelName, intercomConfig.getUid());
                                    ((IRtcContract.IActivityView) iView).onRevResultCallState(true, entity.getCode(), null);
                                } else {
                                    ((IRtcContract.IActivityView) iView).onRevResultCallState(false, entity.getCode(), entity.getInfo());
                                    resetRtcState();
                                }
                                break;
                            case 51002:
                                if ((mRtcState & 2) == 0) {
                                    mRtcState |= 2;
                                    // The intercom result is for our own command: the ring
                                    // timeout ends, and the exit uses WHAT_DELAY_AUTO_EXIT, which
                                    // only notifies the view and resets the state, with no further
                                    // hang-up command.
                                    mHandler.removeMessages(WHAT_TIMEOUT_HANG_UP);
                                    mHandler.sendEmptyMessageDelayed(WHAT_DELAY_AUTO_EXIT, intercomConfig.getRtcIntercomTimeout());
                                }
                                break;
                            // The open-lock result schedules the auto exit at the open-lock
                            // timeout; the WHAT_OPEN_LOCK_DELAY_HANG_UP from sendRtcOpenLock, set
                            // 5 s longer, stays queued until a reset removes it.
                            case 51005:
                                if ((mRtcState & 4) == 0) {
                                    mRtcState |= 4;
                                    mHandler.sendEmptyMessageDelayed(WHAT_DELAY_AUTO_EXIT, intercomConfig.getOpenLockExitTimeout());
                                }
                                break;
                            // Our hang-up was acknowledged, so the session ends; the reset also
                            // removes the five-second auto exit queued by sendRtcHangUp.
                            case 51003:
                                resetRtcState();
                                break;
                        }
                        ((IRtcContract.IActivityView) iView).onRevResultCmd(cmdId, entity.getCode(), entity.getInfo());
                    }
                });
            }
        }

        // False for a null entity or while no channel is held, so an idle presenter ignores all
        // channel commands.
        private boolean isCurChannelName(BaseRtcCmdEntity entity) {
            return entity != null && !TextUtils.isEmpty(mChannelName) && entity.getChannelName().equals(mChannelName);
        }
    };

    public RtcCmdCtrlPresenter(Context context, IRtcContract.IActivityView iView) {
        super(context, iView);
        // Starts the session idle; the Handler field is already set here because field
        // initialisers run before the constructor body.
        resetRtcState();
        //init mqtt topic server config
        rtcTopicServer = (RtcTopicServer) MqttUtils.getTopicServer("rtcIntercom");
        rtcTopicServer.setCallback(rtcIntercomCallback);
        // intercomConfig must be set before RtcCmdCtrlUtil is built and before the timer below
        // reads the call timeout.
        intercomConfig = rtcTopicServer.getRtcIntercomConfig();
        rtcCmdCtrlUtil = new RtcCmdCtrlUtil(intercomConfig);
        rtcHttpModel = new RtcHttpModel(context, this);
        // The call timeout starts at construction, before any call exists; if nothing restarts or
        // clears it, a hang-up of type 0 is sent and the view gets onRtcTimeoutHangUp.
        mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT_HANG_UP, intercomConfig.getRtcCallTimeout());
    }

    private String getUid() {
        // With uid type 3 during an incoming call, the call's target uid is used; otherwise,
        // including outgoing calls where mRtcCallEntity stays null, the configured uid is used.
        if (intercomConfig.getUidType() == 3) {
            if (mRtcCallEntity != null) {
                return mRtcCallEntity.getToUid();
            }
        }
        return intercomConfig.getUid();
    }

    @Override
    public IRtcIntercomConfig getRtcIntercomConfig() {
        return intercomConfig;
    }

    /**
     * Cancels the three timers but not Runnables already posted, so a queued view update can still
     * run after a reset.
     */
    private void resetRtcState() {
        mChannelName = null;
        mRtcToken = null;
        mCallMode = 0;
        mRtcCallEntity = null;
        mRtcState = 0;
        mHandler.removeMessages(WHAT_TIMEOUT_HANG_UP);
        mHandler.removeMessages(WHAT_OPEN_LOCK_DELAY_HANG_UP);
        mHandler.removeMessages(WHAT_DELAY_AUTO_EXIT);
    }

    public int getUserType() {
        return intercomConfig.getUidType();
    }

    public int getRtcState() {
        return mRtcState;
    }

    public int getCallMode() {
        return mCallMode;
    }

    public void runOnRevRtcCall(final RtcCallEntity entity) {

        // Calls that fail the config's own check are ignored with no reply.
        if (entity == null || !intercomConfig.verifyRevRtcCall(entity)) {
            return;
        }

        LogUtils.d("onRevRtcCall " + mChannelName + " intercomConfig.getUid: "
                + intercomConfig.getUid() + " RtcCallEntity: " + entity.toString());

        // A repeat of the current channel's call gets no action and no reply.
        if (!entity.getChannelName().equals(mChannelName)) {
            // Only an idle presenter takes the call; otherwise the caller gets 400 on 61001.
            if (TextUtils.isEmpty(mChannelName)) {
                mChannelName = entity.getChannelName();
                // Cleared so startRtcIntercom fetches a token for this channel.
                this.mRtcToken = null;
                this.mCallMode = entity.getCallMode();
                this.mRtcCallEntity = entity;

                if (this.mRtcState != 0) {
                    this.mRtcState = 0;
                }
                // After the zeroing above this check always passes, so every accepted call
                // restarts the call timeout from now.
                if ((mRtcState & 1) == 0) {
                    mRtcState |= 1;
                    if (mHandler.hasMessages(WHAT_TIMEOUT_HANG_UP)) {
                        mHandler.removeMessages(WHAT_TIMEOUT_HANG_UP);
                    }
                    mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT_HANG_UP, intercomConfig.getRtcCallTimeout());
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((IRtcContract.IActivityView) iView).onRevRtcCall(entity);
                        // The acknowledgement uses the entity's own channel name and target uid,
                        // not session fields, so a reset before the Runnable runs does not change
                        // it.
                        rtcCmdCtrlUtil.sendResultCmd(61001,
                                entity.getChannelName(), 200, "OK", entity.getToUid());
                    }
                });
            } else {
                // Unlike the accepted case, this busy reply is sent directly on the calling thread
                // rather than posted.
                rtcCmdCtrlUtil.sendResultCmd(61001,
                        entity.getChannelName(), 400, "设备正忙", entity.getToUid());
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Detaching first stops new commands reaching this presenter before its fields are nulled.
        rtcTopicServer.setCallback(null);
        rtcIntercomCallback = null;
        intercomConfig = null;
        mHandler.removeMessages(WHAT_TIMEOUT_HANG_UP);
        mHandler.removeMessages(WHAT_OPEN_LOCK_DELAY_HANG_UP);
        mHandler.removeMessages(WHAT_DELAY_AUTO_EXIT);
        // Besides the timers, this drops Runnables posted by the callback, which would otherwise
        // use the view and the nulled config after destroy.
        mHandler.removeCallbacksAndMessages(null);
        rtcTopicServer = null;
    }

    /**
     * Returns 0 at once; on success the session adopts the server's channel and token and the call
     * command is sent, while failure or error only logs a warning and leaves the session
     * untouched. Bit 1 is set later, when result 51001 arrives.
     */
    private int startRtcCall(final int callMode, final String toUid, final String phone, final boolean hasCallPic) {
        rtcHttpModel.createRtcChannelAndToken(callMode,
                new Consumer<ResultBody<ResultRtcTokenEntity>>() {
                    @Override
                    public void accept(ResultBody<ResultRtcTokenEntity> resultBody) throws Exception {
                        if (resultBody.isSuccessful()) {
                            mChannelName = resultBody.getResult().getChannelName();
                            mRtcToken = resultBody.getResult().getRtcToken();
                            mCallMode = callMode;
                            rtcCmdCtrlUtil.startRtcCall(callMode, mChannelName, toUid, phone, hasCallPic);
                        } else {
                            LogUtils.w("createRtcChannelAndToken-----resultBody fail：" + resultBody.getCode() +
                                    " getDescription: " + resultBody.getDescription());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.w("createRtcChannelAndToken-----throwable：" + throwable.getMessage());
                    }
                });
        return 0;
    }

    @Override
    public int startRtcCallPhone(String toUid, String phone, boolean hasCallPic) {
        // Mode 1 carries a phone number; modes 2 and 3 pass null.
        return startRtcCall(1, toUid, phone, hasCallPic);
    }

    @Override
    public int startRtcCallUserRoomId(String toUid, boolean hasCallPic) {
        return startRtcCall(2, toUid, null, hasCallPic);
    }

    @Override
    public int startRtcCallManagerRoom(String toUid, boolean hasCallPic) {
        return startRtcCall(3, toUid, null, hasCallPic);
    }

    @Override
    public int startRtcIntercom() {
        // Outgoing calls already hold a token from startRtcCall; incoming calls cleared it in
        // runOnRevRtcCall, so the else branch fetches one for the current mode and channel.
        if (mRtcToken != null) {
            rtcCmdCtrlUtil.startRtcIntercom(mChannelName, getUid());
        } else {
            rtcHttpModel.getRtcChannelToken(mCallMode, mChannelName,
                    new Consumer<ResultBody<ResultRtcTokenEntity>>() {
                        @Override
                        public void accept(ResultBody<ResultRtcTokenEntity> resultBody) throws Exception {
                            if (resultBody.isSuccessful()) {
                                // The fetched token reaches the view before the intercom command
                                // goes out; on failure nothing is sent.
                                mRtcToken = resultBody.getResult().getRtcToken();
                                ((IRtcContract.IActivityView) iView).onRefreshToken(mRtcToken, mChannelName, intercomConfig.getUid());
                                rtcCmdCtrlUtil.startRtcIntercom(mChannelName, getUid());
                            } else {
                                LogUtils.w("getRtcChannelToken-----resultBody fail：" + resultBody.getCode() +
                                        " getDescription: " + resultBody.getDescription());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.w("getRtcChannelToken-----throwable：" + throwable.getMessage());
                        }
                    });
        }
        return 0;
    }

    @Override
    public int sendRtcOpenLock() {
        rtcCmdCtrlUtil.sendRtcOpenLock(mChannelName, getUid());
        // Example: with an open-lock timeout of 10000 ms this fallback hang-up fires after 15000
        // ms; if result 51005 arrives within 5 s, its auto exit comes first and the reset removes
        // this message.
        mHandler.sendEmptyMessageDelayed(WHAT_OPEN_LOCK_DELAY_HANG_UP, intercomConfig.getOpenLockExitTimeout() + 5 * 1000);
        return 0;
    }

    @Override
    public int sendRtcHangUp(int hangUpType) {
        rtcCmdCtrlUtil.sendRtcHangUp(mChannelName, hangUpType, getUid());
        // If result 51003 arrives its reset cancels this; otherwise after 5 s the view is told and
        // the session reset, with no further hang-up command.
        mHandler.sendEmptyMessageDelayed(WHAT_DELAY_AUTO_EXIT, 5 * 1000);
        return 0;
    }

    public void uploadCallPic(final String channelName, final String filePath) {
        rtcHttpModel.uploadCallPic(channelName, filePath,
                new Consumer<ResultBody<String>>() {
                    @Override
                    public void accept(ResultBody<String> resultBody) throws Exception {
                        if (resultBody.isSuccessful()) {
                            // The local picture is deleted only after a successful upload, so a
                            // failed upload keeps the file.
                            FileUtils.delete(filePath);
                        } else {
                            LogUtils.w("uploadCallPic-----resultBody fail：" + resultBody.getCode() +
                                    " getDescription: " + resultBody.getDescription());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.w("uploadCallPic-----throwable：" + throwable.getMessage());
                    }
                });
    }

    public void downloadCallPicId(final String channelName) {
        // Uses getUid, so during an incoming call with uid type 3 the request carries the call's
        // target uid.
        rtcHttpModel.downloadCallPicId(channelName, getUid(),
                new Consumer<ResultBody<String>>() {
                    @Override
                    public void accept(ResultBody<String> resultBody) throws Exception {
                        if (resultBody.isSuccessful()) {
                            String picId = resultBody.getResult();
                            ((IRtcContract.IActivityView) iView).onRevRtcCallPicUploadOk(picId);
                        } else {
                            LogUtils.w("downloadCallPicId-----resultBody fail：" + resultBody.getCode() +
                                    " getDescription: " + resultBody.getDescription());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.w("downloadCallPicId-----throwable：" + throwable.getMessage());
                    }
                });
    }
}
