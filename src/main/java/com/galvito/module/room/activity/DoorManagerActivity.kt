/*
 * Lists the doors passed in the intent and asks DoorManagerPresenter to open the tapped one, then
 * waits for the outcome as an EventBus message. A tap shows a spinner and sends the request. When
 * the presenter reports back through onOpenDoor, a five-second timeout starts. Either a tagged
 * message arrives, which cancels the timeout and shows success or the server's error, or the
 * timeout shows a failure. The timeout and openDoorTaskDone flags and the shared handler
 * coordinate these paths. resetView restores the screen 2.5 seconds after each outcome.
 */
package com.galvito.module.room.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.entity.DoorInfo
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.statusbarutils.StatusBarUtil
import com.galvito.baselib.util.GsonUtil
import com.galvito.module.room.R
import com.galvito.module.room.entity.OpenDoorEntity
import com.galvito.module.room.mvp.contract.IDoorManagerContract
import com.galvito.module.room.mvp.presenter.DoorManagerPresenter
import com.galvito.mqttlib.model.AlfMsgInfo
import com.lib.common.base.BaseHttpActivity
import com.lib.common.base.RBaseAdapter
import com.lib.common.base.RViewHolder
import com.lib.common.utils.DisplayUtils
import com.lib.common.widget.ComparisonCircleProgress

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Opened by route, and expects a "door_list" parcelable array of DoorInfo in its intent.
 */
@Route(path = "/room/DoorManagerActivity")
class DoorManagerActivity : BaseHttpActivity() ,IDoorManagerContract.IView{
    /**
     * Assigned in createPresenter; row clicks use it, so it must exist before the list is
     * tappable.
     */
    private lateinit var doorManagerPresenter: DoorManagerPresenter
    private lateinit var mAdapter: DoorListAdapter2

    /**
     * Time of the last accepted tap, compared against INTERVAL to drop rapid repeats.
     */
    private var mLastTime: Long =0
    /**
     * Set once a result message is handled, so the timeout runnable knows not to report failure.
     */
    var openDoorTaskDone = false
    /**
     * Once true, any later result message is ignored, even a success, until the next onOpenDoor
     * resets it.
     */
    var timeout = false
    /**
     * Resets both flags before arming a new timeout, so an earlier attempt's state cannot affect
     * this one.
     */
    override fun onOpenDoor(result: OpenDoorEntity?) {
        timeout = false
        openDoorTaskDone=false
        //5秒内未收到开锁结果则提示失败
        handler.postDelayed({
            timeout =true
            if(!openDoorTaskDone){
                showHintMsg("开锁失败，请稍后重试")
                resetView()
            }
        },5000)
    }

    /**
     * Unregisters before super, pairing with the registration in onCreate.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onRevOpenDoorMsg to receive messages tagged "tag_rtc_rev_ext_cmd".
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        // Clears the pending timeout on pause, so a screen paused mid-wait never shows the timeout
        // failure; resetView posts on its own Handler and is not cleared here.
        try {
            if(handler!=null){handler.removeCallbacksAndMessages(null)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        super.onPause()
    }

    /**
     * Holds only the timeout runnable, so clearing all its callbacks cancels exactly that timeout.
     */
    var handler :Handler = Handler()
    @Subscriber(tag = "tag_rtc_rev_ext_cmd")
    fun onRevOpenDoorMsg(event: AlfMsgInfo){
        try {
            if(timeout){
               return
            }
            // If parsing throws, the catch skips the cleanup below, and the timeout still fires
            // after five seconds.
            val doorOpenStatus = GsonUtil.GsonToBean(event.body, DoorOpenStatus::class.java)
            // Only the exact string "200" counts as success; any other code shows the message's
            // info text.
            if(doorOpenStatus.code.equals("200")){
                openDoorSuccess()
            }else{
                openDoorError(doorOpenStatus)
            }
            // Cancels the timeout before marking the task done, so no failure hint follows a
            // handled result.
            handler.removeCallbacksAndMessages(null)
            openDoorTaskDone=true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openDoorError(doorOpenStatus: DoorOpenStatus) {
        showHintMsg(doorOpenStatus.info)
        resetView()
    }

    private fun openDoorSuccess() {
        showSucceed()
        //播放开门显示动画
        startOpenDoorAnim()
        resetView()
    }
    /**
     * Waits 2500 ms so the success or error state stays visible, then sets the lock marker's
     * margin back to 10 dp, the animator's start value.
     */
    private fun resetView(){
        Handler().postDelayed({
            findViewById<View>(R.id.v_lock_location).apply {
                val params = this.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = DisplayUtils.dp2px(10f)
            }
            showHintMsg(resources.getString(R.string.pls_select_door))
            findViewById<ComparisonCircleProgress>(R.id.circle_progress).clearCircle()
        },2500)
    }

    /**
     * Shape of the JSON message body; code is compared as a string.
     */
    class DoorOpenStatus(
        var code: String,
        var doorId: String,
        var info: String
    )


    override fun createPresenter(): IBaseContract.IPresenter {
        doorManagerPresenter = DoorManagerPresenter(this, this)
        return doorManagerPresenter
    }
    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_door_mamager
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColorAndBarLightMode(this,resources.getColor(R.color.white),true)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        mAdapter = DoorListAdapter2()
        findViewById<RecyclerView>(R.id.rv_door_type).apply {
            layoutManager = LinearLayoutManager(this@DoorManagerActivity)
            adapter = mAdapter
        }
        // The extra may be missing; an empty or null list shows a contact-the-property hint and
        // hides the subtitle.
        val doors: ArrayList<DoorInfo>? = intent.getParcelableArrayListExtra("door_list")
        mAdapter.setData(doors)
        if(doors.isNullOrEmpty()){
            showHintMsg("没有可开启的门,请联系物业添加")
            findViewById<TextView>(R.id.tv_subtitle).visibility = View.GONE
        }
    }

    fun opening() {
        findViewById<ComparisonCircleProgress>(R.id.circle_progress).startComparisonCircle()
        showHintMsg("正在开门...")
    }

    /**
     * Door from the latest accepted tap; showSucceed records it as opened.
     */
    private var mCurrentDoorId = ""
    /**
     * Ids of doors opened successfully on this screen; their rows show a green lock.
     */
    private val mDoorIdOpens: ArrayList<String> = arrayListOf()
    /**
     * Inner, so rows can read the open list and call the presenter directly.
     */
    inner class DoorListAdapter2 : RBaseAdapter<DoorInfo>(){
        override fun onCreateRViewHolder(parent: ViewGroup?, viewType: Int): RViewHolder {
            return RViewHolder(R.layout.item_door2,parent)
        }

        override fun onBindRViewHolder(holder: RViewHolder?, position: Int, viewType: Int) {
            val item = mList[position]
            val iv_icon = holder!!.getView<ImageView>(R.id.iv_icon)
            val tv_text = holder!!.getView<TextView>(R.id.tv_text)
            val tv_status = holder!!.getView<TextView>(R.id.tv_status)
            val iv_lock = holder!!.getView<ImageView>(R.id.iv_lock)
            tv_text.text = "${item.communityName}${item.doorName}"
            // A status of 0 greys out the row; any other value is treated as online.
            if(item.onlineOfflineStatus==0){
                //设备不在线
                iv_icon.setColorFilter(resources.getColor(R.color.color_D1D1D1))
                tv_text.setTextColor(resources.getColor(R.color.color_929292))
                tv_status.visibility = View.VISIBLE
            }else{
                // Rows are recycled, so the grey filter must be cleared explicitly.
                iv_icon.colorFilter = null
                tv_text.setTextColor(resources.getColor(R.color.color_1A1A1A))
                tv_status.visibility = View.GONE
            }
            if(mDoorIdOpens.contains(item.doorId)){
                iv_lock.setImageResource(R.mipmap.ic_lock_green)
            }else{
                iv_lock.setImageResource(R.mipmap.ic_lock_gray)
            }

            holder!!.itemView.setOnClickListener {
                if(item.onlineOfflineStatus==0){
                    //设备不在线
                    return@setOnClickListener
                }
                val nowTime = System.currentTimeMillis()
                // With INTERVAL 1000, a tap at 5000 ms is accepted; a tap at 5800 is dropped and
                // does not move mLastTime, so a tap at 6000 passes.
                if(nowTime - mLastTime < INTERVAL){
                    return@setOnClickListener
                }
                mLastTime = nowTime
                // Throws if no room is stored; the catch-free listener would then crash.
                val roomId = UserManage.getInstance().roomInfo!!.room_id
                opening()
                doorManagerPresenter.openTheDoor(roomId,item.doorId)
                mCurrentDoorId = item.doorId
            }
        }
    }

    override fun onHttpFail(msg: String?) {
        showHintMsg(msg)
        resetView()
    }

    /**
     * Hides the success views first, so only one state shows at a time.
     */
    private fun showHintMsg(msg: String?) {
        findViewById<ImageView>(R.id.iv_door_open_gou).visibility = View.GONE
        findViewById<TextView>(R.id.tv_door_succeed).visibility = View.GONE
        findViewById<TextView>(R.id.tv_open_door_state).apply {
            visibility = View.VISIBLE
            text = msg
        }
    }
    private fun showSucceed() {
        findViewById<TextView>(R.id.tv_open_door_state).apply {
            visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_door_open_gou).apply {
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_door_succeed).apply {
            visibility = View.VISIBLE
        }
        // Empty means no tap preceded this result, so nothing is marked.
        if(!TextUtils.isEmpty(mCurrentDoorId)){
            mDoorIdOpens.add(mCurrentDoorId)
            mAdapter.notifyDataSetChanged()
        }
    }
    /**
     * Runs from 10 to 0, one animator reused across attempts.
     */
    val mAnimator = ValueAnimator.ofFloat(10f, 0f)
    /**
     * Cancels any started or running pass before restarting from 10.
     */
    private fun startOpenDoorAnim() {
        if(!mAnimator.isRunning){
            if(mAnimator.isStarted){
                mAnimator.cancel()
            }

        }else{
            mAnimator.cancel()
        }
        val view = findViewById<View>(R.id.v_lock_location)
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        mAnimator.duration = 1000
        mAnimator.addUpdateListener { animation ->
            //按动画值移动锁图标位置
            val value = animation.getAnimatedValue() as Float
            // Converts the animated dp value to pixels and reapplies the params each frame to move
            // the lock marker up.
            params.topMargin = DisplayUtils.dp2px(value)
            findViewById<View>(R.id.v_lock_location).setLayoutParams(params)
            println(">>>>>> value: $value")
        }
        mAnimator.start()
    }
    /**
     * Minimum gap in milliseconds between accepted taps.
     */
    private val INTERVAL: Long =1000
}
