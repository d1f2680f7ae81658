/*
 * Abstract activity that wraps an Agora RtcEngine for a call screen. onCreate binds the layout
 * views, lets the subclass set up its presenter, creates and configures the engine with a local
 * preview view, then requests permissions; camera permission is requested only when local video is
 * sent. Local audio, and local video when enabled, start muted. Subclasses join with doJoinChannel
 * and then unmute with one of the open* methods. Engine callbacks arrive off the UI thread and
 * post their view work back to it. onDestroy leaves the channel if a join succeeded and then
 * destroys the engine.
 */
package com.galvito.rtcintercom.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvito.baselib.activity.BaseAppCompatActivity;
import com.galvito.rtcintercom.R;
import com.galvito.rtcintercom.camera.AutoTexturePreviewView;
import com.galvito.rtcintercom.camera.RtcCameraUtil;
import com.blankj.utilcode.util.LogUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.List;

/**
 * Rtc引擎封装
 *
 */
abstract class BaseRtcEngineActivity extends BaseAppCompatActivity implements RtcCameraUtil.OnCameraLedCallback {

    private final static String TAG = BaseRtcEngineActivity.class.getSimpleName();

    private static final String[] REQUESTED_AUDIO_PERMISSIONS = {

            Manifest.permission.RECORD_AUDIO

    };

    private static final String[] REQUESTED_ALL_PERMISSIONS = {

            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA

    };

    /**
     * Camera permission is added only when the subclass sends local video.
     */
    protected String[] getRequestedPermissions(){
        if(isEnSendLocalVideo()){
            return REQUESTED_ALL_PERMISSIONS;
        }else{
            return REQUESTED_AUDIO_PERMISSIONS;
        }
    }

    ///////////////////////////////////////////////////////////

    protected SurfaceView mLocalView;
    protected SurfaceView mRemoteView;

    private RtcCameraUtil rtcCameraUtil;
    /**
     * This flag drives the permission set, whether local video is enabled, camera preview and the
     * video mute calls.
     */
    public abstract boolean isEnSendLocalVideo();

    protected FrameLayout mLocalContainer;
    protected RelativeLayout mRemoteContainer;
    protected ImageView mRemoteThumbView;
    protected AutoTexturePreviewView mPreviewView;

    protected ImageView mBtnIntercom;
    protected ImageView mBtnHangUp;
    protected ImageView mBtnOpenLock;

    /**
     * Stays null until initEngineAndConfig runs; a non-null value stops the engine from being set
     * up twice.
     */
    protected RtcEngine mRtcEngine = null;

    abstract protected void initRtcCmdCtrlPresenter();

    // Fill the App ID of your project generated on Agora Console.
    abstract protected String getRtcAppId();

    /**
     * Becomes true only in onJoinChannelSuccess; it is cleared when a join starts and when the
     * channel is left, and onDestroy reads it.
     */
    protected boolean isJoinChannel=false;

    // Event handler registered to the RTC engine for RTC callbacks.
    // Note that the handler is executed in a non-UI thread.
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            isJoinChannel=true;
        }
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            // The remote view is created on the UI thread because it changes the view tree.
            runOnUiThread(() -> setupRemoteVideo(uid));
        }
        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            // An expiring token and a requested token both lead to the same onRtcTokenTimeout
            // hook.
            runOnUiThread(() -> onRtcTokenTimeout());
        }

        @Override
        public void onRequestToken() {
            runOnUiThread(() -> onRtcTokenTimeout());
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(() -> {
                // Only the user whose uid is the tag of the current remote view triggers
                // onRemoteUserLeft.
                if(mRemoteView!=null && uid == (int) mRemoteView.getTag()) {
                    onRemoteUserLeft();
                }
            });
        }
    };

    protected void setupRemoteVideo(int uid) {
        int count = mRemoteContainer.getChildCount();

        View view = null;
        for (int i = 0; i < count; i++) {
            View v = mRemoteContainer.getChildAt(i);
            // A child already tagged with this uid means the view exists, so repeated first-frame
            // callbacks add no duplicate view.
            if (v.getTag() instanceof Integer && ((int) v.getTag() == uid)) {
                view = v;
            }
        }
        if (view != null) {
            return;
        }

        mRemoteView = RtcEngine.CreateRendererView(getBaseContext());
        mRemoteContainer.addView(mRemoteView);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, 1, uid));
        // The uid tag lets the duplicate check and the offline check match this view later.
        mRemoteView.setTag(uid);
    }

    /**
     * Hook with an empty default, called on the UI thread when the shown remote user goes offline.
     */
    protected void onRemoteUserLeft(){

    }

    private void removeRemoteVideo() {
        if (mRemoteView != null) {
            mRemoteContainer.removeView(mRemoteView);
        }
        mRemoteView = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_chat_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Step 1, initialize the userSDK and configure it
        initUI();
        // initUI runs before engine setup because setupLocalVideo adds its view to
        // mLocalContainer.
        initRtcCmdCtrlPresenter();
        initEngineAndConfig();


        // request permissions
        if (!hasPermissions(getRequestedPermissions())) {
            // The engine was already created above; if permission arrives later,
            // onPermissionsGranted calls initEngineAndConfig again, which only does work while
            // mRtcEngine is still null.
            requestPermissions(getRequestedPermissions());
        }

        // Reset so that onDestroy does not leave a channel that was never joined.
        isJoinChannel=false;

        // Created last; onStart, doJoinChannel and leaveChannel use it when local video is sent.
        rtcCameraUtil =new RtcCameraUtil(this);

    }

    /**
     * Views come from the layout in getLayoutId; setupLocalVideo and setupRemoteVideo need both
     * containers to be non-null.
     */
    protected void  initUI(){
        mLocalContainer = findViewById(R.id.local_video_view_container);
        mRemoteContainer = findViewById(R.id.remote_video_view_container);
        mRemoteThumbView=findViewById(R.id.remote_thumb_view);
        mPreviewView=findViewById(R.id.camera_preview_view);
        mBtnIntercom=findViewById(R.id.btn_intercom);
        mBtnHangUp=findViewById(R.id.btn_hang_up);
        mBtnOpenLock=findViewById(R.id.btn_open_lock);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);

        // Checks the whole set again because the callback can report only part of the requested
        // permissions.
        if (hasPermissions(getRequestedPermissions())) {
            initEngineAndConfig();
        }
    }

    private void initEngineAndConfig(){
        if (mRtcEngine == null) {
            initializeEngine();
            setupVideoConfig();
            setupLocalVideo();
        }
    }

    protected void initializeEngine() {
        try {

            // Creates an RtcEngine instance
            mRtcEngine = RtcEngine.create(getBaseContext(), getRtcAppId(), mRtcEventHandler);

            mRtcEngine.setAudioProfile(1, 5);

            initRtcEncryptPassword();

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

            // Any creation failure is rethrown as a RuntimeException, so the activity never
            // continues with a half-initialized engine.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Hook with an empty default, called right after the engine is created and before the video
     * configuration.
     */
    protected void initRtcEncryptPassword(){

    }


    protected void setupVideoConfig() {
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                        VideoEncoderConfiguration.VD_840x480,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10,
                        0,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
                )
        );

        mRtcEngine.enableVideo();
        // Audio is captured but muted, and is sent only after an open* method unmutes it.
        mRtcEngine.muteLocalAudioStream(true);
        mRtcEngine.enableLocalAudio(true);

        // When local video is sent, capture is enabled but the stream stays muted; otherwise local
        // video is turned off entirely.
        if(isEnSendLocalVideo()) {
            mRtcEngine.enableLocalVideo(true);
            mRtcEngine.muteLocalVideoStream(true);
        }
        else{
            mRtcEngine.enableLocalVideo(false);
        }

    }

    protected void setupLocalVideo() {
        // Create a SurfaceView object for local camera preview
        mLocalView = RtcEngine.CreateRendererView(getBaseContext());
        // Places the small local view above the remote view.
        mLocalView.setZOrderMediaOverlay(true);
        mLocalContainer.addView(mLocalView);
        mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, 1, 0));
    }

    @Deprecated
    protected void doJoinChannel() {
        // An empty token, or one equal to that fixed text, is passed to the join as null.
        String accessToken = getString(R.string.agora_access_token);
        if (TextUtils.isEmpty(accessToken) || TextUtils.equals(accessToken, "#YOUR ACCESS TOKEN#")) {
            accessToken = null;
        }

        // Joins a fixed channel name with a fixed user account.
        doJoinChannel(accessToken,"demoChannel11AAAACCC","asda");

    }

    protected void doJoinChannel(String accessToken,String strRoomName,String strUId){
        // The camera source is attached and video muted again before joining, so nothing is sent
        // until an open* call.
        if(isEnSendLocalVideo()) {
            // enable preview
            rtcCameraUtil.initVideoSource(mRtcEngine);

            mRtcEngine.muteLocalVideoStream(true);
        }

        // Step 2, join a channel
        isJoinChannel=false;
        mRtcEngine.joinChannelWithUserAccount(accessToken,strRoomName,strUId);
    }

    /**
     * Sends both audio and, when enabled, video.
     */
    protected void openLocalVideoAndAudioStream(){
        if(isEnSendLocalVideo()) {
            // enable video capture
            mRtcEngine.muteLocalVideoStream(false);
        }

        mRtcEngine.muteLocalAudioStream(false);
    }

    /**
     * Sends audio only and keeps video muted.
     */
    protected void openLocalAudioStream(){
        if(isEnSendLocalVideo()) {
            // disable video capture to save bandwidth
            mRtcEngine.muteLocalVideoStream(true);
        }

        mRtcEngine.muteLocalAudioStream(false);
    }

    /**
     * Sends video only and mutes audio; without local video, this leaves both streams silent.
     */
    protected void openLocalVideoStream(){
        if(isEnSendLocalVideo()) {
            // enable video capture
            mRtcEngine.muteLocalVideoStream(false);
        }

        mRtcEngine.muteLocalAudioStream(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Camera preview follows the activity's start and stop.
        if(isEnSendLocalVideo()) {
            rtcCameraUtil.startPreview(this,mPreviewView);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(isEnSendLocalVideo()) {
            rtcCameraUtil.stopPreview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy rtc engine
        if(isJoinChannel){
            doLeaveChannel();
        }

        RtcEngine.destroy();
    }

    protected void removeLocalVideo() {
        if (mLocalView != null) {
            mLocalContainer.removeView(mLocalView);
        }
        mLocalView = null;
    }

    protected RtcEngine rtcEngine(){
        return mRtcEngine;
    }


    /**
     * A protected wrapper, so subclasses can add steps around the private leave logic.
     */
    protected void doLeaveChannel(){
        leaveChannel();
    }

    /**
     * 退出频道
     */
    private void leaveChannel(){
        if(isJoinChannel) {

            // The flag is cleared first, so a second call does nothing.
            isJoinChannel = false;
            mRtcEngine.leaveChannel();
            // With local video the preview is stopped; otherwise the calling thread blocks for 200
            // ms.
            if (isEnSendLocalVideo()) {
                rtcCameraUtil.stopPreview();
            } else{
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * rtc token过期
     */
    protected void onRtcTokenTimeout(){
        // The default only logs a warning; subclasses override it to react to an expired or
        // missing token.
        LogUtils.w("RtcToken 已过期----onRtcTokenTimeout----");
    }

    /**
     * Empty implementations of the camera LED callback, for subclasses to override.
     */
    @Override
    public void openCameraLED() {
    }

    @Override
    public void closeCameraLED() {
    }
}
