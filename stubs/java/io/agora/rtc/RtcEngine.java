package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * Stand-in for the Agora RTC SDK's RtcEngine (not served here: a video engine with native code and
 * a server). The calls the app makes: one engine at a time, created with an app id and an event
 * handler; it keeps the local audio/video settings it is given, joins and leaves one channel and
 * reports both to the handler on its own thread, and starts and stops the custom video source
 * around the channel. No media goes anywhere: there is no server to send it to.
 */
public class RtcEngine {

    private static RtcEngine engine;

    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final HandlerThread thread;
    private final Handler worker;

    private VideoEncoderConfiguration videoConfig;
    private String encryptionSecret;
    private int audioProfile;
    private int audioScenario;
    private boolean videoEnabled;
    private boolean localAudioEnabled = true;
    private boolean localVideoEnabled = true;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private VideoCanvas localCanvas;
    private VideoCanvas remoteCanvas;
    private IVideoSource videoSource;

    private String channel;
    private int uid;
    private long joinTime;

    private final IVideoFrameConsumer consumer = new IVideoFrameConsumer() {
        @Override
        public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
            // no server: the frame is not sent
        }
    };

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
        thread = new HandlerThread("rtc-engine");
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (engine == null) {
            engine = new RtcEngine(appId, handler);
        }
        return engine;
    }

    public static synchronized void destroy() {
        if (engine != null) {
            engine.leaveChannel();
            engine.thread.quitSafely();
            engine = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    public int setEncryptionSecret(String secret) {
        encryptionSecret = secret;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        videoConfig = config;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvas = canvas;
        return 0;
    }

    public boolean setVideoSource(IVideoSource source) {
        videoSource = source;
        return true;
    }

    /**
     * Joins as the user account (the engine's int uid is derived from it); -17 while in a channel.
     */
    public synchronized int joinChannelWithUserAccount(String token, final String channelName, String userAccount) {
        if (channel != null) {
            return -17;
        }
        // The token is never checked, and no remote user, token expiry or user going offline is
        // ever reported, unlike the SDK with its server.
        channel = channelName;
        // The uid is the account's hash with the sign bit cleared, so one account always gets the
        // same uid. The SDK has the server assign it.
        uid = userAccount == null ? 0 : userAccount.hashCode() & 0x7fffffff;
        joinTime = SystemClock.elapsedRealtime();
        final int joinedUid = uid;
        final IVideoSource source = videoEnabled && localVideoEnabled ? videoSource : null;
        worker.post(new Runnable() {
            @Override
            public void run() {
                if (source != null && source.onInitialize(consumer)) {
                    source.onStart();
                }
                handler.onJoinChannelSuccess(channelName, joinedUid,
                        (int) (SystemClock.elapsedRealtime() - joinTime));
            }
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinTime) / 1000);
        final IVideoSource source = videoEnabled && localVideoEnabled ? videoSource : null;
        channel = null;
        worker.post(new Runnable() {
            @Override
            public void run() {
                if (source != null) {
                    source.onStop();
                    source.onDispose();
                }
                handler.onLeaveChannel(stats);
            }
        });
        return 0;
    }
}
