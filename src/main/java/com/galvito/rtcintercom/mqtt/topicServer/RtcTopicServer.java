/*
 * Runs the RTC intercom protocol over an MQTT connection. It logs in with command 50000 once the
 * connection completes, and it sends heartbeats and every other command only after that login
 * succeeds. Incoming messages are posted to a main-looper Handler, then dispatched by command id
 * to the IRtcIntercomCallback, to an activity intent for incoming calls, or to EventBus for other
 * commands. One delayed Handler message (what 1000) serves as the login retry timer: each login
 * attempt or failed result arms it, any login result cancels it, and after 60 seconds it fires a
 * fresh login. A heartbeat count above 10 also forces a re-login, and a 51099 reply resets that
 * count.
 */
package com.galvito.rtcintercom.mqtt.topicServer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvito.baselib.BaseApplication;
import com.galvito.mqttlib.MqttConfig;
import com.galvito.mqttlib.manager.MqttManager;
import com.galvito.mqttlib.model.AlfMsg;
import com.galvito.mqttlib.model.AlfMsgInfo;
import com.galvito.mqttlib.model.AlfMsgUtils;
import com.galvito.mqttlib.topicserver.BaseTopicServer;
import com.galvito.rtcintercom.config.IRtcIntercomConfig;
import com.galvito.rtcintercom.entity.BaseRtcCmdEntity;
import com.galvito.rtcintercom.entity.ResultRtcCmdEntity;
import com.galvito.rtcintercom.entity.RtcCallEntity;
import com.galvito.rtcintercom.entity.RtcCallPicNotityEntity;
import com.galvito.rtcintercom.entity.RtcHangUpEntity;
import com.galvito.rtcintercom.entity.RtcLoginEntity;
import com.galvito.rtcintercom.entity.RtcServerHangUpEntity;
import com.galvito.rtcintercom.mvp.presenter.RtcCmdCtrlUtil;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class RtcTopicServer extends BaseTopicServer {

    public static final String RTC_SERVER_ID = "rtcIntercom";

    @Override
    public String getServerId() {
        return RTC_SERVER_ID;
    }

    /**
     * Login is skipped while this is null, and a 51000 result is then treated as a failure.
     */
    private IRtcIntercomConfig intercomConfig;

    public void setRtcIntercomConfig(IRtcIntercomConfig rtcIntercomConfig) {
        this.intercomConfig = rtcIntercomConfig;
    }

    public IRtcIntercomConfig getRtcIntercomConfig() {
        return intercomConfig;
    }

    /**
     * Can be null. Each branch that uses it checks it first, so messages that arrive before
     * setCallback are dropped, not queued.
     */
    private IRtcIntercomCallback callback;

    public void setCallback(IRtcIntercomCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConnectComplete(MqttManager mqttManager) {
        super.onConnectComplete(mqttManager);
        // Logs in as soon as the connection completes. If the server is not connected or has no
        // config, startRtcLogin returns false and no retry timer is armed.
        startRtcLogin();
    }

    @Override
    protected void stopConnect() {
        super.stopConnect();
        // Clearing the login state on disconnect stops heartbeats and non-login publishes until
        // the next successful 51000, and it cancels any pending retry.
        resetLoginStatus();
    }

    private void resetLoginStatus() {
        clearHeartbeatCount();
        rtcLoginSuccess = false;
        if (mHandler.hasMessages(WHAT_DELAY_RTC_LOGIN)) {
            mHandler.removeMessages(WHAT_DELAY_RTC_LOGIN);
        }
    }

    @Override
    protected byte[] getHeartbeatPack() {
        Map<String, String> map = new HashMap<>();
        // Each heartbeat carries a fresh msgId in a one-field JSON body.
        map.put("msgId", RtcCmdCtrlUtil.generateMsgId());
        // 50099 心跳
        return AlfMsgUtils.newAlfMsg(50099, JSON.toJSONString(map)).packToByteArray();
    }

    @Override
    public void publishHeartBeat(MqttManager mqttManager) {
        // Heartbeats go out only after a successful login, but the overdue check below runs either
        // way.
        if (isRtcLoginSuccess()){
            super.publishHeartBeat(mqttManager);
        }

        // Above 10, for example at 11, the login flag is dropped, the count is zeroed and a new
        // 50000 login is sent.
        if (getHeartbeatCount() > 10) {
            resetLoginStatus();
            startRtcLogin();
        }
    }

    @Override
    public void publish(AlfMsg alfMsg) {
        super.publish(alfMsg);
        LogUtils.d("mqtt--> publish--" + "AlfMsg: " + alfMsg.getHeader().getCmdId() + " body: " + alfMsg.getMsgBody());
    }

    @Override
    public void onRevTopicMessage(MqttManager mqttManager, String topirc, AlfMsgInfo alfMsgInfo) {
        LogUtils.d("mqtt--> onRevTopicMessage: " + topirc + " alfMsgInfo: " + alfMsgInfo.toString() + " callback: " + callback);
        // Posting to the main-looper Handler runs the dispatch and all callbacks on the main
        // thread, in sequence with the retry timer that also reads and writes the login flag.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                runRevTopicMessageTask(alfMsgInfo);
            }
        });
    }

    private void runRevTopicMessageTask(AlfMsgInfo alfMsgInfo) {
        int cmd = alfMsgInfo.getCmdId();
        // Codes 50002, 50005 and 50003 are peer actions, 51000 is the login result, 51099 the
        // heartbeat reply, 60001 an incoming call, 60002 a picture upload and 60004 a server
        // hang-up. Everything else goes to the default branch.
        switch (cmd){
            case 50002:
                // 开始对讲
                if (callback != null){
                    callback.onRevRtcIntercom(JSON.parseObject(alfMsgInfo.getBody(), BaseRtcCmdEntity.class));
                }
                break;
            case 50005:
                // 开锁
                if (callback != null){
                    callback.onRevRtcOpenLock(JSON.parseObject(alfMsgInfo.getBody(), BaseRtcCmdEntity.class));
                }
                break;
            case 50003:
                // 挂断
                if (callback != null){
                    callback.onRevRtcHangUp(JSON.parseObject(alfMsgInfo.getBody(), RtcHangUpEntity.class));
                }
                break;
            case 51000:
                // 登录结果
                if (mHandler.hasMessages(WHAT_DELAY_RTC_LOGIN)){
                    mHandler.removeMessages(WHAT_DELAY_RTC_LOGIN);
                }
                if (intercomConfig != null){
                    rtcLoginSuccess = intercomConfig.isResultOk(alfMsgInfo);
                } else {
                    rtcLoginSuccess = false;
                }

                if (!rtcLoginSuccess){
                    mHandler.sendEmptyMessageDelayed(WHAT_DELAY_RTC_LOGIN, 60 * 1000);
                }
                break;
            case 51099:
                // 接收到心跳
                clearHeartbeatCount();
                break;
            case 60001:
                // 来电
                RtcCallEntity rtcCallEntity = JSON.parseObject(alfMsgInfo.getBody(), RtcCallEntity.class);

                if (intercomConfig.verifyRevRtcCall(rtcCallEntity)){
                    // 大于50秒 丢弃
                    if (System.currentTimeMillis() - rtcCallEntity.getTimestamp() < 50 * 1000){
                        notityCallEvent(cmd, alfMsgInfo.getBody(), rtcCallEntity);
                    }
                }
                break;
            case 60002:
                // 图片上传成功
                if (callback != null){
                    callback.onRevRtcCallPicUploadOk(JSON.parseObject(alfMsgInfo.getBody(), RtcCallPicNotityEntity.class));
                }
                break;
            case 60004:
                // 服务器下发挂断
                if (callback != null){
                    // Because onRevRtcHangUp is bounded by RtcHangUpEntity, this server entity is
                    // a subtype of it, and a handler receives a different runtime type for 60004
                    // than for 50003.
                    RtcServerHangUpEntity entity = JSON.parseObject(alfMsgInfo.getBody(), RtcServerHangUpEntity.class);
                    callback.onRevRtcHangUp(entity);
                }
                break;
            default:
                // 指令处理返回结果
                if (cmd > 51000 && cmd < 61004){
                    if (callback != null){
                        callback.onRevResultCmd(cmd, JSON.parseObject(alfMsgInfo.getBody(), ResultRtcCmdEntity.class));
                    }
                } else {
                    // This EventBus post with tag tag_rtc_rev_ext_cmd happens whether or not a
                    // callback is set.
                    EventBus.getDefault().post(alfMsgInfo, "tag_rtc_rev_ext_cmd");
                    if (callback != null){
                        callback.onRevExtCmd(cmd, alfMsgInfo.getBody());
                    }
                }
                break;
        }
    }

    /**
     * Builds an intent for the configured call activity that carries the command id and the raw
     * JSON body. It starts the activity directly on the A1 model or when the app is in the
     * foreground; otherwise it hands the intent and the entity to
     * intercomConfig.sendRevRtcCallToNotification.
     */
    private void notityCallEvent(int cmdId, String data, RtcCallEntity rtcCallEntity) {
        Context context = BaseApplication.getAppContext();
        Intent intent = new Intent(context, intercomConfig.getStartCallActivity());
        intent.setAction("action_start_rtc_call_from_notity");
        intent.putExtra("cmdId", cmdId);
        intent.putExtra("data", data);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if ("A1".equals(DeviceUtils.getModel())) {
            // A1 机型直接启动
            context.startActivity(intent);
        } else if (AppUtils.isAppForeground()){
            // app在前台
            context.startActivity(intent);
        } else {
            // app不在前台启动方式
            intercomConfig.sendRevRtcCallToNotification(intent, rtcCallEntity);
        }
    }

    @Override
    public void publish(int cmd, String body){
        // 50000 登录指令不需要已登录
        if (cmd == 50000) {
            super.publish(cmd, body);
        } else if (isRtcLoginSuccess()) {
            super.publish(cmd, body);
        }
    }

    private static final int WHAT_DELAY_RTC_LOGIN = 1000;
    private boolean rtcLoginSuccess = false;
    /**
     * Bound to the main looper. When the retry message fires, it resets the state and logs in
     * again, and startRtcLogin re-arms the 60 s timer whenever it publishes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_DELAY_RTC_LOGIN) {
                resetLoginStatus();
                startRtcLogin();
            }
        }
    };

    private boolean isRtcLoginSuccess() {
        return rtcLoginSuccess;
    }

    private boolean startRtcLogin() {
        // Removing any pending timer first keeps at most one retry queued.
        if (mHandler.hasMessages(WHAT_DELAY_RTC_LOGIN)){
            mHandler.removeMessages(WHAT_DELAY_RTC_LOGIN);
        }

        if (isConnected() && intercomConfig != null) {
            RtcLoginEntity loginEntity = new RtcLoginEntity();
            loginEntity.setApiToken(intercomConfig.getApiToken());
            loginEntity.setCsTopic(getPublishTopic());
            loginEntity.setScTopic(getSubscribeTopic());
            loginEntity.setUid(MqttConfig.getUserId());
            loginEntity.setUidType(intercomConfig.getUidType());
            loginEntity.setUnitId(intercomConfig.getUnitId());
            loginEntity.setMsgId(RtcCmdCtrlUtil.generateMsgId());
            // This goes through the publish override above, which lets 50000 through without a
            // login.
            publish(50000, JSON.toJSONString(loginEntity));
            // Covers a missing 51000 reply: if no result arrives within 60 s, the login is
            // retried.
            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_RTC_LOGIN, 60 * 1000);
            return true;
        }
        return false;
    }
}
