/*
 * Runs a house-binding form in which the user picks a city, community and room, then an identity,
 * may confirm the owner's phone tail, takes a face photo and submits an approval request through
 * RoomPresenter. Each picker result comes back through onActivityResult and builds up
 * mRoomAuthenticationRequst, and changing an earlier choice clears the later ones. Presenter
 * callbacks fill in the owner's phone and the identity list, and bt_next is enabled only while all
 * four selection labels hold text. The submit runs either straight away or after an ID-card step,
 * whose result arrives through onActivityResult or an EventBus RecognizeResultInfo event.
 */
package com.galvito.module.room.activity.room

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.entity.RecognizeResultInfo
import com.galvito.app_baselib.http.ResultBody
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.CheckPicUtil
import com.galvito.app_baselib.utils.ToastUtil
import com.galvito.app_baselib.utils.statusbarutils.StatusBarUtil
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.baselib.permission.annotation.PermissionDenied
import com.galvito.module.room.R
import com.galvito.module.room.entity.CityListByCommunityEntity
import com.galvito.module.room.entity.OwnerPhoneEntity
import com.galvito.module.room.entity.RelationShipEntity
import com.galvito.module.room.mvp.presenter.RoomPresenter
import com.galvito.module.user.activity.IDCardUploadActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lib.common.base.RBaseAdapter
import com.lib.common.base.RViewHolder
import com.lib.common.dialog.PermissionDialogUtil
import com.lib.common.entity.RoomAuthenticationRequst
import com.lib.common.utils.ToastHelper
import com.socks.library.KLog
import kotlinx.android.synthetic.main.act_bind_hous.*
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The activity is also a TextWatcher, so this one instance watches the four selection labels and
 * recomputes whether bt_next is enabled.
 */
class BindHousAct : BaseRoomActivity(), TextWatcher {
    private lateinit var roomPresenter: RoomPresenter
    /**
     * Filled from the room picker's "title" extra and used only inside the notification text built
     * in submitPhoneNum.
     */
    private var mSelectedTitle: String = "" // 选择房屋返回的标题

    /**
     * Set from the face-capture result. It stays empty until a photo is taken, which
     * checkFaceImageId rejects, and it is copied into RecognizeResultInfo before every submit.
     */
    private var faceImageId = ""
    /**
     * Holds the relationCode of the chosen identity, and verifyOwner treats "2" as the owner role.
     * Until an identity is picked it is "0", so the code follows the non-owner path.
     */
    private var appType = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when not already registered. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun createPresenter(): IBaseContract.IPresenter {
        // Keeps a typed reference because this screen calls RoomPresenter methods directly, not
        // through IBaseContract.IPresenter.
        roomPresenter = RoomPresenter(this, this)
        return roomPresenter
    }

    override fun getLayoutId(): Int {
        return R.layout.act_bind_hous
    }

    /**
     * Used only for the face preview: it caches on disk, skips the memory cache and shows the
     * camera placeholder if loading fails.
     */
    private val requestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)// 缓存策略,首次加载图片显示，第二次以后附带缓存效果
        .error(R.mipmap.id_card_camera_photograph)      // 加载错误的ImageView
        .skipMemoryCache(true)

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.d43426))

        mTitleBar.initTitleBar(this, "绑定房屋")

        // Digits typed here are mirrored into tv_fill_end by mTextChangedListener, and tv_fill_end
        // is what the phone checks read.
        et_fill.addTextChangedListener(mTextChangedListener)

        cl_city.setOnClickListener {
            // The city picker gets an empty list, and its result is handled under
            // REQUEST_CODE_SELECT_CITY.
            SelectCityAct.launch(this, ArrayList(), REQUEST_CODE_SELECT_CITY)
        }
        cl_community.setOnClickListener {
            // Passes the current mCityEntity, which stays null until a city has been returned.
            SelectCommunityActivity.launch(this, mCityEntity, REQUEST_CODE_SELECT_COMMUNITY)
        }
        cl_room.setOnClickListener {
            // Requires non-empty city and community labels. The building picker receives the
            // accumulated request and returns a replacement under REQUEST_CODE_SELECT_ROOM.
            if (!checkCity()) return@setOnClickListener
            if (!checkCommunity()) return@setOnClickListener
            SelectBuildingActivity.launch(
                this,
                mRoomAuthenticationRequst,
                mRoomAuthenticationRequst.communityName ?: "",
                REQUEST_CODE_SELECT_ROOM
            )
        }
        tv_phone.text = UserManage.getInstance().loginPhone
        cl_identity.setOnClickListener {
            if (!checkRoom()) return@setOnClickListener

            // The identity list is requested per house, so a missing houseCode stops here with a
            // hint.
            if (TextUtils.isEmpty(mRoomAuthenticationRequst.houseCode)) {
                showErrHint("缺少房间ID")
                return@setOnClickListener
            }
            // Reuses the cached list when it belongs to the same house and is non-empty. Otherwise
            // it records the house and asks the presenter, whose answer arrives in
            // onRelationShipListRequst.
            if (mRoomAuthenticationRequst.houseCode == mHouseCode && mRelationList != null && mRelationList!!.size != 0) {
                showPopup(mRelationList!!)
            } else {
                mHouseCode = mRoomAuthenticationRequst.houseCode!!
                roomPresenter.getRelationShipList(mRoomAuthenticationRequst.houseCode!!)
            }
        }
        iv_face.setOnClickListener {
            permissionPhotograph()
        }
        bt_next.setOnClickListener {
            checkNext()
        }
    }

    override fun initData() {
        // All four labels report to afterTextChanged on this activity, which keeps bt_next's
        // enabled state current.
        tv_city.addTextChangedListener(this)
        tv_community.addTextChangedListener(this)
        tv_room.addTextChangedListener(this)
        tv_identity.addTextChangedListener(this)
    }

    /**
     * Declares storage and camera permissions under request code 1001. The body opens the
     * face-capture screen, whose result is handled in the REQUEST_TACK_FACE branch.
     */
    @PermissionBegin(
        requestCode = 1001,
        value = [
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        ]
    )
    private fun permissionPhotograph() {
        KLog.i("------>>>>>permissionPhotograph")
        startActivityForResult(AuthOwnerPhotographActivity::class.java, REQUEST_TACK_FACE)
    }

    @PermissionDenied
    private fun PermissionDenied() {
        KLog.i("----permissionDenied>>>")
        PermissionDialogUtil.permissionDenied(this)
    }

    private var mCityEntity: CityListByCommunityEntity? = null
    /**
     * This object is replaced whenever a picker returns a different community or room, so fields
     * set on it earlier, such as the owner phone, must be set again after a room change.
     */
    private var mRoomAuthenticationRequst =
        RoomAuthenticationRequst()// 每次要传的实体类，主要内容为选择到的城市/小区/楼栋
    private var mRelationList: List<RelationShipEntity>? = null// 身份列表
    private var mHouseCode: String? = null// 已请求身份列表的房间ID
    /**
     * An empty list only shows a hint and is not cached. A non-empty list is cached together with
     * mHouseCode so the next tap on the same house skips the request.
     */
    override fun onRelationShipListRequst(entitys: List<RelationShipEntity>) {
        if (entitys.isEmpty()) {
            showErrHint(getString(R.string.not_data))
        } else {
            mRelationList = entitys
            showPopup(entitys)
        }
    }

    private var mRelationEntity: RelationShipEntity? = null// 选择的身份

    private var mRecognizeResultInfo: RecognizeResultInfo? = null

    /**
     * A row adapter that writes each entity's relationName into tv_content.
     */
    class PopupAdapter : RBaseAdapter<RelationShipEntity>() {
        override fun onCreateRViewHolder(parent: ViewGroup?, viewType: Int): RViewHolder {
            return RViewHolder(R.layout.popup_view_item, parent)
        }

        override fun onBindRViewHolder(holder: RViewHolder?, position: Int, viewType: Int) {
            holder?.setText(R.id.tv_content, mList[position].relationName)
        }
    }

    // 显示选择身份的PopupWindow
    private fun showPopup(entitys: List<RelationShipEntity>) {
        // A new popup and adapter are built on every call, so the list always matches the given
        // entities.
        val rootView = View.inflate(this, R.layout.popup_view, null)
        val popupWindow = PopupWindow(
            rootView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val il = rootView.findViewById<RecyclerView>(R.id.rv_content)
        il.layoutManager = LinearLayoutManager(this)
        val adapter = PopupAdapter()
        // The list is cleared first, so only the given entities are shown.
        adapter.getData().clear()
        adapter.getData().addAll(entitys)

        adapter.setOnItemClickListener(object : RBaseAdapter.OnItemClickListener {
            override fun onItemClick(
                parent: RecyclerView.Adapter<RViewHolder>, holder: RViewHolder, view: View,
                position: Int
            ) {
                // The popup closes even when checkIdentitySelect rejects the choice, and in that
                // case the previously chosen identity stays in place.
                val entity = adapter.data[position]
                checkIdentitySelect(entity)
                iv_identity.rotation = -90f
                popupWindow.dismiss()
            }
        })
        il.adapter = adapter
        //设置PopupWindow中监听事件
        popupWindow.isFocusable = true// 这个属性设置为true的时候，PopupWindow才能响应物理按键事件
        // The popup drops down below tv_identity. The arrow turns to 0 degrees while it is open
        // and back to -90 degrees when it is dismissed, either by a pick or by the listener.
        popupWindow.showAsDropDown(tv_identity)
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                iv_identity.rotation = -90f
            }

        })
        iv_identity.rotation = 0f
    }

    /**
     * Validates a tapped identity against the room's owner data. Only on success does it store the
     * choice in mRelationEntity, appType and the request, and set up the phone-confirmation row.
     */
    private fun checkIdentitySelect(entity: RelationShipEntity): Boolean {
        // relationCode is compared as the string "2". Any other identity requires the room to have
        // an ownerId and an ownerPhone, because the applicant must later confirm the owner's
        // number.
        if (entity.relationCode != 2.toString()) {
            // 房间是用户身份，房间是否存在业主
            if (TextUtils.isEmpty(mRoomAuthenticationRequst.ownerId)) {
                showErrHint("暂无业主数据，请重新选择")
                return false
            }
            if (TextUtils.isEmpty(mRoomAuthenticationRequst.ownerPhone)) {
                showErrHint("暂无业主数据，请重新选择")
                return false
            }
        } else {
            // 房间是业主身份
            if (thisRoomHasOwner()) {
                showErrHint("该房屋已有业主")
                return false
            }
        }
        mRelationEntity = entity
        appType = entity.relationCode
        mRoomAuthenticationRequst.relationCode = entity.relationCode
        mRoomAuthenticationRequst.relation_name =
            entity.relationName
        tv_identity.text = mRelationEntity?.relationName
        iv_identity.setColorFilter(Color.BLACK)
        // Non-owners see the owner's phone without its last four characters and must type the
        // rest. For example, a phone 12345678901 shows 1234567 and expects 8901 to be typed.
        if (!verifyOwner()) {
            v_fill_phone.visibility = View.VISIBLE
            tv_fill_start.text = mRoomAuthenticationRequst.ownerPhone?.let {
                it.substring(0, it.length - 4)
            }
            // Clearing both fields stops digits typed for an earlier identity or room from being
            // compared against the new owner phone.
            et_fill.setText("")
            tv_fill_end.text = ""
        } else {
            v_fill_phone.visibility = View.GONE
        }
        return true
    }

    /**
     * Case-sensitive comparison of the full ownerPhone with the shown prefix plus the typed tail,
     * for example 1234567 + 8901. The owner role always passes.
     */
    private fun checkFillPhone(): Boolean { // 判断房间业主是否填写正确
        if (!verifyOwner()) {
            if (!mRoomAuthenticationRequst.ownerPhone.equals(
                    tv_fill_start.text.toString() + tv_fill_end.text.toString(),
                    ignoreCase = false
                )
            ) {
                showErrHint("输入的业主手机号码错误")
                return false
            }
        }
        return true
    }

    private fun needVerify(): Boolean {
        // Only an exact "Y" counts, and a null isApprove yields false.
        return mRoomAuthenticationRequst.isApprove.equals("Y", ignoreCase = false)
    }

    private fun needOCR(): Boolean {
        val checkOCR: Int? = mRoomAuthenticationRequst.checkOCR
        // A null checkOCR yields false, and only the value 1 requires OCR.
        return (checkOCR == 1)
    }

    private fun thisRoomHasOwner(): Boolean { // 房间是否已有业主
        // Reads ownerId, not ownerPhone, so a room counts as owned only when ownerId is non-empty.
        return !TextUtils.isEmpty(mRoomAuthenticationRequst.ownerId)
    }

    private fun verifyOwner(): Boolean { // 选择要申请的角色为业主
        return appType == (2.toString())
    }

    /**
     * Receives ID-card results posted on EventBus and routes them the same way as the
     * REQUEST_TACK_ID_CARD branch. Any exception from the submit becomes a "re-upload" toast.
     */
    @Subscribe
    fun onEvent(recognizeResultInfo: RecognizeResultInfo) {
        mRecognizeResultInfo = recognizeResultInfo
        try {
            if (verifyOwner()) {
                submitOwnerApprovalInfo(recognizeResultInfo)
            } else {
                submitPhoneNum()
            }
        } catch (e: Exception) {
            ToastUtil.showLong("身份证信息读取失败，请重新上传")
            e.printStackTrace()
        }
    }

    /**
     * These codes tell the branches of onActivityResult apart, so each picker must use a different
     * one.
     */
    companion object {
        const val REQUEST_CODE_SELECT_CITY = 0 // 城市
        const val REQUEST_CODE_SELECT_COMMUNITY = 1 // 小区
        const val REQUEST_CODE_SELECT_ROOM = 2 // 楼栋
        const val REQUEST_TACK_FACE = 3 // 拍照
        const val REQUEST_TACK_ID_CARD = 4 // 拍身份证

        @JvmStatic
        fun launch(context: Context) {
            val mIntent = Intent(context, BindHousAct::class.java)
            context.startActivity(mIntent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or data-less results are ignored for every request code, and the form keeps
        // its current state.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_CODE_SELECT_CITY -> {
                // 选择城市返回
                val entity = data.getSerializableExtra("cityEntity")
                // A result is used only when the "cityEntity" extra really is a
                // CityListByCommunityEntity.
                if (entity != null && entity is CityListByCommunityEntity) {
                    // The downstream reset runs on the first pick, when mCityEntity is null, or
                    // when the city differs. Picking the same city again only refreshes the label.
                    // Clearing the labels also disables bt_next through afterTextChanged.
                    if (mCityEntity == null || !mCityEntity?.city.equals(
                            entity.city,
                            ignoreCase = false
                        )
                    ) {
                        tv_community.text = ""
                        iv_community.setColorFilter(resources.getColor(R.color.color_A8A8A8))
                        tv_room.text = ""
                        iv_room.setColorFilter(resources.getColor(R.color.color_A8A8A8))
                        tv_identity.text = ""
                        iv_identity.setColorFilter(
                            resources.getColor(
                                R.color.color_A8A8A8
                            )
                        )
                        v_fill_phone.visibility = View.GONE
                    }
                    mCityEntity = entity
                    tv_city.text = entity.cityName
                    iv_city.setColorFilter(Color.BLACK)
                }
            }
            REQUEST_CODE_SELECT_COMMUNITY -> {
                // 选择小区返回
                val entity = data.getSerializableExtra("cityEntity")
                if (entity != null && entity is CityListByCommunityEntity) {
                    mCityEntity = entity
                    tv_city.text = entity.cityName
                    iv_city.setColorFilter(Color.BLACK)
                }

                val entity1 = data.getSerializableExtra("dataResult")
                if (entity1 != null && entity1 is RoomAuthenticationRequst) {
                    // Only a different communityCode replaces the request and clears room and
                    // identity. Returning the same community keeps the existing request, and with
                    // it the chosen room.
                    if (!mRoomAuthenticationRequst.communityCode.equals(
                            entity1.communityCode,
                            ignoreCase = false
                        )
                    ) {
                        tv_room.text = ""
                        iv_room.setColorFilter(resources.getColor(R.color.color_A8A8A8))
                        tv_identity.text = ""
                        iv_identity.setColorFilter(
                            resources.getColor(
                                R.color.color_A8A8A8
                            )
                        )
                        v_fill_phone.visibility = View.GONE
                        mRoomAuthenticationRequst = entity1
                    }
                    tv_community.text = entity1.communityName
                    iv_community.setColorFilter(Color.BLACK)
                }
            }
            REQUEST_CODE_SELECT_ROOM -> {
                // 选择楼栋返回
                val entity = data.getSerializableExtra("dataResult")
                mSelectedTitle = data.getStringExtra("title")
                if (entity != null && entity is RoomAuthenticationRequst) {
                    // A new houseCode clears the identity. The request is always replaced by the
                    // returned one, whether or not the house changed.
                    if (!mRoomAuthenticationRequst.houseCode.equals(
                            entity.houseCode,
                            ignoreCase = false
                        )
                    ) {
                        // 新的房间
                        tv_identity.text = ""
                        iv_identity.setColorFilter(resources.getColor(R.color.color_A8A8A8))
                        v_fill_phone.visibility = View.GONE
                    }
                    mRoomAuthenticationRequst = entity
                    tv_room.text = entity.unitName + " " + entity.doorName
                    iv_room.setColorFilter(Color.BLACK)
                    // Starts the owner-phone lookup. onOwnerPhoneByHouseCodeRequst fills
                    // ownerPhone, which checkIdentitySelect and checkFillPhone rely on.
                    if (!TextUtils.isEmpty(mRoomAuthenticationRequst.houseCode)) {
                        roomPresenter.getOwnerPhoneByHouseCode(mRoomAuthenticationRequst.houseCode!!)
                    }
                }
            }
            REQUEST_TACK_FACE -> {
                // A missing face id becomes an empty string, which checkFaceImageId then rejects.
                // The stored bitmap path is decoded and shown through Glide, and cl_ceng is made
                // visible.
                faceImageId = data.getStringExtra("faceImageId") ?: ""
                faceBitmapPath = data.getStringExtra("faceBitmapPath")
                val bitmaps = BitmapFactory.decodeFile(faceBitmapPath)
                Glide.with(this)
                    .load(bitmaps)
                    .apply(requestOptions)
                    .into(iv_face)

                cl_ceng.visibility = View.VISIBLE
            }
            REQUEST_TACK_ID_CARD -> {
                // The parcelable "idcardinfo" carries the recognition result. Without it only a
                // toast appears, and with it the owner or non-owner submit runs.
                mRecognizeResultInfo = data.getParcelableExtra<RecognizeResultInfo>("idcardinfo")
                if (mRecognizeResultInfo != null) {
                    try {
                        if (verifyOwner()) {
                            submitOwnerApprovalInfo(mRecognizeResultInfo!!)
                        } else {
                            submitPhoneNum()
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

    /**
     * The checks run in order and stop at the first failure, each showing its own hint: room
     * (which also checks city and community), identity, typed length, phone match, then face.
     */
    private fun checkNext() {
        if (!checkRoom()) return
        if (!checkIdentity()) return
        if (!checkFillPhoneNotEmpty()) return
        if (!checkFillPhone()) return
        if (!checkFaceImageId()) return

        // The ID-card step is needed if any of OCR, the owner role or approval applies. For
        // example, a non-owner with checkOCR 0 and isApprove "N" submits at once.
        if (needOCR() || verifyOwner() || needVerify()) {
            IDCardUploadActivity.launchFromAuthOwner(this, REQUEST_TACK_ID_CARD)
        } else {
            submitPhoneNum()
        }
    }

    /**
     * Fills the notification fields: uuid becomes bindUuid or "", both type fields become "1", and
     * the content names the login phone, mSelectedTitle and the relation name.
     */
    private fun submitPhoneNum() {
        mRoomAuthenticationRequst.uuid =
            if (TextUtils.isEmpty(
                    UserManage.getInstance().accountTypeInfo?.bindUuid
                )
            ) "" else UserManage.getInstance().accountTypeInfo?.bindUuid
        mRoomAuthenticationRequst.informationType = "1"
        mRoomAuthenticationRequst.msgType = "1"
        mRoomAuthenticationRequst.title = "授权通知"
        mRoomAuthenticationRequst.informationContent =
            "用户${UserManage.getInstance().loginPhone}请求成为${mSelectedTitle}的${mRoomAuthenticationRequst.relation_name}"
        // Without both communityCode and houseCode nothing is sent and no hint is shown.
        if (mRoomAuthenticationRequst.communityCode != null && mRoomAuthenticationRequst.houseCode != null) {
            mRoomAuthenticationRequst.appType = appType// 申请的角色
            // If there was no ID-card step, an empty RecognizeResultInfo is created so that the
            // face id can still go along with the request.
            if (mRecognizeResultInfo == null) {
                mRecognizeResultInfo = RecognizeResultInfo()
            }
            mRecognizeResultInfo?.face_image_id = faceImageId
            mRoomAuthenticationRequst.phone = UserManage.getInstance().loginPhone
            // bt_next stops taking clicks while the request is pending. onSubmitOwnerApprovalInfo,
            // onHttpFailure and onHttpThrowable each turn it back on.
            bt_next.isClickable = false
            roomPresenter.submitApprovalInfo(mRecognizeResultInfo, mRoomAuthenticationRequst)
        }
    }

    /**
     * The owner path sends the recognition result it was given, with the face id, role and login
     * phone added.
     */
    private fun submitOwnerApprovalInfo(recognizeResultInfo: RecognizeResultInfo) {
        if (mRoomAuthenticationRequst.communityCode != null && mRoomAuthenticationRequst.houseCode != null) {
            recognizeResultInfo.face_image_id = faceImageId
            mRoomAuthenticationRequst.appType = appType
            mRoomAuthenticationRequst.phone = UserManage.getInstance().loginPhone
            bt_next.isClickable = false
            roomPresenter.submitApprovalInfo(recognizeResultInfo, mRoomAuthenticationRequst)
        }
    }

    /**
     * On success this opens SubmitAuthOwnerActivity with the real name, the approval flag and the
     * owner flag, then closes this screen.
     */
    override fun onSubmitOwnerApprovalInfo(name: String?) {
        bt_next.isClickable = true
        val intent = Intent(this, SubmitAuthOwnerActivity::class.java)
        intent.putExtra("real_name", name)
        intent.putExtra("isapprove", needVerify())
        intent.putExtra("is_applyowner", appType == 2.toString())
        intent.putExtra("frome_apply_type", true)
        startActivity(intent)
        finish()
    }

    override fun onHttpFailure(resultBody: ResultBody<*>?) {
        super.onHttpFailure(resultBody)
        bt_next.isClickable = true
    }

    override fun onHttpThrowable(err: Throwable?) {
        super.onHttpThrowable(err)
        bt_next.isClickable = true
    }

    /**
     * Only the first entry is used. An empty list clears ownerUuid and ownerPhone, so a previous
     * room's owner is not carried over.
     */
    override fun onOwnerPhoneByHouseCodeRequst(entitys: List<OwnerPhoneEntity>) {
        if (entitys.size > 0) {
            mRoomAuthenticationRequst.ownerUuid = entitys[0].ownerUuid
            mRoomAuthenticationRequst.ownerPhone = entitys[0].phone
        } else {
            mRoomAuthenticationRequst.ownerUuid = null
            mRoomAuthenticationRequst.ownerPhone = null
        }
    }

    /**
     * Mirrors et_fill into tv_fill_end. Once four or more characters are present it runs
     * checkFillPhone to show a mismatch hint early, and the result is ignored there.
     */
    private val mTextChangedListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(editable: Editable?) {
            tv_fill_end.text = editable.toString()
            if (tv_fill_end.text.length >= 4) {
                checkFillPhone()
            }
        }
    }

    override fun finish() {
        super.finish()
        // The watchers are detached after super.finish(), so later label changes no longer reach
        // the listeners.
        et_fill.removeTextChangedListener(mTextChangedListener)
        tv_city.removeTextChangedListener(this)
        tv_community.removeTextChangedListener(this)
        tv_room.removeTextChangedListener(this)
        tv_identity.removeTextChangedListener(this)
    }

    /**
     * Checks only that the four labels are non-empty. The phone tail and the face photo are
     * checked later, in checkNext.
     */
    override fun afterTextChanged(s: Editable?) {
        bt_next.isEnabled =
            !TextUtils.isEmpty(tv_city.text)
                    && !TextUtils.isEmpty(tv_community.text)
                    && !TextUtils.isEmpty(tv_room.text)
                    && !TextUtils.isEmpty(tv_identity.text)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}


    private fun checkCity(): Boolean {
        if (TextUtils.isEmpty(tv_city.text)) {
            showErrHint("请选择城市")
            return false
        }
        return true
    }

    private fun checkCommunity(): Boolean {
        if (TextUtils.isEmpty(tv_community.text)) {
            showErrHint("请选择小区")
            return false
        }
        return true
    }

    /**
     * Runs checkCity and checkCommunity first, so their hints take priority over the room hint.
     */
    private fun checkRoom(): Boolean {
        if (!checkCity()) return false
        if(!checkCommunity()) return false

        if (TextUtils.isEmpty(tv_room.text)) {
            showErrHint("请选择房号")
            return false
        }
        return true
    }

    private fun checkIdentity(): Boolean {
        if (TextUtils.isEmpty(tv_identity.text)) {
            showErrHint("请选择身份")
            return false
        }
        return true
    }

    private fun checkFillPhoneNotEmpty(): Boolean {
        // Applies only to non-owners, for whom fewer than four typed characters is rejected before
        // any comparison.
        if(!verifyOwner()) if (tv_fill_end.text.length < 4) {
            showErrHint("请补齐业主手机号码")
            return false
        }
        return true
    }
    /**
     * Set from the face-capture result and decoded only to show the preview.
     */
    private var faceBitmapPath = ""
    private fun checkFaceImageId(): Boolean {
        if(TextUtils.isEmpty(faceImageId)){
            showErrHint("请拍摄验证人脸")
            return false
        }
        return true
    }

    private val hintRunnable = Runnable {
        tv_hint.visibility = View.GONE
    }
    /**
     * While isSoftShowing() is true the message goes to ToastHelper. Otherwise tv_hint shows it
     * for 3000 ms, and any pending hide is removed first so each new message gets the full delay.
     */
    private fun showErrHint(msg: String) {
        if (isSoftShowing()) ToastHelper.show(msg, 1)
        else {
            tv_hint.removeCallbacks(hintRunnable)
            tv_hint.text = msg
            tv_hint.visibility = View.VISIBLE
            tv_hint.postDelayed(hintRunnable, 3000)
        }
    }
}
