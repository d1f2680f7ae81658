package io.agora.rtc;

/**
 * Stand-in for the Agora RTC SDK's engine event handler (not served here: a video engine with
 * native code and a server): the callbacks the app overrides, plus leaving a channel. Called on the
 * engine's own thread, not the UI thread.
 */
public abstract class IRtcEngineEventHandler {

    /**
     * The SDK's RtcStats carries many more figures.
     */
    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onTokenPrivilegeWillExpire(String token) {
    }

    public void onRequestToken() {
    }

    public void onUserOffline(int uid, int reason) {
    }
}
