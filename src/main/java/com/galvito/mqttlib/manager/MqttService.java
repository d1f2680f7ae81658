/*
 * An Android started service that owns one MqttManager and turns its callbacks into app-wide
 * effects. Static methods send Intents from the application context, and onStartCommand dispatches
 * them by action, so each command runs on the main thread of the service. Connection status lives
 * in a static flag, read through isConnectMQTT and broadcast over EventBus only when it changes.
 * On each connectComplete the service asks TopicServerManager to subscribe and restarts a periodic
 * heartbeat; a loss, a disconnect or onDestroy cancels that heartbeat again.
 */
package com.galvito.mqttlib.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galvito.baselib.BaseApplication;
import com.galvito.mqttlib.MqttConfig;
import com.galvito.mqttlib.topicserver.BaseTopicServer;
import com.galvito.mqttlib.topicserver.TopicServerManager;
import com.blankj.utilcode.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.simple.eventbus.EventBus;

public class MqttService extends Service {

    private static final String ACTION_CONNECT_MQTT = "action_connect_mqtt";
    private static final String ACTION_DISCONNECT_MQTT = "action_disconnect_mqtt";
    private static final String ACTION_MQTT_PUBLISH_MSG = "action_mqtt_publish_msg";

    private static final String KEY_SERVER_ID = "key_server_id";
    private static final String KEY_PUBLISH_DATA = "key_publish_data";

    /**
     * Static so callers can read the state without binding, since onBind throws. It outlives a
     * service instance, which is why onCreate resets it to false.
     */
    private static boolean isConnected = false; //mqtt的连接状态

    private MqttManager mqttManager; //mqtt连接工具类

    /**
     * Holds the heartbeat subscription, which is cleared before a new one is added, so a reconnect
     * does not leave two heartbeats running.
     */
    private CompositeDisposable compositeDisposable; //用于mqtt断开连接时停止一些需要同步执行的任务

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported; the service is driven only by startService Intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.d("MqttService-->onCreate-----------");
        compositeDisposable = new CompositeDisposable();
        // MqttManager posts its callbacks to mqtt-thread, so the OnMqttCallback methods below run
        // there, not on the main thread.
        mqttManager = new MqttManager(onMqttCallback);
        refreshMqttConnectStatus(false);
    }

    private OnMqttCallback onMqttCallback = new OnMqttCallback() {
        @Override
        public void onConnectSuccess(IMqttToken asyncActionToken) {
            LogUtils.w("mqtt-->onConnectComplete");
            refreshMqttConnectStatus(true);
        }

        @Override
        public void onConnectFailure(IMqttToken asyncActionToken, Throwable exception) {
            LogUtils.w("mqtt-->onConnectFailure----exception: " + exception.toString());
            refreshMqttConnectStatus(false);
            TopicServerManager.runOnConnectFailure(exception);
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            LogUtils.w("mqtt-->subscribeTopic---isConnected: " + mqttManager.isConnected());
            refreshMqttConnectStatus(true);
            // Runs on every connectComplete, whether first connect or automatic reconnect, because
            // the clean session set in MqttManager drops subscriptions on each new session.
            TopicServerManager.subscribeTopic(mqttManager); //订阅所有主题

            //等待订阅成功时间
            try {
                // This sleep blocks mqtt-thread for 150 ms, so messages and other callbacks posted
                // meanwhile wait behind it.
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Disposes any heartbeat left from a previous connection before the new one starts.
            compositeDisposable.clear();
            // The interval is read on each connect, so a change made through setHeartbeatInterval
            // takes effect at the next connect. With the default 30000 ms, the first heartbeat
            // goes out 30 s after connecting and then every 30 s.
            int heartbeatInterval = MqttConfig.getHeartbeatInterval();
            //发送心跳包
            Disposable subscribe = Observable.interval(heartbeatInterval, heartbeatInterval, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // Ticks arrive on RxJava's computation scheduler, not on mqtt-thread.
                            TopicServerManager.publishHeartBeat(mqttManager);
                        }
                    });
            compositeDisposable.add(subscribe);
            // Topic servers hear of the connection only after subscriptions and the heartbeat are
            // in place.
            TopicServerManager.runOnConnectComplete(mqttManager);
        }

        @Override
        public void connectionLost(Throwable cause) {
            LogUtils.w("mqtt-->onConnectionLost----cause: " + cause);
            // The heartbeat stops here; if Paho's automatic reconnect succeeds, connectComplete
            // starts it again.
            refreshMqttConnectStatus(false);
            compositeDisposable.clear();
            TopicServerManager.runOnConnectionLost(cause);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            TopicServerManager.runRevTopicMessage(mqttManager, topic, message);
        }

        // Delivery confirmations are ignored.
        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }

        @Override
        public void onDisconnected() {
            compositeDisposable.clear();
            TopicServerManager.runOnDisconnected();
            refreshMqttConnectStatus(false);
        }
    };

    /**
     * An unknown serverId, or one not yet added through addTopicServer, drops the message without
     * notice.
     */
    private void publishMsg(String serverId, byte[] msg) {
        BaseTopicServer topicServer = TopicServerManager.getTopicServer(serverId);
        if (topicServer != null) {
            topicServer.publish(msg);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default return from Service.onStartCommand lets the system re-create the service
        // after killing it and call this with a null intent, which is skipped.
        if (intent != null) {
            String action = intent.getAction();
            LogUtils.d("MqttService-->onStartCommand---------action: " + action);
            // initMqttConnect returns early when already connected to the same URI, so repeated
            // connect requests do not rebuild the client.
            if (ACTION_CONNECT_MQTT.equals(action)) {
                mqttManager.initMqttConnect(this);
            } else if (ACTION_DISCONNECT_MQTT.equals(action)) {
                mqttManager.disconnectMqtt();
            } else if (ACTION_MQTT_PUBLISH_MSG.equals(action)) {
                String serverId = intent.getStringExtra(KEY_SERVER_ID);
                byte[] msg = intent.getByteArrayExtra(KEY_PUBLISH_DATA);
                publishMsg(serverId, msg);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("MqttService-->onDestroy---------");
        // close() calls disconnectMqtt again, which does nothing once the first call has
        // disconnected; close then stops the callback thread.
        TopicServerManager.runOnDestroy();
        compositeDisposable.clear();
        mqttManager.disconnectMqtt();
        mqttManager.close();
        this.refreshMqttConnectStatus(false);
    }

    private void refreshMqttConnectStatus(boolean status) {
        LogUtils.w("MqttService-->refreshConnectStatus:" + status);
        // Events are posted only on a change, so the true reported by both onConnectSuccess and
        // connectComplete on a first connect yields a single event.
        if (isConnected != status) {
            isConnected = status;
            EventBus.getDefault().post(isConnected, "tag_mqtt_change_connect_status");
        }
    }

    public static boolean isConnectMQTT() {
        return isConnected;
    }

    /**
     * MqttUtils.connectMQTT stores the userId before calling this; the request then reaches
     * onStartCommand as ACTION_CONNECT_MQTT.
     */
    public static void connectMQTT() {
        Context context = BaseApplication.getAppContext();
        Intent intent = new Intent(context, MqttService.class);
        intent.setAction(ACTION_CONNECT_MQTT);
        context.startService(intent);
    }

    public static void disconnectMQTT() {
        Context context = BaseApplication.getAppContext();
        Intent intent = new Intent(context, MqttService.class);
        intent.setAction(ACTION_DISCONNECT_MQTT);
        context.startService(intent);
    }

    /**
     * Stops this service first, waits 100 ms on the calling thread, then stops Paho's own Android
     * MqttService, which MqttAndroidClient uses underneath.
     */
    public static void closeMQTT() {
        Context context = BaseApplication.getAppContext();
        Intent intent = new Intent(context, MqttService.class);
        context.stopService(intent);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent mqttService = new Intent(context, org.eclipse.paho.android.service.MqttService.class);
        context.stopService(mqttService);
    }

    /**
     * Empty server ids and payloads are rejected before any Intent is built; the bytes travel as
     * an Intent extra and reach publishMsg in onStartCommand.
     */
    public static void publish(String serverId, byte[] msg) {
        if (TextUtils.isEmpty(serverId)) {
            return;
        }
        if (msg == null || msg.length <= 0) {
            return;
        }
        Context context = BaseApplication.getAppContext();
        Intent intent = new Intent(context, MqttService.class);
        intent.setAction(ACTION_MQTT_PUBLISH_MSG);
        intent.putExtra(KEY_SERVER_ID, serverId);
        intent.putExtra(KEY_PUBLISH_DATA, msg);
        context.startService(intent);
    }

}
