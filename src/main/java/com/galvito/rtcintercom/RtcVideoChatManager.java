/*
 * Starts the configured video call activity in one of three call modes and registers the RTC topic
 * server. initConfig must run before any start method, because each start method builds its Intent
 * from the activity class that initConfig stores. All three start methods send the same action and
 * the same extras. They differ only in the call mode and in whether the target goes under
 * KEY_PHONE or KEY_ROOM_NAME.
 */
package com.galvito.rtcintercom;

import android.content.Context;
import android.content.Intent;

import com.galvito.mqttlib.MqttUtils;
import com.galvito.rtcintercom.activity.BaseVideoChatActivity;
import com.galvito.rtcintercom.config.IRtcIntercomConfig;
import com.galvito.rtcintercom.mqtt.topicServer.RtcTopicServer;

public class RtcVideoChatManager {


    /**
     * Intent extra keys written by the start methods below.
     */
    public static final String KEY_ROOM_NAME = "key_room_name";
    public static final String KEY_PHONE = "key_phone";
    public static final String KEY_TO_UID = "key_to_uid";
    public static final String KEY_HAS_CALL_PIC = "key_has_call_pic";
    public static final String KEY_PIC_FILEPATH = "key_pic_filepath";

    public static final String KEY_CALL_MODE = "key_call_mode";

    // 呼叫模式：1 按手机号，2 按房间号，3 监控房间
    public static void startCallPhoneActivity(Context context,String toUid,String phone,boolean isHasCallPic,String picFilePath){
        Intent intent = new Intent(context,chatActivity);
        intent.setAction("action_start_rtc_call_by_user");
        // Mode 1 carries the target in KEY_PHONE and leaves KEY_ROOM_NAME unset.
        intent.putExtra(KEY_CALL_MODE,1);
        intent.putExtra(KEY_TO_UID,toUid);
        intent.putExtra(KEY_PHONE,phone);
        intent.putExtra(KEY_HAS_CALL_PIC,isHasCallPic);
        intent.putExtra(KEY_PIC_FILEPATH,picFilePath);
        context.startActivity(intent);
    }

    public static void startCallRoomIdActivity(Context context,String toUid,String roomId,boolean isHasCallPic,String picFilePath){
        Intent intent = new Intent(context,chatActivity);
        intent.setAction("action_start_rtc_call_by_user");
        intent.putExtra(KEY_CALL_MODE,2);
        intent.putExtra(KEY_TO_UID,toUid);
        // Mode 2 carries the room id under KEY_ROOM_NAME.
        intent.putExtra(KEY_ROOM_NAME,roomId);
        intent.putExtra(KEY_HAS_CALL_PIC,isHasCallPic);
        intent.putExtra(KEY_PIC_FILEPATH,picFilePath);
        context.startActivity(intent);
    }

    public static void startCallMonitorRoomActivity(Context context,String toUid,String monitorRoomId,boolean isHasCallPic,String picFilePath){
        Intent intent = new Intent(context,chatActivity);
        intent.setAction("action_start_rtc_call_by_user");
        intent.putExtra(KEY_CALL_MODE,3);
        intent.putExtra(KEY_TO_UID,toUid);
        // Mode 3 reuses KEY_ROOM_NAME, so only KEY_CALL_MODE tells a monitor room apart from a
        // plain room call.
        intent.putExtra(KEY_ROOM_NAME,monitorRoomId);
        intent.putExtra(KEY_HAS_CALL_PIC,isHasCallPic);
        intent.putExtra(KEY_PIC_FILEPATH,picFilePath);
        context.startActivity(intent);
    }


    /**
     * Null until initConfig runs, then set from the config's getStartCallActivity.
     */
    private static Class<? extends BaseVideoChatActivity> chatActivity;

    public static void initConfig(Context context, IRtcIntercomConfig config){
        // Creates a new RtcTopicServer on every call and hands it, with the config attached, to
        // MqttUtils for registration.
        RtcTopicServer rtcTopicServer = new RtcTopicServer();
        rtcTopicServer.setRtcIntercomConfig(config);
        MqttUtils.addTopicServer(rtcTopicServer);
        chatActivity = config.getStartCallActivity();
    }

}
