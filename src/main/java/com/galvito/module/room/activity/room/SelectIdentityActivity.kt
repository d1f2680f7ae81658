/*
 * Shows the list of relationships a user can hold to a house and runs the verification flow for
 * the chosen one: a face photo, then an optional ID-card scan, then either an approval submission
 * or a hand-off to the phone-number screen. initView reads the request entity from the intent and
 * starts the list load, while initData, which reads that entity, fetches the owner's phone. The
 * tapped row's relationCode is stored in appType, and "2" selects the owner path throughout.
 * Results come back through onActivityResult, presenter callbacks and EventBus events, which share
 * roomAuthenticationRequst, appType, faceImageId and recognizeResultInfo.
 */
package com.galvito.module.room.activity.room

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.listener.OnChildItemClickListener
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.app_baselib.utils.ToastUtil
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.baselib.permission.annotation.PermissionDenied
import com.galvito.module.room.R
import com.galvito.module.room.adapter.RelationShipListAdapter
import com.galvito.module.room.entity.OwnerPhoneEntity
import com.galvito.module.room.entity.RelationShipEntity
import com.galvito.module.room.event.RoomAuthenticationRequstSuccessEvent
import com.galvito.module.room.mvp.presenter.RoomPresenter
import com.galvito.module.user.activity.IDCardUploadActivity
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.entity.RoomAuthenticationRequst
import com.socks.library.KLog

import kotlinx.android.synthetic.main.activity_select_building.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @desc: 选择身份
 */
@Deprecated("BindHousAct")
class SelectIdentityActivity : BaseRoomActivity() {
    lateinit var adapter: RelationShipListAdapter
    lateinit var roomPresenter: RoomPresenter
    val REQUEST_TACK_FACE = 1001
    val REQUEST_TACK_ID_CARD = 1002
    /**
     * Assigned in initView, so any earlier access throws because the property is lateinit.
     */
    lateinit var roomAuthenticationRequst: RoomAuthenticationRequst//请求参数实体、刷新列表参数、刷新参数实体
    /**
     * Filled from the face-photo result and stays empty until then.
     */
    var faceImageId: String = ""
    /**
     * Stays "0" until a row is tapped; "2" means applying as owner and anything else takes the
     * tenant path.
     */
    var appType: String = "0"

    override fun createPresenter(): IBaseContract.IPresenter {
        roomPresenter = RoomPresenter(this, this)
        return roomPresenter
    }

    override fun initData() {
        // With a null houseCode no owner phone is requested, so ownerPhone stays as received.
        roomAuthenticationRequst.houseCode?.let {
            roomPresenter.getOwnerPhoneByHouseCode(it)
        }
    }

    override fun onOwnerPhoneByHouseCodeRequst(entitys: List<OwnerPhoneEntity>) {
        // Only the first entry's phone is used; an empty list leaves ownerPhone unset, which later
        // blocks non-owner relation types in taskSubmitVerify.
        if (entitys.size > 0) {
            roomAuthenticationRequst.ownerPhone = entitys[0].phone
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_select_building

    override fun initView() {
        setStatusBarColorAndBarLightMode()

        tv_tielt.text = "选择身份"
        btn_back.setOnClickListener({
            finish()
        })

        val serializableExtra = intent.getSerializableExtra(AUTHENTICATION_REQUST)
        // A missing extra makes this cast throw, because the target type is non-null.
        roomAuthenticationRequst = serializableExtra as RoomAuthenticationRequst
        val title = intent.getStringExtra(TITLE)

        adapter = RelationShipListAdapter(this)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : OnChildItemClickListener {
            override fun onChildItemClick(childPosition: Int, view: View?) {
                appType = (adapter.items[childPosition] as RelationShipEntity).relationCode
                // An empty relationCode stops the flow here with a toast instead of continuing
                // with a blank type.
                if (!appType.isNullOrEmpty()){
                    roomAuthenticationRequst.relation_name = (adapter.items[childPosition] as RelationShipEntity).relationName
                    taskSubmitVerify(appType)
                }else{
                    ToastUtil.showLong("数据错误:relationCode 为空")
                }
            }
        })

        tv_community_name.text = if (!TextUtils.isEmpty(title)) title else ""
        // Posted to the view's message queue, so the spinner is shown and the first load starts
        // after the current setup finishes.
        swipe_refresh_layout.post {
            swipe_refresh_layout.isRefreshing = true
            getRelationShipList(roomAuthenticationRequst)
        }
        swipe_refresh_layout.setOnRefreshListener {
            getRelationShipList(roomAuthenticationRequst)
        }
    }

    /**
     * Any relation type other than "2" needs an existing owner, so it is rejected when ownerId is
     * null or empty or when ownerPhone is empty. Example: appType "1" with ownerPhone unset shows
     * the toast and returns. The approval and OCR flags then pick a branch, and every branch ends
     * in permissionPhotograph.
     */
    private fun taskSubmitVerify(appType: String) {

        if (appType != 2.toString()) {
            if (roomAuthenticationRequst.ownerId == null) {
                showToast("暂无业主数据，请重新选择")
                return
            }
            if (TextUtils.isEmpty(roomAuthenticationRequst.ownerId)) {
                showToast("暂无业主数据，请重新选择")
                return
            }
            if (TextUtils.isEmpty(roomAuthenticationRequst.ownerPhone)) {
                showToast("暂无业主数据，请重新选择")
                return
            }
        }

        if (needVerify()) {//需要业主审核
            taskNeedVerify()
        } else {//不需要业主审核
            if (needOCR()) {
                taskNoNeedVerifyNeedOCR()
            } else {
                taskNoNeedVerifyNoNeedOCR()
            }
        }
    }

    //需要业主审核
    private fun taskNeedVerify() {
        // An owner application is refused when the house already has a non-empty ownerId.
        if (appType == 2.toString() && thisRoomHasOwner()) {
            ToastUtil.showLong("该房屋已有业主")
            return
        }
        permissionPhotograph()
    }

    //不需要业主审核，不需要身份证识别
    private fun taskNoNeedVerifyNoNeedOCR() {
        if (appType == 2.toString() && thisRoomHasOwner()) {
            ToastUtil.showLong("该房屋已有业主")
            return
        }

        permissionPhotograph()
    }

    //不需要业主审核，走身份证识别流程
    private fun taskNoNeedVerifyNeedOCR() {
        if (appType == 2.toString() && thisRoomHasOwner()) {
            ToastUtil.showLong("该房屋已有业主")
            return
        }
        permissionPhotograph()// 拍照后 调用身份证识别
    }

    private fun thisRoomHasOwner() = !TextUtils.isEmpty(roomAuthenticationRequst.ownerId)

    private fun needOCR(): Boolean {
        // Only a value of exactly 1 enables ID-card recognition; null or any other number disables
        // it.
        return roomAuthenticationRequst.checkOCR != null && roomAuthenticationRequst.checkOCR == 1
    }

    /**
     * The comparison is case-sensitive, so "y" counts as not requiring approval.
     */
    private fun needVerify() = roomAuthenticationRequst.isApprove.equals("Y", false)

    @PermissionBegin(requestCode = 1001, value = [Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA])
    fun permissionPhotograph(){
        KLog.i("------>>>>>permissionPhotograph")
        // The photo screen's result arrives in onActivityResult under REQUEST_TACK_FACE.
        startActivityForResult(AuthOwnerPhotographActivity::class.java,REQUEST_TACK_FACE)
    }

    @PermissionDenied
    private fun PermissionDenied() {
        KLog.i("----permissionDenied>>>")
        PermissionDialogUtil.permissionDenied(this)
    }

    /**
     * 获取关系列表
     */
    private fun getRelationShipList(requst: RoomAuthenticationRequst) {
        // An empty or null houseCode ends the refresh right away and shows a toast instead of
        // calling the presenter.
        if (!TextUtils.isEmpty(requst.houseCode)) {
            roomPresenter.getRelationShipList(requst.houseCode!!)
        } else {
            swipe_refresh_layout.isRefreshing = false
            showToast("缺少房间ID")
        }
    }


    //获取关系列表成功
    override fun onRelationShipListRequst(entitys: List<RelationShipEntity>) {
        // Stops the spinner before the adapter data is replaced, and does so even for an empty
        // list.
        swipe_refresh_layout.isRefreshing = false
        adapter.setData(entitys)
        if (entitys.isEmpty()) {
            showToast(getString(R.string.not_data))
        }
    }

    override fun onHttpFail(msg: String?) {
        // Stops the spinner so a failed load does not leave it running.
        swipe_refresh_layout.isRefreshing = false
    }


    //---------------------------verify---------------------------

    var recognizeResultInfo: RecognizeResultInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe
    fun onEvent(event: RoomAuthenticationRequstSuccessEvent) {
        // Closes this screen once a successful authentication request is posted.
        finish()
    }

    /**
     * Receives recognition results posted on EventBus and routes them like the ID-card branch of
     * onActivityResult, with the same error toast.
     */
    @Subscribe
    fun onEvent(recognizeResultInfo: RecognizeResultInfo) {
        this.recognizeResultInfo = recognizeResultInfo
        try {
            if (verifyOwner()) {//业主
                submitOwnerApprovalInfo(recognizeResultInfo)
            } else {//租客
                toSubmitPhoneNum()
            }
        } catch (e: Exception) {
            ToastUtil.showLong("身份证信息读取失败，请重新上传")
            e.printStackTrace()
        }

    }

    @Subscribe
    fun onSubmitPhoneNum(roomAuthenticationRequst: RoomAuthenticationRequst) {
        // Without a community or house code the event is dropped with no message.
        if (roomAuthenticationRequst.communityCode == null || roomAuthenticationRequst.houseCode == null)
            return
        roomAuthenticationRequst.appType = appType
        // On the tenant path no ID card may have been scanned, so an empty info object is created
        // to carry only the face image id.
        if (recognizeResultInfo == null) recognizeResultInfo = RecognizeResultInfo()
        recognizeResultInfo?.setFace_image_id(faceImageId)

        //这里重置下手机号
        with(roomAuthenticationRequst) {
            // Overwrites the phone with the logged-in account's number before submitting.
            phone = UserManage.getInstance().getLoginPhone()
        }

        roomPresenter.submitApprovalInfo(recognizeResultInfo, roomAuthenticationRequst)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TACK_FACE) { // 拍脸部
                faceImageId = data?.getStringExtra("faceImageId") ?: ""
                // Example: with checkOCR 1 and appType "1", the ID-card screen opens first, and
                // after the scan the tenant branch goes on to the phone-number screen.
                if (needOCR()){
                    IDCardUploadActivity.launchFromAuthOwner(this@SelectIdentityActivity, REQUEST_TACK_ID_CARD)
                }else{
                    if (verifyOwner()) {//业主
                        IDCardUploadActivity.launchFromAuthOwner(this@SelectIdentityActivity, REQUEST_TACK_ID_CARD)
                    } else {//租客
                        SubmitOwnerPhoneNumActivity.launch(this,roomAuthenticationRequst,tv_community_name.text.toString())
                    }
                }
            } else if (requestCode == REQUEST_TACK_ID_CARD) {//读取身份证
                // A result without the "idcardinfo" extra leaves the field null and leads to the
                // failure toast below.
                recognizeResultInfo = data?.getParcelableExtra("idcardinfo")
                if (recognizeResultInfo != null) {
                    try {
                        val idCardResult: RecognizeResultInfo.IdCardResult = recognizeResultInfo!!.getIdCardResult()
                        val idCard: RecognizeResultInfo.IdCardBean = idCardResult.getIdCard()//ocr的值
                        // The birthday is parsed only as a check on the scan and the returned
                        // value is discarded; any exception thrown in this chain is caught below
                        // and shown as a read failure.
                        val mBirthday = idCard.getBirthday()
                        // 解析生日，校验身份证识别结果
                        DateUtils.stringToLong(mBirthday,
                            "yyyy年MM月dd日")

                        if (verifyOwner()) {//业主
                            submitOwnerApprovalInfo(recognizeResultInfo!!)
                        } else {//租客
                            toSubmitPhoneNum()
                        }
                    } catch (e: Exception) {
                        ToastUtil.showLong("身份证信息读取失败，请重新上传")
                        e.printStackTrace()
                    }
                } else {
                    ToastUtil.showLong("身份证信息读取失败，请重新上传")
                }
            }
        }
    }

    private fun toSubmitPhoneNum() {
        //跳转填写手机号界面
        SubmitOwnerPhoneNumActivity.launch(this,roomAuthenticationRequst,tv_community_name.text.toString())
    }

    /**
     * True only when the tapped relationCode was "2".
     */
    private fun verifyOwner() = appType == 2.toString()


    /**
     * 提交业主审核信息
     */
    private fun submitOwnerApprovalInfo(recognizeResultInfo: RecognizeResultInfo) {
        // Returns silently when either code is missing, so no submission and no message follow.
        if (roomAuthenticationRequst.communityCode == null) return
        if (roomAuthenticationRequst.houseCode == null) return
        recognizeResultInfo.setFace_image_id(faceImageId)
        // The login phone replaces any number from the request before submitting, matching the
        // owner path's comment.
        roomAuthenticationRequst.appType = appType
        // 手机号使用自身账户的，不使用身份证识别返回的
        with(roomAuthenticationRequst){
            phone = UserManage.getInstance().getLoginPhone()
        }
        roomPresenter.submitApprovalInfo(recognizeResultInfo, roomAuthenticationRequst)
    }

    override fun onSubmitOwnerApprovalInfo(name: String?) {
        // Runs after a successful submission and passes the returned name along with the approval
        // and owner flags to the result screen.
        var intent = Intent(this, SubmitAuthOwnerActivity::class.java)
        intent.putExtra("real_name", name)
        intent.putExtra("isapprove", needVerify())
        intent.putExtra("is_applyowner", appType == 2.toString())
        intent.putExtra("frome_apply_type", true)
        startActivity(intent)
    }

    companion object {
        val AUTHENTICATION_REQUST = "AUTHENTICATION_REQUST"
        val TITLE = "TITLE"

        @JvmStatic
        fun launch(
            context: Context,
            roomAuthenticationRequst: RoomAuthenticationRequst,
            title: String
        ) {
            // Packs the extras that initView reads back under the same keys.
            val mIntent = Intent(context, SelectIdentityActivity::class.java)
            mIntent.putExtra(AUTHENTICATION_REQUST, roomAuthenticationRequst)
            mIntent.putExtra(TITLE, title)
            context.startActivity(mIntent)
        }
    }
}
