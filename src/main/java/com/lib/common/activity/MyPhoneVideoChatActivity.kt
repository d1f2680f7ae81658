/*
 * Shows an incoming video intercom call on top of PhoneVideoChatActivity: it binds this layout's
 * views to the inherited fields, fills in caller details and the face snapshot as the base class
 * delivers them, and turns command results and hang-up events into toasts, finishing the screen on
 * failure. Answering starts in onBtnIntercomClicked, passes through the READ_PHONE_STATE
 * permission aspect, and only then does intercom run the base answer handling, switch audio to
 * speakerphone and restyle the buttons. A countdown registered in onCreate lowers the shared time
 * field each tick; intercom resets it to 60, and onDestroy removes the countdown and restores
 * normal audio mode.
 */
package com.lib.common.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galvito.app_baselib.utils.StatusBarUtil
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.baselib.permission.annotation.PermissionDenied
import com.galvito.baselib.permission.aspcore.PermissionAspect
import com.galvito.rtcintercom.activity.PhoneVideoChatActivity
import com.galvito.rtcintercom.camera.AutoTexturePreviewView
import com.galvito.rtcintercom.entity.RtcCallEntity
import com.lib.common.R
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.utils.CountDownTimerUtils
import com.lib.common.utils.GlideUtil
import com.socks.library.KLog
import org.aspectj.lang.Aspects
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

/**
 * 通话界面
 */
class MyPhoneVideoChatActivity : PhoneVideoChatActivity() {

    companion object {
        /**
         * 跳转至视频通话界面
         */
        @JvmStatic
        fun launch(activity: Activity, cmdId: Int, data: String) {
            // Packs the command id and payload under the CMDID and DATA keys, tags the intent with
            // a fixed action string and starts the screen without waiting for a result.
            val mIntent = Intent(activity, MyPhoneVideoChatActivity::class.java)
            mIntent.putExtra(CMDID, cmdId)
            mIntent.putExtra(DATA, data)
            mIntent.action = "action_start_rtc_call_from_notity"
            activity.startActivity(mIntent)
        }

        /**
         * Extra keys written by launch; anything reading this intent must use the same strings.
         */
        const val CMDID = "cmdId"

        const val DATA = "data"

        /**
         * Static description of the permissionBegin execution, shared by every call.
         */
        private val ajc_jp_permissionBegin: JoinPoint.StaticPart = Factory("MyPhoneVideoChatActivity.kt", MyPhoneVideoChatActivity::class.java)
            .let { it.makeSJP("method-execution", it.makeMethodSig("1", "permissionBegin", "com.lib.common.activity.MyPhoneVideoChatActivity", "android.view.View", "view", "", "void"), 142) }

        private val permissionBeginAnnotation: PermissionBegin by lazy {
            MyPhoneVideoChatActivity::class.java.getDeclaredMethod("permissionBegin", View::class.java).getAnnotation(PermissionBegin::class.java)
        }

        /**
         * The permission-gated body of permissionBegin, reached only through
         * MyPhoneVideoChatActivityAjcClosure1.run.
         */
        @JvmStatic
        fun permissionBegin_aroundBody0(obj: MyPhoneVideoChatActivity, view: View, joinPoint: JoinPoint) {
            // The view is passed on to intercom; the join point is not used here.
            obj.intercom(view)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_video_chat_view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout draw under a translucent status bar and keeps the screen on for the
        // whole call.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Runs with -1 as the duration until onDestroy removes it; each tick lowers time by one and
        // shows it as 00:00:seconds, e.g. 59 shows 00:00:59. Below 10 there is no leading zero, and
        // nothing here stops it below zero.
        CountDownTimerUtils.getInstance().addCountDownProject(CountDownTimerUtils.CountDownTimerData("KEY_VIDEO_CHAT_DOWN_TIMER", -1L, object : CountDownTimerUtils.CountDownTimerListener {
            override fun onTick(key: String?) {
                // The decrement runs on the timer's callback, while the label is set on the UI
                // thread, which reads time again when the runnable runs.
                time--
                runOnUiThread {
                    // The view is looked up on every tick; if tv_count_down is missing,
                    // findViewById returns null and setting the text throws.
                    val tvCountDown = findViewById<TextView>(R.id.tv_count_down)
                    val timeStr = "00:00:$time"
                    tvCountDown.text = timeStr
                }
            }

            override fun onFinished(key: String?) {}
        }))
    }

    /**
     * Seconds shown in tv_count_down, lowered by each countdown tick and reset by intercom; for
     * example, the first tick after answering shows 00:00:59.
     */
    var time = 60

    override fun initUI() {
        // Each id must exist in activity_my_video_chat_view; a null result from findViewById makes
        // the cast throw.
        mLocalContainer = findViewById(R.id.local_video_view_container) as FrameLayout
        mRemoteContainer = findViewById(R.id.remote_video_view_container) as RelativeLayout
        mRemoteThumbView = findViewById(R.id.remote_thumb_view) as ImageView
        mPreviewView = findViewById(R.id.camera_preview_view) as AutoTexturePreviewView
        mBtnIntercom = findViewById(R.id.btn_intercom) as ImageView
        mBtnHangUp = findViewById(R.id.btn_hang_up) as ImageView
        mBtnOpenLock = findViewById(R.id.btn_open_lock) as ImageView
    }

    override fun onRevRtcCallPicUploadOk(picId: String?) {
        // Loads the picture id as a rounded image into the remote thumbnail before the base class
        // handles the same id.
        KLog.d("加载人脸图片：$picId")
        GlideUtil.ins().displayRoundPicture(this, picId, mRemoteThumbView)
        super.onRevRtcCallPicUploadOk(picId)
    }

    override fun onRevRtcCallPhoneId(entity: RtcCallEntity?) {
        super.onRevRtcCallPhoneId(entity)
        // Shows unit name and caller name on two lines, e.g. unitName "B2" and fromName "Gate"
        // give "B2\nGate"; a null entity leaves the label as it was, and a null name is appended
        // as the text "null".
        entity?.apply {
            val tvAddress = findViewById<TextView>(R.id.tv_address)
            val address = StringBuilder()
            address.append(entity.unitName)
            address.append("\n")
            address.append(entity.fromName)
            tvAddress.text = address.toString()
        }
    }

    override fun onRevRtcCallRoomId(entity: RtcCallEntity?) {
        super.onRevRtcCallPhoneId(entity)
        // Fills tv_address in the same way as onRevRtcCallPhoneId.
        entity?.apply {
            val tvAddress = findViewById<TextView>(R.id.tv_address)
            val address = StringBuilder()
            address.append(entity.unitName)
            address.append("\n")
            address.append(entity.fromName)
            tvAddress.text = address.toString()
        }
    }

    override fun doJoinChannel(token: String?, channelName: String?, userAccount: String?) {
        // Opens the local audio stream first, then hands the same token, channel and account to
        // the base join.
        openLocalAudioStream()
        super.doJoinChannel(token, channelName, userAccount)
    }

    override fun onBtnIntercomClicked(view: View) {
        // Taps on the answer button go through the permission-checked path; intercom calls the
        // base handler itself once permission is granted.
        permissionBegin(view)
    }

    /**
     * Request code 1001 and READ_PHONE_STATE reach the aspect through permissionBeginAnnotation;
     * this signature must keep matching the one described in the companion's static join point.
     */
    @PermissionBegin(value = [Manifest.permission.READ_PHONE_STATE], requestCode = 1001)
    fun permissionBegin(view: View) {
        // Woven by hand (the weaver leaves this class out): the aspect gets a closure holding this
        // activity, the view and the join point; the body runs in permissionBegin_aroundBody0
        // only if the aspect proceeds.
        val joinPoint = Factory.makeJP(ajc_jp_permissionBegin, this, this, view)
        // The order activity, view, join point must match the indices that
        // MyPhoneVideoChatActivityAjcClosure1.run casts back.
        val closure = MyPhoneVideoChatActivityAjcClosure1(arrayOf(this, view, joinPoint))
        // PermissionAspect receives the linked closure and the annotation; whether intercom runs
        // depends on how it handles the permission.
        Aspects.aspectOf(PermissionAspect::class.java).aroundsJosintPoint(closure.linkClosureAndJoinPoint(69648), permissionBeginAnnotation)
    }

    @PermissionDenied
    fun permissionDenied() {
        // Shows the shared permission-denied dialog; the call, and the answer button with it, stay
        // as they were.
        PermissionDialogUtil.permissionDenied(this)
    }

    private fun intercom(view: View) {
        // Base answer handling runs first; after it the answer button and its label are hidden,
        // the unlock and hang-up buttons get their second icons, and the labels turn white.
        super.onBtnIntercomClicked(view)
        openSpeaker()
        val mBtnIntercom = findViewById<ImageView>(R.id.btn_intercom)
        mBtnIntercom.visibility = View.INVISIBLE
        val mTvIntercom = findViewById<TextView>(R.id.tv_intercom)
        mTvIntercom.visibility = View.INVISIBLE
        val mBtnOpenLock = findViewById<ImageView>(R.id.btn_open_lock)
        mBtnOpenLock.setBackgroundResource(R.mipmap.icon_video_chat_open_door_2)
        val mBtnHangUp = findViewById<ImageView>(R.id.btn_hang_up)
        mBtnHangUp.setBackgroundResource(R.mipmap.icon_video_chat_hang_up_2)
        val mTVHangUp = findViewById<TextView>(R.id.tv_hang_up)
        mTVHangUp.setTextColor(resources.getColor(R.color.white))
        val mTvHangUp = findViewById<TextView>(R.id.tv_hang_up)
        mTvHangUp.text = getString(R.string.video_chat_hang_up)
        val mTvOpenLock = findViewById<TextView>(R.id.tv_open_lock)
        mTvOpenLock.setTextColor(ContextCompat.getColor(this, R.color.white))
        time = 60
    }

    private fun openSpeaker() {
        // Sets in-call mode and then turns on speakerphone; onDestroy puts the mode back to
        // MODE_NORMAL but does not change speakerphone.
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.mode = AudioManager.MODE_IN_CALL
        audioManager.isSpeakerphoneOn = true
    }

    override fun onRevResultCmd(cmdId: Int, code: Int, info: String?) {
        // Maps each command id to the action word used in toasts: 51002 answer (接听), 51003 hang up
        // (挂断), 51005 open door (开门); any other id is ignored.
        when (cmdId) {
            51002 -> {
                revResultHandle(code, "接听")
            }
            51003 -> {
                revResultHandle(code, "挂断")
            }
            51005 -> {
                revResultHandle(code, "开门")
            }
        }
    }

    private fun revResultHandle(code: Int, action: String) {
        // A 200 shows the action followed by 成功, e.g. 开门成功 for 51005, and keeps the screen; 404
        // (channel not found), 401 (channel closed) and 402 (call already handled) show a toast
        // and finish; any other code does nothing.
        when (code) {
            200 -> {
                showLongToast("${action}成功")
            }
            404 -> {
                showLongToast("找不到此频道信息")
                finish()
            }
            401 -> {
                showLongToast("此频道已关闭")
                finish()
            }
            402 -> {
                showLongToast("呼叫已被处理")
                finish()
            }
        }
    }

    override fun onRtcTimeoutHangUp() {
        // Shows the toast, then lets the base class leave the channel and finish with the same
        // message.
        showLongToast("通话结束")
        doLeaveChannelAndFinishActivity("通话结束")
    }

    override fun onRevRtcHangUp(hangUpType: Int, answerName: String?) {
        var hangUpStr: String
        // A non-empty answerName means someone else took the call, e.g. "Desk" gives "Desk
        // 已接听该通话，通话结束"; null or empty falls back to the message that the other side hung up.
        if (!TextUtils.isEmpty(answerName)) {
            hangUpStr = "$answerName 已接听该通话，通话结束"
        } else {
            hangUpStr = "对方已挂断，通话结束"
        }
        showLongToast(hangUpStr)
        doLeaveChannelAndFinishActivity(hangUpStr)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same key as onCreate, so ticks stop reaching this finished activity; the audio
        // mode set by openSpeaker is then reset.
        CountDownTimerUtils.getInstance().removeCountDownProject("KEY_VIDEO_CHAT_DOWN_TIMER")
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.mode = AudioManager.MODE_NORMAL
    }

}
