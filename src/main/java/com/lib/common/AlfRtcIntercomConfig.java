/*
 * Gives the intercom library this app's hooks. uid, display name, unit and API token are read from
 * UserManage on each call, so they follow whoever is logged in at that moment. Incoming calls
 * outside the foreground become a high-importance notification whose tap fires the intent the
 * library passes in. The API service comes from the RtcApi singleton.
 */
package com.lib.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.galvito.app_baselib.UserManage;
import com.galvito.rtcintercom.activity.BaseVideoChatActivity;
import com.galvito.rtcintercom.config.IRtcIntercomConfig;
import com.galvito.rtcintercom.entity.RtcCallEntity;
import com.galvito.rtcintercom.http.RtcApiServer;
import com.lib.common.activity.MyPhoneVideoChatActivity;
import com.lib.common.http.RtcApi;

/**
 * 对讲配置：住户手机（uidType 3），身份取自已登录的用户，来电界面 MyPhoneVideoChatActivity
 */
public class AlfRtcIntercomConfig extends IRtcIntercomConfig {

    private static final String RTC_APP_ID = "YOUR_AGORA_APP_ID";
    private static final String CHANNEL_RTC_CALL = "rtc_call";

    /**
     * Used for the notification service and the PendingIntent. AlfApplication passes the
     * Application itself, so the context lasts for the whole process.
     */
    private final Context context;

    public AlfRtcIntercomConfig(Context context) {
        this.context = context;
    }

    @Override
    public Class<? extends BaseVideoChatActivity> getStartCallActivity() {
        return MyPhoneVideoChatActivity.class;
    }

    /**
     * App 不在前台：来电发到通知栏，点击后以来电指令打开通话界面
     */
    @Override
    public void sendRevRtcCallToNotification(Intent intent, RtcCallEntity entity) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel again with an existing id does not add a second one, so this can
            // run on every call. On older systems the channel id is ignored.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_RTC_CALL, "来电", NotificationManager.IMPORTANCE_HIGH));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes all call notifications share one
        // PendingIntent, whose extras are replaced by each new intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The notification id is the channel name's hash, so a second call on the same channel
        // replaces its notification instead of adding one. getChannelName must not be null here.
        manager.notify(entity.getChannelName().hashCode(), new NotificationCompat.Builder(context, CHANNEL_RTC_CALL)
                .setSmallIcon(R.mipmap.icon_video_chat_intercom)
                .setContentTitle(entity.getFromName())
                .setContentText("来电，点击接听")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    @Override
    public RtcApiServer createRtcApiServer() {
        return RtcApi.getInstance().getService();
    }

    @Override
    public String getUnitId() {
        // Returns an empty string instead of null when UserManage reports no room.
        return UserManage.getInstance().isRoomNotEmpty() ? UserManage.getInstance().getRoomInfo().getUnit_code() : "";
    }

    @Override
    public String getUid() {
        return UserManage.getInstance().getLoginUuid();
    }

    @Override
    public String getUidName() {
        // The login phone number serves as the display name shown to the other side.
        return UserManage.getInstance().getLoginPhone();
    }

    @Override
    public int getUidType() {
        return 3;
    }

    @Override
    public String getApiToken() {
        return UserManage.getInstance().getToken();
    }

    @Override
    public String getRtcAppId() {
        return RTC_APP_ID;
    }

    @Override
    public String getRtcEncryptPassword() {
        return "";
    }

    @Override
    public String getPushDeviceToken() {
        return "";
    }
}
