/*
 * Runs the personal-centre tab: it fills the profile card, the visitor, family, tenant and agent
 * counters and a column of menu rows, and sends taps on to other screens through ARouter or
 * explicit intents once the UserHelper login and authentication checks pass. User data flows from
 * UserPresenter.getUserInfo into onUserInfoRequest, which caches the entity in UserManage, posts
 * it on EventBus and rebuilds row visibility from UserManage's account type and room info.
 * EventBus events for login state, identity switches and cached user info re-enter that path, so
 * the registration in initView and the removal in onDestroyView bracket every update. Avatar
 * changes go through the permission-annotated methods, onActivityResult and updateHeadImage, whose
 * callback posts a reload event.
 */
package com.galvito.module.user.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.CardView
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.entity.UserInfoEntity
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.CheckPicUtil
import com.galvito.app_baselib.utils.StatusBarUtil
import com.galvito.app_baselib.utils.ToastUtil
import com.galvito.app_baselib.utils.UrlPathUtil
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.module.user.R
import com.galvito.module.user.activity.HeadPicActivity
import com.galvito.module.user.activity.IDCardInfoActivity
import com.galvito.module.user.activity.SettingActivity
import com.galvito.module.user.activity.UserInfoActivity
import com.galvito.module.user.mvp.contract.IUserContract
import com.galvito.module.user.mvp.presenter.UserPresenter
import com.alibaba.android.arouter.launcher.ARouter
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.lib.common.activity.UserPhotographActivity
import com.lib.common.base.BaseHomeTabFragment
import com.lib.common.dialog.BottomOptionDialog
import com.lib.common.event.NewbieGuideEvent
import com.lib.common.event.ReloadOrUpdataUserInfoEvent
import com.lib.common.event.UpdataLoginStateEvent
import com.lib.common.event.UpdataUserIdentityEvent
import com.lib.common.event.UserInfoEvent
import com.lib.common.utils.GlideUtil
import com.lib.common.utils.NewbieGuideUtil
import com.lib.common.utils.PhotographUtil
import com.lib.common.utils.ToastHelper
import com.lib.common.utils.UserHelper
import com.socks.library.KLog
import com.tencent.android.tpush.XGPushManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MeFragment : BaseHomeTabFragment(), IUserContract.IView {


    /**
     * Assigned only at the end of initView; openAlbum dereferences it, so the album cannot open
     * before initView has run.
     */
    lateinit var photographUtil: PhotographUtil
    private var selectImageSource = false
    private var cameraPhotograph = false
    private lateinit var userPresenter: UserPresenter

    /**
     * Passed to UserHelper.isOcrAuth by the family and tenant entries; when that check calls
     * onError, the fragment opens the face photo screen through permissionPhotograph(1).
     */
    var checkFaceCallback: UserHelper.Companion.CheckFaceCallback = object : UserHelper.Companion.CheckFaceCallback {
        override fun onError() {
            permissionPhotograph(1)
        }
    }
    private var faceBitmapPath = ""
    private var idCardBitmapPath = ""
    /**
     * Bound to the main looper so the delayed guide runs on the UI thread; onDestroyView clears it
     * so a pending guide never touches a destroyed view.
     */
    private val guideHandler = Handler(Looper.getMainLooper())

    // 在根布局中查找控件
    private fun <T : View> findViewById(id: Int): T = view!!.findViewById(id)

    override fun initView(view: View?) {
        // EventBus throws if the same subscriber registers twice, so the guard keeps a repeated
        // initView harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initStatusBarView()
        setViewValue()
        findViewById<LinearLayout>(R.id.ll_edit).setOnClickListener {
            // Every gated handler checks login first and then the account-type or OCR check, and
            // navigates only when both return true; a false result ends the tap with nothing more
            // done here.
            if (UserHelper.isLogin(requireActivity())) {
                if (UserHelper.isHasAccountTypeAuth(requireActivity())) {
                    startActivity(UserInfoActivity::class.java)
                }
            }
        }
        findViewById<LinearLayout>(R.id.ly_visitor).setOnClickListener {
            if (UserHelper.isLogin(requireActivity())) {
                if (UserHelper.isHasAccountTypeAuth(requireActivity())) {
                    ARouter.getInstance().build("/room/VisitorManageActivity").navigation(activity)
                }
            }
        }
        findViewById<LinearLayout>(R.id.ly_family).setOnClickListener {
            if (UserHelper.isLogin(requireActivity())) {
                if (UserHelper.isOcrAuth(requireActivity(), checkFaceCallback)) {
                    // The family and tenant entries open the same member screen and differ only in
                    // view_account_type, 1 for family and 2 for tenants.
                    ARouter.getInstance().build("/room/MemberManageActivity").withInt("view_account_type", 1).navigation(
                        activity
                    )
                }
            }
        }
        findViewById<LinearLayout>(R.id.ly_tenant).setOnClickListener {
            if (UserHelper.isLogin(requireActivity())) {
                if (UserHelper.isOcrAuth(requireActivity(), checkFaceCallback)) {
                    ARouter.getInstance().build("/room/MemberManageActivity").withInt("view_account_type", 2).navigation(
                        activity
                    )
                }
            }
        }
        findViewById<LinearLayout>(R.id.ly_agent).setOnClickListener {
            if (UserHelper.isLogin(requireActivity())) {
                if (UserHelper.isHasAccountTypeAuth(requireActivity())) {
                    // The agent counter reuses the authorization row's branch by passing that
                    // row's view, so both entries share the owner-only rule in onClickListener.
                    onClickListener(findViewById<View>(R.id.item_my_authorization))
                }
            }
        }
        findViewById<View>(R.id.item_contact).setOnClickListener {
            showContactDialog(requireActivity())
        }
        findViewById<View>(R.id.item_my_authorization).setOnClickListener {
            if (UserHelper.isLogin(requireActivity())) {
                if (UserHelper.isHasAccountTypeAuth(requireActivity())) {
                    onClickListener(findViewById<View>(R.id.item_my_authorization))
                }
            }
        }
        findViewById<View>(R.id.item_id_card).setOnClickListener {
            if (UserHelper.isLogin(requireActivity())) {
                onClickListener(findViewById<View>(R.id.item_id_card))
            }
        }
        findViewById<View>(R.id.item_photo).setOnClickListener {
            if (UserHelper.isLogin(requireActivity())) {
                if (UserHelper.isHasAccountTypeAuth(requireActivity())) {
                    onClickListener(findViewById<View>(R.id.item_photo))
                }
            }
        }
        // Goes straight to launchActivity rather than through onClickListener, reaching the same
        // route as that method's item_my_room branch.
        findViewById<View>(R.id.item_my_room).setOnClickListener {
            if (UserHelper.isLogin(requireActivity())) {
                launchActivity("/room/RoomManageActivity")
            }
        }
        findViewById<View>(R.id.item_my_health_code).setOnClickListener {
            if (UserHelper.isLogin(requireActivity())) {
                // The health code entry uses isOcrAuthWithoutFace, so unlike the family and tenant
                // entries it passes no face callback.
                if (UserHelper.isOcrAuthWithoutFace(requireActivity())) {
                    ARouter.getInstance().build("/room/MyHealthCodeActivity").navigation(
                        activity
                    )
                }
            }
        }
        findViewById<View>(R.id.item_pass_record).setOnClickListener {
            if (UserHelper.isLogin(requireActivity())) {
                onClickListener(findViewById<View>(R.id.item_pass_record))
            }
        }
        findViewById<View>(R.id.item_select_identity).setOnClickListener {
            if (UserHelper.isLogin(requireActivity())) {
                onClickListener(findViewById<View>(R.id.item_select_identity))
            }
        }
        findViewById<ImageView>(R.id.iv_user_avatar).setOnClickListener {
            if (UserHelper.isLogin(requireActivity())) {
                // With no head image stored, the tap offers the photo source dialog (picType 0);
                // otherwise it opens the head picture preview in mode 0.
                if (UserManage.getInstance().isHeadImgEmpty) {
                    selectBitmap(0)
                } else {
                    HeadPicActivity.launch(requireActivity(), 0)
                }
            }
        }
        findViewById<View>(R.id.item_seting).setOnClickListener {
            onClickListener(findViewById<View>(R.id.item_seting))
        }
        findViewById<TextView>(R.id.tv_user_name).setOnClickListener {
            // The boolean result is discarded; the tap does nothing more than call the login
            // check.
            UserHelper.isLogin(requireActivity())
        }
        // Placeholder text until data arrives: with no login uuid the login/register label shows,
        // otherwise a loading label that onUserInfoRequest later replaces.
        if (TextUtils.isEmpty(UserManage.getInstance().loginUuid)) {
            findViewById<TextView>(R.id.tv_user_name).text = "登录/注册"
        } else {
            findViewById<TextView>(R.id.tv_user_name).text = "获取中"
        }
        photographUtil = PhotographUtil(null, requireActivity(), 0)

    }

    override fun onUpdateFaceImage() {
        // A finished face upload reloads user data so the face photo row's status text reflects
        // the new image.
        closeLoadDialog()
        getUserInfo()
    }

    override fun onHttpFail(msg: String?) {
        showToast(msg)
        closeLoadDialog()
    }

    override fun createPresenter(): IBaseContract.IPresenter {
        // Also keeps the presenter in userPresenter, which getUserInfo and onActivityResult
        // dereference, so they rely on createPresenter having run before initData.
        userPresenter = UserPresenter(context, this)
        return userPresenter
    }


    override fun getContentViewResId(): Int {
        return R.layout.fragment_me
    }

    /**
     * 初始化沉浸式
     */
    private fun initStatusBarView() {
        if (activity != null) {
            val height = StatusBarUtil.getStatusBarHeight(requireActivity()) // 获取状态栏高度
            //view_status_bar是一个和状态栏一样高度的空view
            val layoutParam = ConstraintLayout.LayoutParams(-1, height) // -1 表示 match_parent
            val view = findViewById<View>(R.id.view_status_bar)
            view.layoutParams = layoutParam
            val rl_title_card = findViewById<CardView>(R.id.cv)
            // The card's top margin is raised by the status bar height on top of its current
            // value, e.g. a 12 px margin and a 24 px bar give 36 px; because it adds to the
            // existing margin, running it again would add the height again.
            val parentParam = rl_title_card.layoutParams as ConstraintLayout.LayoutParams
            //    topMargin表示原Margin_top + 状态栏高度
            parentParam.setMargins(
                parentParam.leftMargin,
                parentParam.topMargin + height,
                parentParam.rightMargin,
                parentParam.bottomMargin
            )
        }
    }

    fun showNewbieGuide() {
        // Captured by the listener below, so the flag belongs to this single guide display; each
        // call of showNewbieGuide starts over with false.
        var isOnRemoved = false
        // The 1000 ms post goes through guideHandler, so onDestroyView can cancel it before it
        // fires.
        guideHandler.postDelayed({
            // Scrolls to the top first so the face photo row being highlighted is on screen when
            // the guide, keyed "me", is drawn.
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
            NewbieGuideUtil().showSingleGuide(
                this,
                findViewById<View>(R.id.item_photo),
                R.layout.guide_4,
                "me",
                object : OnGuideChangedListener {
                    override fun onShowed(controller: Controller?) {}

                    override fun onRemoved(controller: Controller?) {
                        // 引导移除只通知一次
                        if (!isOnRemoved) {
                            isOnRemoved = true
                            EventBus.getDefault().post(NewbieGuideEvent(2))
                        }
                    }
                })
        }, 1000)
    }

    override fun onUserInfoRequest(data: UserInfoEntity?) {
        if (data != null) {
            // The entity is posted on EventBus and stored in UserManage before any view is
            // touched, so other subscribers and later reads of UserManage see the fresh data.
            EventBus.getDefault().post(data)
            UserManage.getInstance().userInfo = data
            KLog.i("-----onUserInfoRequest>>>>" + data.toString())
            GlideUtil.ins().displayRoundPicture(
                context,
                data.head_pic,
                findViewById<ImageView>(R.id.iv_user_avatar)
            )
            // An empty nickname falls back to the phone number.
            if (!TextUtils.isEmpty(data.nickname)) {
                findViewById<TextView>(R.id.tv_user_name).setText(data.nickname)
            } else {
                //空时显示手机号
                findViewById<TextView>(R.id.tv_user_name).setText(data.phone)
            }
            // The status texts depend only on whether the face image id and the ID card front
            // image id are non-empty.
            if (!TextUtils.isEmpty(data.face_image_id)) {
                findViewById<View>(R.id.item_photo).findViewById<TextView>(R.id.tv_item_status)
                    .setText("已上传")
            } else {
                findViewById<View>(R.id.item_photo).findViewById<TextView>(R.id.tv_item_status)
                    .setText("未上传")
            }
            if (!TextUtils.isEmpty(data.identity_front_image_id)) {
                findViewById<View>(R.id.item_id_card).findViewById<TextView>(R.id.tv_item_status)
                    .setText("已上传")
            } else {
                findViewById<View>(R.id.item_id_card).findViewById<TextView>(R.id.tv_item_status)
                    .setText("未上传")
            }
            // The authorization row shows only when the account type name equals the owner label;
            // a missing accountTypeInfo hides it.
            if (UserManage.getInstance().accountTypeInfo != null) {
                // 只有业主才显示我的授权
                when (UserManage.getInstance().accountTypeInfo?.accountTypeName!!) {
                    "业主" -> {
                        findViewById<View>(R.id.item_my_authorization).visibility = View.VISIBLE
                    }
                    else -> {
                        findViewById<View>(R.id.item_my_authorization).visibility = View.GONE
                    }
                }
            } else {
                findViewById<View>(R.id.item_my_authorization).visibility = View.GONE
            }
            freshHealthCodeView()

            // An empty or null count leaves the label's earlier text in place; only the null-data
            // branch below resets the counters to "0".
            if (!TextUtils.isEmpty(data.visit_record_count)) {
                findViewById<TextView>(R.id.tv_VisitorNumber).text =
                    data.visit_record_count ?: "0"
            }
            if (!TextUtils.isEmpty(data.family_members_number)) {
                findViewById<TextView>(R.id.tv_family).text =
                    data.family_members_number ?: "0"
            }
            if (!TextUtils.isEmpty(data.tenant_menbers_number)) {
                findViewById<TextView>(R.id.tv_tenant).text =
                    data.tenant_menbers_number ?: "0"
            }
            if (!TextUtils.isEmpty(data.owner_auth_menbers_number)) {
                findViewById<TextView>(R.id.tv_agent).text =
                    data.owner_auth_menbers_number ?: "0"
            }

            if (!TextUtils.isEmpty(data.msg_count)) {
            }

            // Maps accountType to the visible counters and their dividers: 2 shows all four; 3, 5
            // and 6 show visitor and family with divider v_1; 4 shows visitor and tenant with
            // divider v_2. Any other value, or a null accountTypeInfo, leaves visibility as it
            // was, e.g. after a switch from 2 to 7 all four counters stay visible.
            when (UserManage.getInstance().accountTypeInfo?.accountType) {
                2 -> {     // 看全部
                    findViewById<LinearLayout>(R.id.ly_visitor).visibility = View.VISIBLE
                    findViewById<View>(R.id.v_1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ly_family).visibility = View.VISIBLE
                    findViewById<View>(R.id.v_2).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ly_tenant).visibility = View.VISIBLE
                    findViewById<View>(R.id.v_3).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ly_agent).visibility = View.VISIBLE

                }
                6 -> { // 看访客和家属
                    findViewById<LinearLayout>(R.id.ly_visitor).visibility = View.VISIBLE
                    findViewById<View>(R.id.v_1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ly_family).visibility = View.VISIBLE
                    findViewById<View>(R.id.v_2).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_tenant).visibility = View.GONE
                    findViewById<View>(R.id.v_3).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_agent).visibility = View.GONE
                }
                5 -> { // 看访客和家属
                    findViewById<LinearLayout>(R.id.ly_visitor).visibility = View.VISIBLE
                    findViewById<View>(R.id.v_1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ly_family).visibility = View.VISIBLE
                    findViewById<View>(R.id.v_2).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_tenant).visibility = View.GONE
                    findViewById<View>(R.id.v_3).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_agent).visibility = View.GONE
                }
                4 -> { // 看访客和租客
                    findViewById<LinearLayout>(R.id.ly_visitor).visibility = View.VISIBLE
                    findViewById<View>(R.id.v_1).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_family).visibility = View.GONE
                    findViewById<View>(R.id.v_2).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ly_tenant).visibility = View.VISIBLE
                    findViewById<View>(R.id.v_3).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_agent).visibility = View.GONE
                }

                3 -> { // 看访客和家属
                    findViewById<LinearLayout>(R.id.ly_visitor).visibility = View.VISIBLE
                    findViewById<View>(R.id.v_1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ly_family).visibility = View.VISIBLE
                    findViewById<View>(R.id.v_2).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_tenant).visibility = View.GONE
                    findViewById<View>(R.id.v_3).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ly_agent).visibility = View.GONE
                }
            }
        } else {
            // With no data the avatar loads an empty path, both upload statuses reset, the role
            // label hides and all counters read "0"; the name label again depends on whether a
            // login uuid exists.
            GlideUtil.ins().displayRoundPicture(
                context,
                "",
                findViewById<ImageView>(R.id.iv_user_avatar)
            )
            findViewById<View>(R.id.item_photo).findViewById<TextView>(R.id.tv_item_status)
                .setText("未上传")
            findViewById<View>(R.id.item_id_card).findViewById<TextView>(R.id.tv_item_status)
                .setText("未上传")
            findViewById<TextView>(R.id.tv_user_character).visibility = View.GONE
            if (TextUtils.isEmpty(UserManage.getInstance().loginUuid)) {
                findViewById<TextView>(R.id.tv_user_name).text = "登录/注册"
            } else {
                findViewById<TextView>(R.id.tv_user_name).text = "获取中"
            }
            findViewById<TextView>(R.id.tv_VisitorNumber).text = "0"
            findViewById<TextView>(R.id.tv_family).text = "0"
            findViewById<TextView>(R.id.tv_tenant).text = "0"
            findViewById<TextView>(R.id.tv_agent).text = "0"
        }
    }

    /**
     * Does nothing when accountTypeInfo is null, leaving the health code row as it was. Otherwise
     * it shows the role name and, for any type but 4, shows the health code row when the room's
     * checkOCR is 1 or isApprove is "Y"; the early returns skip the final GONE. Example: type 3
     * with checkOCR 0 and isApprove "Y" shows the row, while type 4 always hides it.
     */
    private fun freshHealthCodeView() {
        UserManage.getInstance().accountTypeInfo?.let {
            findViewById<TextView>(R.id.tv_user_character).text = it.accountTypeName
            findViewById<TextView>(R.id.tv_user_character).visibility = View.VISIBLE
            if (UserManage.getInstance().accountTypeInfo?.accountType != 4)
            {
                if (UserManage.getInstance().roomInfo?.checkOCR == 1) {
                    findViewById<View>(R.id.item_my_health_code).visibility = View.VISIBLE
                    return
                } else {
                    if ("Y" == UserManage.getInstance().roomInfo?.isApprove) {
                        findViewById<View>(R.id.item_my_health_code).visibility = View.VISIBLE
                        return
                    }
                }
            }
            findViewById<View>(R.id.item_my_health_code).visibility = View.GONE
        }
    }

    override fun onUpdateHeadImage() {//更新头像接口返回后，更新用户信息
        // The reload is not started here; it posts ReloadOrUpdataUserInfoEvent for whichever
        // subscriber handles reloads, then closes the loading dialog.
        EventBus.getDefault().post(ReloadOrUpdataUserInfoEvent())
        closeLoadDialog()
    }

    override fun initData() {
        getUserInfo()
    }

    /**
     * With a login uuid the presenter fetches user info, and its result returns through
     * onUserInfoRequest. Without one the session is torn down: a relogin toast, push
     * unregistration, a UpdataLoginStateEvent(1) post and UserManage.outLogin, with any exception
     * in these steps only printed.
     */
    private fun getUserInfo() {
        if (!TextUtils.isEmpty(UserManage.getInstance().loginUuid)) {
            userPresenter.getUserInfo()
        } else {
            try {
                ToastUtil.showLong(R.string.pls_relogin)
                XGPushManager.unregisterPush(activity)
                closeLoadDialog()
                // With EventBus's default posting mode this reaches this fragment's own handler at
                // once while it is registered, resetting the view before outLogin runs.
                EventBus.getDefault().post(UpdataLoginStateEvent(1))
                UserManage.getInstance().outLogin()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Dispatches by the id of the view passed in, not the view actually tapped, which is how the
     * agent counter borrows the authorization branch; ids with no branch do nothing.
     */
    private fun onClickListener(view: View) {
        when (view.id) {
            R.id.item_my_authorization -> {
                // Owner-only: an owner with a room goes to the authorization list, an owner
                // without one goes to the room authorize screen, and every other account gets a
                // toast.
                if (UserManage.getInstance().isAccountTypeNotEmpty() && UserManage.getInstance().accountTypeInfo?.accountTypeName == "业主") {
                    if (UserManage.getInstance().isRoomNotEmpty()) {
                        launchActivity("/authorization/MyAuthorizationActivity")
                    } else {
                        ARouter.getInstance().build("/room/AuthorizeActivity").navigation()
                    }
                } else {
                    showToast("该功能只针对业主开发")
                }
            }
            R.id.item_id_card -> {
                // Without an account type the ID card row sends the user to the room authorize
                // screen instead of the ID card details.
                if (UserManage.getInstance().isAccountTypeNotEmpty()) {
                    val intents = Intent(activity, IDCardInfoActivity::class.java)
                    startActivity(intents)
                } else {
                    ARouter.getInstance().build("/room/AuthorizeActivity")
                        .navigation()
                }
            }
            R.id.item_my_room -> {
                launchActivity("/room/RoomManageActivity")
            }
            R.id.item_pass_record -> {
                launchActivity("/room/PassRecordActivity")
            }
            R.id.item_seting -> {
                startActivity(SettingActivity::class.java)
            }
            R.id.item_select_identity -> {
                launchActivity("/login/SelectAccountTypeActivity")
            }
            R.id.item_photo -> {
                // Needs a room and cached userInfo; with a room but null userInfo the tap does
                // nothing, and without a room a toast asks the user to choose a house.
                if (UserManage.getInstance().isRoomNotEmpty()) {
                    if (UserManage.getInstance().userInfo != null) {
                        HeadPicActivity.launch(requireActivity(), 1)
                    }
                } else {
                    showToast(getString(R.string.please_choose_your_house))
                }
            }
            else -> {
            }
        }

    }

    /**
     * Passes the host activity as the navigation context, unlike the context-free navigation()
     * calls elsewhere in this class.
     */
    private fun launchActivity(activityPath: String) {
        ARouter.getInstance().build(activityPath).navigation(activity)
    }

    //上传头像方式选择
    private fun selectBitmap(picType: Int) {
        // picType 0 (the avatar path) reads id_card_list_2, any other value reads id_card_list.
        // Options are matched by the text at the clicked position, so the array resources must
        // hold the exact camera and album labels tested below; any other entry does nothing.
        val arraying: ArrayList<String> = ArrayList()
        lateinit var lists: Array<String>
        if (picType == 0) {
            lists = resources.getStringArray(R.array.id_card_list_2)
        } else {
            lists = resources.getStringArray(R.array.id_card_list)
        }
        arraying.addAll(lists)
        val botDialog = BottomOptionDialog.newInstance(arraying)
        botDialog.isCancelable = true
        // Uses the fragment's own manager with the tag "head_img"; the item listener is attached
        // right after show, before any click can arrive.
        botDialog.show(fragmentManager, "head_img")
        botDialog.setOnItemClickListener(object : BottomOptionDialog.OnItemClickListener {
            override fun onItemClick(data: String, position: Int) {
                when (arraying[position]) {
                    "拍照" -> {
                        permissionPhotograph(0)
                    }
                    "相册" -> {
                        permissionPhotoAlbum()
                    }
                    else -> {

                    }
                }
            }
        })
    }

    /**
     * Lists the storage and camera permissions under request code 1001; the method body itself
     * checks no permission.
     */
    @PermissionBegin(
        requestCode = 1001,
        value = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA]
    )
    /**
     * Type 0 starts the in-app camera for result 101 and the photo comes back through
     * onActivityResult; type 1 opens the face photo route without waiting for a result; any other
     * value does nothing.
     */
    fun permissionPhotograph(requestType: Int) {
        KLog.i("------>>>>>permissionPhotograph")
        when (requestType) {
            0 -> {
                val intentToPic = Intent(context, UserPhotographActivity::class.java)
                startActivityForResult(intentToPic, 101)
            }
            1 -> {
                launchUserPhotographActivity()
            }
        }
    }

    private fun launchUserPhotographActivity(){
        ARouter.getInstance().build("/user/MyUserPhotographActivity").navigation()
    }

    /**
     * Shares request code 1001 with permissionPhotograph but lists only the read-storage
     * permission.
     */
    @PermissionBegin(requestCode = 1001, value = [Manifest.permission.READ_EXTERNAL_STORAGE])
    fun permissionPhotoAlbum() {
        KLog.i("------>>>>>permissionPhotoAlbum")
        openAlbum()
    }

    //打开相册
    private fun openAlbum() {
        // A pick intent with a null data URI, passed through photographUtil.getVersionIntent and
        // started with request code 100.
        val intentToPickPic = Intent(Intent.ACTION_PICK, null)
        val intent = photographUtil.getVersionIntent(intentToPickPic)
        startActivityForResult(intent, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results that carry an intent are handled; a cancelled pick or capture
        // leaves the avatar unchanged.
        if (Activity.RESULT_OK == resultCode && data != null) {
            val imgPath: String?
            if (requestCode == Constants.FACE_REQUEST_CODE) {
                val pickPath = data.data
                imgPath = UrlPathUtil.getRealPathFromUri(requireContext(), pickPath!!)
            } else {
                imgPath = data.getStringExtra(Constants.KEY_BitmapPath)
            }
            // The image is encoded as Base64 and uploaded with the loading dialog open;
            // onUpdateHeadImage or onHttpFail closes it.
            val idCardBitmapBase63 = CheckPicUtil.bitmapToBase64(imgPath, false)
            showLoadDialog()
            userPresenter.updateHeadImage(idCardBitmapBase63)

            when (requestCode) {
                Constants.FACE_REQUEST_CODE, Constants.FACE_CAREME_REQUEST_CODE -> {
                    return
                }
                Constants.FRONT_REQUEST_CODE -> {
                    return
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes any loading dialog so it does not linger after the tab leaves the foreground.
        closeLoadDialog()
    }

    /**
     * Each menu row is an included layout sharing the child ids iv_icon, tv_item_name and
     * tv_item_status, so every lookup goes through the row view first. The "not uploaded" statuses
     * set here are defaults that onUserInfoRequest overwrites.
     */
    private fun setViewValue() {
        findViewById<View>(R.id.item_my_authorization).findViewById<ImageView>(R.id.iv_icon)
            .setBackgroundResource(R.mipmap.icon_me_my_authorization)
        findViewById<View>(R.id.item_my_authorization).findViewById<TextView>(R.id.tv_item_name)
            .setText("添加代理业主")
        findViewById<View>(R.id.item_id_card).findViewById<ImageView>(R.id.iv_icon)
            .setBackgroundResource(R.mipmap.icon_me_id_card)
        findViewById<View>(R.id.item_id_card).findViewById<TextView>(R.id.tv_item_name)
            .setText("身份认证")
        findViewById<View>(R.id.item_id_card).findViewById<TextView>(R.id.tv_item_status)
            .setText("未上传")
        findViewById<View>(R.id.item_photo).findViewById<ImageView>(R.id.iv_icon)
            .setBackgroundResource(R.mipmap.icon_me_photo)
        findViewById<View>(R.id.item_photo).findViewById<TextView>(R.id.tv_item_name)
            .setText("人脸照片")
        findViewById<View>(R.id.item_photo).findViewById<TextView>(R.id.tv_item_status)
            .setText("未上传")
        findViewById<View>(R.id.item_my_room).findViewById<ImageView>(R.id.iv_icon)
            .setBackgroundResource(R.mipmap.icon_me_my_room)
        findViewById<View>(R.id.item_my_room).findViewById<TextView>(R.id.tv_item_name)
            .setText("我的房屋")
        findViewById<View>(R.id.item_my_health_code).findViewById<ImageView>(R.id.iv_icon)
            .setBackgroundResource(R.mipmap.icon_me_healthcode)
        findViewById<View>(R.id.item_my_health_code).findViewById<TextView>(R.id.tv_item_name)
            .setText("我的健康码")
        findViewById<View>(R.id.item_pass_record).findViewById<ImageView>(R.id.iv_icon)
            .setBackgroundResource(R.mipmap.icon_me_passrecord)
        findViewById<View>(R.id.item_pass_record).findViewById<TextView>(R.id.tv_item_name)
            .setText("通行记录")
        findViewById<View>(R.id.item_seting).findViewById<ImageView>(R.id.iv_icon)
            .setBackgroundResource(R.mipmap.icon_me_seting)
        findViewById<View>(R.id.item_seting).findViewById<TextView>(R.id.tv_item_name)
            .setText("设置中心")
        findViewById<View>(R.id.item_contact).findViewById<ImageView>(R.id.iv_icon)
            .setBackgroundResource(R.mipmap.ic_me_contact)
        findViewById<View>(R.id.item_contact).findViewById<TextView>(R.id.tv_item_name)
            .setText("联系我们")
        findViewById<View>(R.id.item_select_identity).findViewById<ImageView>(R.id.iv_icon)
            .setBackgroundResource(R.mipmap.icon_select_identity)
        findViewById<View>(R.id.item_select_identity).findViewById<TextView>(R.id.tv_item_name)
            .setText("切换身份")
    }

    override fun onDestroyView() {
        // Cancels the pending guide and unregisters from EventBus before super, so no delayed task
        // or event reaches views that are being torn down.
        guideHandler.removeCallbacksAndMessages(null)
        if (EventBus.getDefault()
                .isRegistered(this)
        ) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: UserInfoEvent) {
        // Re-renders from the cached UserManage entity without a network request.
        onUserInfoRequest(UserManage.getInstance().userInfo)
    }

    @Subscribe
    fun onEvent(event: UpdataUserIdentityEvent) {
        // An identity switch changes the account type, so user info is fetched again and
        // visibility rebuilt.
        getUserInfo()
    }

    @Subscribe
    fun onEvent(event: UpdataLoginStateEvent) {
        // State 0 refetches user info; any other state resets the view and then forces the login
        // label, which replaces the loading text the reset shows while a uuid is still stored.
        if (event.state == 0) {
            getUserInfo()
        } else {
            onUserInfoRequest(null)
            findViewById<TextView>(R.id.tv_user_name).text = "登录/注册"
        }
    }

    private fun showContactDialog(context: Context) {
        // The dialog is shown before its text is filled; the fields are set on the inflated view
        // right afterwards.
        val dialog = Dialog(context, R.style.CustomDialog)
        var view = View.inflate(context, R.layout.dialog_contact, null)
        var params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.addContentView(view, params)
        dialog.show()
        var phoneNumber = "0000-00000000"
        var email = "contact@company.example"
        // The email is wrapped in an underlined, coloured span and rendered with Html.fromHtml,
        // while the clipboard gets the plain address.
        val strEmail: String = "联系邮箱： <span style='color:#F54734;'><u>" + email + "</u></span>"
        view.findViewById<TextView>(R.id.tv_phone).setText("联系电话： " + phoneNumber);
        var tv_email = view.findViewById<TextView>(R.id.tv_email)
        tv_email.setText(Html.fromHtml(strEmail));
        tv_email.setOnClickListener {
            //获取剪贴板的管理器
            val cm: ClipboardManager =
                requireActivity().getSystemService("clipboard") as ClipboardManager
            cm.text = email
            ToastHelper.show("复制成功")
        }
        var iv_close = view.findViewById<ImageView>(R.id.iv_close)
        iv_close.setOnClickListener {
            dialog.dismiss()
        }
        var bt_call = view.findViewById<TextView>(R.id.bt_call)
        bt_call.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the tel: number filled in, so no call
            // permission is needed.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)))
        }

    }
}
