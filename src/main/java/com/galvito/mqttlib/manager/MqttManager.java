/*
 * Wraps one Paho MqttAndroidClient. initMqttConnect builds the client and its connect options from
 * MqttConfig, connects asynchronously, and forwards each connection and message event to a single
 * OnMqttCallback. Each forward is posted to a private HandlerThread, so the callback methods run
 * one after another on that thread rather than on the thread Paho calls back on. subscribe,
 * unsubscribe and publish act only while isConnected reports true; otherwise they return without
 * doing anything. disconnectMqtt ends the session, and close also stops the handler thread, after
 * which later posts to mHandler are dropped and callbacks stop arriving.
 */
package com.galvito.mqttlib.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.galvito.mqttlib.MqttConfig;
import com.galvito.mqttlib.topicserver.BaseTopicServer;
import com.blankj.utilcode.util.LogUtils;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttManager {

    /**
     * Set true by connectComplete and by connect success, and false on loss, failure and
     * disconnect; isConnected does not read it but asks the client itself.
     */
    private boolean connectFlag = false;

    /**
     * Server URI of the current client, compared in initMqttConnect to skip reconnecting to the
     * same address.
     */
    private String mServerURI;
    /**
     * Null until the first initMqttConnect, which isConnected treats as not connected; replaced by
     * each initMqttConnect call that does not return early.
     */
    private MqttAndroidClient mqttClient; //使用 android 服务的mqtt连接类

    private OnMqttCallback onMqttCallback;

    /**
     * Bound to the looper of mqtt-thread; every OnMqttCallback call is posted here, so a slow
     * callback delays the ones queued behind it.
     */
    private Handler mHandler; //用于同步消息
    private HandlerThread handlerThread; //处理线程

    /**
     * The handler thread is started first so that mHandler exists before any client callback can
     * post to it.
     */
    public MqttManager(OnMqttCallback onMqttCallback) {
        initHandlerThread();
        this.onMqttCallback = onMqttCallback;
        connectFlag = false;
    }

    private void initHandlerThread() {
        handlerThread = new HandlerThread("mqtt-thread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * 方便执行的初始化，使用 MqttConfig 中的服务器地址
     * @param context 上下文
     */
    public void initMqttConnect(Context context) {
        initMqttConnect(context, MqttConfig.getMqttServerURI());
    }

    /**
     * 方便执行的初始化
     * @param context 上下文
     * @param serverURI 服务器地址，支持 TCP/SSL连接协议 "ssl://" 或 "tcp://"
     */
    public void initMqttConnect(Context context, String serverURI) {
        // The client id comes from MqttConfig.getClientId: the stored value if setClientId was
        // called, otherwise an MD5 of the serial number plus the package name.
        initMqttConnect(context, serverURI, MqttConfig.getClientId());
    }

    /**
     * 初始化mqtt连接，需要时调用一次，也可新建一个类来保持连接
     * @param context 上下文
     * @param serverURI 服务器地址，支持 TCP/SSL连接协议 "ssl://" 或 "tcp://"
     * @param clientId 客户端id，此id具有唯一性
     */
    public void initMqttConnect(Context context, String serverURI, String clientId) {
        // Only an active connection is checked; a client that exists but is not connected is
        // released before it is replaced.
        if (isConnected()) {
            // Only the URI is compared, so a call with the same URI but another clientId keeps the
            // existing connection.
            if (serverURI.equals(mServerURI)) { //防止重复连接
                return;
            } else {
                disconnectMqtt(); //如果mqtt连接情况改变了，则先手动断开连接，否则会连接不上
            }
        } else if (mqttClient != null) {
            // Failures while releasing the old client are only printed, so a new client is still
            // built.
            try {
                mqttClient.close();
                mqttClient.unregisterResources();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.d("MqttManager-->initMqttConnect-----serverURI: " + serverURI + " clientId: "+ clientId);
        this.mServerURI = serverURI;

        // The client keeps the application context, not the Context passed in, such as the
        // service.
        Context appContext = context.getApplicationContext();

        // 创建MqttAndroidClient实例，用于与MQTT服务器进行通信
        mqttClient = new MqttAndroidClient(appContext, serverURI, clientId, new MemoryPersistence());

        // 补充连接配置，用户名，密码等
        MqttConnectOptions options = new MqttConnectOptions();
        // With automatic reconnect, Paho calls connectComplete again with reconnect true after a
        // loss. Because setCleanSession(true) drops broker-side subscriptions, connectComplete is
        // where listeners must subscribe again.
        options.setAutomaticReconnect(true); // 设置自动重连
        options.setCleanSession(true);
        // Keep-alive is 15 seconds and the connect timeout is 30 seconds, both in seconds, unlike
        // the heartbeat interval in MqttConfig, which is in milliseconds.
        options.setKeepAliveInterval(15);
        options.setConnectionTimeout(30);
        options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        // mqtt 密码连接
        String username = MqttConfig.getUsername();
        char[] password = MqttConfig.getPassword();
        // Credentials are sent only when both a non-empty username and a non-empty password are
        // set; if just one is present, the connect goes out with neither.
        if (!TextUtils.isEmpty(username) && password != null && password.length > 0) {
            options.setUserName(username);
            options.setPassword(password);
        }

        // Called before connect, so whatever it sets on the options or the client applies to this
        // connection.
        SSLFactroy.initSslSocketFactory(appContext, mqttClient, options);

        // 设置回调
        mqttClient.setCallback(new MqttCallbackExtended() {
            /**
             * 连接成功的回调
             * @param reconnect 是否是重新连接
             * @param serverURI 链接时提供的URI
             */
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                LogUtils.d("MqttManager--connectComplete---reconnect:" + reconnect + ", serverURI: " + serverURI + ", clientId: " + clientId);
                // Fires on the first connect as well as on every automatic reconnect, so on a
                // first connect listeners see both this and onConnectSuccess.
                connectFlag = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onMqttCallback != null) {
                            onMqttCallback.connectComplete(reconnect, serverURI);
                        }
                    }
                });
            }

            /**
             * 连接丢失
             * @param cause 异常
             */
            @Override
            public void connectionLost(Throwable cause) {
                LogUtils.d("MqttManager--onConnectionLost---cause:" + cause);
                // Only the loss of an established connection lands here; a failed connect attempt
                // is reported through onFailure instead.
                connectFlag = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onMqttCallback != null) {
                            onMqttCallback.connectionLost(cause);
                        }
                    }
                });
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                LogUtils.d("MqttManager--接收数据---topic:" + topic + " message: " + message.toString());
                // The MqttMessage object itself is handed to the handler thread, and the listener
                // reads it after this method has returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onMqttCallback != null) {
                            onMqttCallback.messageArrived(topic, message);
                        }
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                LogUtils.d("MqttManager--发送成功---token:" + token);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onMqttCallback != null) {
                            onMqttCallback.deliveryComplete(token);
                        }
                    }
                });
            }
        });
        try {
            // Connect is asynchronous: this call returns at once and the outcome arrives through
            // the listener; the string is only the user context attached to the token.
            mqttClient.connect(options, "Connect", new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtils.d("MqttManager--connect-->onSuccess---asyncActionToken:" + asyncActionToken.getMessageId() );
                    connectFlag = true;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onMqttCallback != null) {
                                onMqttCallback.onConnectSuccess(asyncActionToken);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtils.d("MqttManager--connect-->onFailure---asyncActionToken:" + asyncActionToken.getMessageId() +" exception: " + exception.toString() );
                    // Posting onConnectFailure lets the listener reset its status and react to the
                    // failed attempt.
                    connectFlag = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onMqttCallback != null) {
                                onMqttCallback.onConnectFailure(asyncActionToken, exception);
                            }
                        }
                    });
                }
            });
        } catch (MqttException e) {
            // A connect that Paho rejects synchronously is only printed; no callback is posted for
            // it.
            e.printStackTrace();
        }
    }

    /**
     * 订阅主题
     * @param topic 主题
     * @param qos //服务质量级别，取值0 1 2，大量数据建议0（否则本机必卡无疑），重要数据才考虑 1，2
     */
    public void subscribe(String topic, int qos) {
        // Requires an active connection, so a call made before connect completes does nothing;
        // subscribing therefore belongs in connectComplete.
        if (isConnected()) {
            try {
                mqttClient.subscribe(topic, qos);
                LogUtils.d("MqttManager-->subscribe---topics: " + topic + " qos: " + qos );
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 订阅主题
     * @param topics 主题
     * @param qoss //服务质量级别，取值0 1 2，大量数据建议0（否则本机必卡无疑），重要数据才考虑 1，2
     */
    public void subscribe(String[] topics, int[] qoss) {
        if (isConnected()) {
            try {
                mqttClient.subscribe(topics, qoss);
                // topics and qoss are paired by index, and only the first pair is logged.
                LogUtils.d("MqttManager-->subscribe---topics: " + topics[0] + " qos: " + qoss[0] );
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 退订主题
     * @param topic 主题
     */
    public void unsubscribe(String topic) {
        if (isConnected()) {
            try {
                // Skipped quietly when disconnected.
                mqttClient.unsubscribe(topic);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 退订主题
     * @param topics 主题
     */
    public void unsubscribe(String[] topics) {
        if (isConnected()) {
            try {
                mqttClient.unsubscribe(topics);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 消息发送
     * @param topic 主题
     * @param qos //服务质量级别，取值0 1 2，大量数据建议0（否则本机必卡无疑），重要数据才考虑 1，2
     * @param msg 消息
     */
    public void publish(String topic, int qos, String msg) {
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        publish(topic, qos, msg.getBytes());
    }


    /**
     * 消息发送
     * @param topic 主题
     * @param qos //服务质量级别，取值0 1 2，大量数据建议0（否则本机必卡无疑），重要数据才考虑 1，2
     * @param msg 消息
     */
    public void publish(String topic, int qos, byte[] msg) {
        // Nothing is queued while disconnected: the message is simply dropped, and a null payload
        // is ignored.
        if (!isConnected() || msg == null) {
            return;
        }
        try {
            MqttMessage message = new MqttMessage();
            message.setQos(qos);
            message.setPayload(msg);
            // Each retained publish replaces the message the broker stores for that topic, and a
            // later subscriber receives only that last one.
            message.setRetained(true); //设置为存储消息，对所有订阅者都有效，包括现在和之后，否则只对现在订阅的人有效，之后不行
            mqttClient.publish(topic, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息发送
     * @param server 此服务的信息将用于主题和其它必要条件
     * @param msg 消息
     */
    public void publish(BaseTopicServer server, byte[] msg) {
        // Topic and QoS come from the server object, so the payload goes to whatever topic that
        // server reports as its publish topic.
        publish(server.getPublishTopic(), server.getQos(), msg);
    }

    /**
     * 判断mqtt连接状态
     * @return true: 已连接；false: 未连接
     */
    public boolean isConnected() {
        // Any exception thrown by the client while checking counts as not connected.
        if (mqttClient != null) {
            try {
                return mqttClient.isConnected();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 断开mqtt连接
     */
    public void disconnectMqtt() {
        if (isConnected()) {
            try {
                // The client disconnects, then unregisterResources releases its Android service
                // resources, and the calling thread pauses 80 ms before onDisconnected is posted.
                mqttClient.disconnect();
                mqttClient.unregisterResources();
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtils.d("MqttManager-->disconnectMqtt----");
                // onDisconnected is posted only for an explicit disconnect that got this far; a
                // lost connection is reported through connectionLost instead.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onMqttCallback != null) {
                            onMqttCallback.onDisconnected();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if disconnecting threw, but only when a connection existed; a call
            // while not connected changes nothing.
            connectFlag = false;
        }
    }

    /**
     * 关闭mqtt，主要是释放一些资源
     */
    public void close() {
        LogUtils.d("MqttManager-->close---");
        // Disconnecting first queues its onDisconnected post before the thread is told to quit;
        // quitSafely still delivers messages already due, while anything posted later is dropped.
        disconnectMqtt();
        if (handlerThread != null && !handlerThread.isInterrupted()) {
            handlerThread.quitSafely();
        }
        mHandler.removeCallbacks(null);
    }

}
