/*
 * Home tab screen that loads the signed-in user's identities, rooms, doors and unread count and
 * shows them as a header address, a banner and four function tiles. Loading is a chain through
 * HomePresenter callbacks. initData requests account types, and onAccountTypesRequst picks an
 * identity and requests rooms. onRoomInfosRequst picks a room, and setRoomInfo stores it, syncs
 * the identity and fetches the unread count and the door list. The selected identity and room live
 * in the UserManage singleton, so other screens see the same choice. EventBus is registered in
 * initView and unregistered in onDestroyView, and subscribers feed back into the same chain.
 */
package com.galvito.module.room.fragment

import android.Manifest
import android.content.Context
import android.graphics.RectF
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.app_baselib.entity.DoorInfo
import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.app_baselib.entity.UserInfoEntity
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.SharedPreferencesUtils
import com.galvito.app_baselib.utils.StatusBarUtil
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.module.room.R
import com.galvito.module.room.activity.SelectRoomyActivity
import com.galvito.module.room.activity.room.BindHousAct
import com.galvito.module.room.activity.room.SubmitAuthIdentitySuccessEvent
import com.galvito.module.room.entity.MsgNnreadNum
import com.galvito.module.room.event.SelectCommunityEvent
import com.galvito.module.room.mvp.contract.IHomeContract
import com.galvito.module.room.mvp.presenter.HomePresenter
import com.galvito.module.room.tools.AlfBannerImageLoader
import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.app.hubert.guide.util.ScreenUtils
import com.lib.common.AlfApplication
import com.lib.common.activity.WebViewActivity
import com.lib.common.base.BaseHomeTabFragment
import com.lib.common.entity.AlfAdsEntity
import com.lib.common.event.FreshBannerAdsEvent
import com.lib.common.event.NewbieGuideEvent
import com.lib.common.event.ReloadOrUpdataUserInfoEvent
import com.lib.common.event.UpdataLoginStateEvent
import com.lib.common.event.UpdataMessageEvent
import com.lib.common.event.UpdataMsgNumEvent
import com.lib.common.event.UpdataUserIdentityEvent
import com.lib.common.utils.BannerImageLoader
import com.lib.common.utils.DialogUtils
import com.lib.common.utils.NewbieGuideUtil
import com.lib.common.utils.UserHelper
import com.lib.common.utils.XGPushUtil
import com.lib.common.widget.newbie.MyRelativeGuide
import com.socks.library.KLog
import com.tencent.bugly.Bugly

import kotlinx.android.synthetic.main.fragment_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as the presenter's view through IHomeContract.IView, and implements IProvider with an empty
 * init.
 */
class HomeFragment : BaseHomeTabFragment(), IHomeContract.IView, IProvider {

    /**
     * Set only in createPresenter; initData and the refresh listener call it, so touching it
     * before createPresenter throws UninitializedPropertyAccessException.
     */
    private lateinit var homePresenter: HomePresenter
    /**
     * Local drawables shown by initBanner until a FreshBannerAdsEvent swaps in remote ads.
     */
    private val bannerImages = mutableListOf(
        R.drawable.banner_test_1,
        R.drawable.banner_test_2,
        R.drawable.banner_test_3
    )
    /**
     * Codes handed to setKeyOnClickListener: NO_IDENTITY when the identity list comes back empty,
     * NO_ROOM when the room list does.
     */
    var NO_IDENTITY = 0
        private set
    val HAS_IDENTITY = 1
    val NO_ROOM = 2

    override fun createPresenter(): IBaseContract.IPresenter {
        // The fragment passes itself as the view, so the presenter's results arrive in the
        // on...Requst callbacks below.
        homePresenter = HomePresenter(context, this)
        return homePresenter
    }

    override fun getContentViewResId(): Int = R.layout.fragment_home

    override fun initView(view: View) {
        initScrollView()
        setViewValue()
        initBanner()
        freshStatusBarView()
        // mutate() gives this view its own drawable state, so zeroing the alpha here, and raising
        // it in the scroll listener, does not change other views that share the same background
        // drawable; the title starts fully transparent.
        view_title.background.mutate().alpha = 0
        // EventBus throws if the same subscriber registers twice, hence the guard when the view is
        // rebuilt.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initListener()
    }

    @Subscribe
    fun applyAccountTypes(entity : UserInfoEntity?){
        // Home key and visitor tiles are always shown; only family and tenant vary. Example: type
        // 5 hides tenant, 4 hides family, 3 and 6 hide both, while 2, null or any other value
        // shows all four. The parameter is ignored, so both the UserInfoEntity event and the
        // direct call with null read the current UserManage identity.
        when(UserManage.getInstance().getAccountTypeInfo()?.accountType){
            2 ->{
                cl_home_key.visibility = View.VISIBLE
                cl_visitor_peer.visibility = View.VISIBLE
                cl_family_manage.visibility = View.VISIBLE
                cl_tenant_manage.visibility = View.VISIBLE
            }
            5 ->{
                cl_home_key.visibility = View.VISIBLE
                cl_visitor_peer.visibility = View.VISIBLE
                cl_family_manage.visibility = View.VISIBLE
                cl_tenant_manage.visibility = View.GONE
            }
            4 -> {
                cl_home_key.visibility = View.VISIBLE
                cl_visitor_peer.visibility = View.VISIBLE
                cl_family_manage.visibility = View.GONE
                cl_tenant_manage.visibility = View.VISIBLE
            }
            3 ->{
                cl_home_key.visibility = View.VISIBLE
                cl_visitor_peer.visibility = View.VISIBLE
                cl_family_manage.visibility = View.GONE
                cl_tenant_manage.visibility = View.GONE
            }
            6 ->{
                cl_home_key.visibility = View.VISIBLE
                cl_visitor_peer.visibility = View.VISIBLE
                cl_family_manage.visibility = View.GONE
                cl_tenant_manage.visibility = View.GONE
            }
            else ->{
                cl_home_key.visibility = View.VISIBLE
                cl_visitor_peer.visibility = View.VISIBLE
                cl_family_manage.visibility = View.VISIBLE
                cl_tenant_manage.visibility = View.VISIBLE
            }
        }
    }


    private fun initListener() {
        //选择房屋
        iv_home_address.setOnClickListener {
            if (!UserHelper.isLogin(activity)) return@setOnClickListener
            //没有身份
            if (!UserManage.getInstance().isAccountTypeNotEmpty()) {
                BindHousAct.launch(context)
            } else {
                SelectRoomyActivity.launch(context)
            }
        }
        tv_address.setOnClickListener {
            //选择房屋
            if (!UserHelper.isLogin(activity)) return@setOnClickListener
            //没有身份
            if (!UserManage.getInstance().isAccountTypeNotEmpty()) {
                BindHousAct.launch(context)
            } else {
                SelectRoomyActivity.launch(context)
            }
        }
        //访客
        cl_visitor_peer.setOnClickListener {
            if (UserHelper.isLogin(activity)) {
                // When the OCR check fails, checkFaceCallback.onError leads to the photo capture
                // flow instead; launchActivity then still requires a room.
                if (UserHelper.isOcrAuth(activity, checkFaceCallback)) {
                    launchActivity("/room/VisitorManageActivity")
                }
            }
        }
        //家人管理
        cl_family_manage.setOnClickListener {
            if (UserHelper.isLogin(activity)) {
                if (UserHelper.isOcrAuth(activity, checkFaceCallback)) {
                    // Family and tenant management open the same screen, told apart by
                    // view_account_type: 1 here, 2 for tenants.
                    ARouter.getInstance().build("/room/MemberManageActivity")
                            .withInt("view_account_type",1)
                            .navigation(activity)
                }
            }
        }
        //手机开门
        cl_home_key.setOnClickListener {
            if (UserHelper.isLogin(activity)) {
                // Needs both an identity and a room; doorInfoList may still be null if the door
                // list request has not answered yet.
                if (UserManage.getInstance().isAccountTypeNotEmpty() && UserManage.getInstance().isRoomNotEmpty()) {
                    ARouter.getInstance().build("/room/DoorManagerActivity").withParcelableArrayList("door_list",doorInfoList).navigation()
                }else{
                    ARouter.getInstance().build("/room/AuthorizeActivity").navigation(activity)
                }
            }
        }
        //租客管理
        cl_tenant_manage.setOnClickListener {
            if (UserHelper.isLogin(activity)) {
                if (UserHelper.isOcrAuth(activity, checkFaceCallback)) {
                    ARouter.getInstance().build("/room/MemberManageActivity")
                            .withInt("view_account_type",2)
                            .navigation(activity)
                }
            }
        }
        //使用说明
        ly_instructions.setOnClickListener {
            WebViewActivity.launch(activity, "https://docs.example/h5_html/operationManual.html", "示例门禁使用说明")
        }
        // 刷新
        swipe_refresh_layout.setOnRefreshListener {
            // Without a login uuid there is nothing to reload, so the spinner is cleared at once;
            // otherwise onAccountTypesRequst or onHttpFail clears it.
            if (!TextUtils.isEmpty(UserManage.getInstance().getLoginUuid())) {
                homePresenter.getAccountTypes()
            }else{
                swipe_refresh_layout.isRefreshing = false
            }
        }
    }

    private fun initBanner() {
        // Rotates every 3000 ms.
        view_banner.setImages(bannerImages).setImageLoader(BannerImageLoader()).setDelayTime(3000).start()
    }

    fun freshStatusBarView() {
        // Skipped when detached. Making the bar translucent lets content draw under it, so
        // view_status_bar is sized to the status bar height to hold the header below it.
        if (activity != null) {
            StatusBarUtil.setTranslucentStatus(activity)
            StatusBarUtil.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.tran_color))
            val statueHeight = StatusBarUtil.getStatusBarHeight(activity)
            val layoutParam = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statueHeight)
            view_status_bar.layoutParams = layoutParam
        }
    }

    private fun initScrollView() {
        scrollView.isVerticalScrollBarEnabled = false
        scrollView.isHorizontalScrollBarEnabled = false
        scrollView.overScrollMode = View.OVER_SCROLL_NEVER
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val flag = ScreenUtils.getScreenHeight(activity).toFloat() / ScreenUtils.getScreenWidth(activity).toFloat()
            val flagInt = if (flag < 1.8) 300f else 260f

            if (scrollY > flagInt) {
                view_title.background.mutate().alpha = 255
                view_status_bar.alpha = 1.0f
                tv_address.setTextColor(resources.getColor(R.color.white))
                iv_home_address.setImageResource(R.drawable.ic_home_address)
            } else {
                // scrollY is divided by a Float, so this is float math. Example with threshold
                // 300: scrollY 200 gives 200/400 = 0.5 and alpha 127; scrollY 300 gives 0.75 and
                // 191; any value above 300 takes the branch above and jumps to 255.
                val alpha = (scrollY / (flagInt + 100) * 255).toInt()
                view_title.background.mutate().alpha = alpha
                view_status_bar.alpha = (scrollY / (flagInt + 100))
                tv_address.setTextColor(resources.getColor(R.color.white))
                iv_home_address.setImageResource(R.drawable.ic_home_address)
            }
        })
    }

    /**
     * Asks for storage and camera with request code 1001; reached from checkFaceCallback.onError,
     * the body opens the user photograph screen.
     */
    @PermissionBegin(value = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA], requestCode = 1001)
    fun permissionPhotograph() {
        KLog.i("------>>>>>permissionPhotograph")
        launchUserPhotographActivity()
    }

    private fun launchUserPhotographActivity() {
        ARouter.getInstance().build("/user/MyUserPhotographActivity").navigation()
    }

    override fun initData() {
        // Entry point of the loading chain; it also reruns after an identity submission or a
        // login. Logged-out users get the placeholder address and an unread count of 0.
        if(!TextUtils.isEmpty(UserManage.getInstance().getLoginUuid())){
            homePresenter.getAccountTypes()
        }else{
            tv_address.text = "请绑定房屋"
            EventBus.getDefault().post(UpdataMsgNumEvent(0))
        }
    }

    /**
     * 请求权限
     */
    var checkFaceCallback: UserHelper.Companion.CheckFaceCallback = object : UserHelper.Companion.CheckFaceCallback {
        // UserHelper.isOcrAuth reports a failed check here, which leads to the photo capture flow.
        override fun onError() {
            permissionPhotograph()
        }
    }

    private fun launchActivity(activityPath: String) {
        // Screens opened this way need a selected room; otherwise a dialog offers to bind a house.
        if (UserManage.getInstance().isRoomNotEmpty()) {
            ARouter.getInstance().build(activityPath).navigation(activity)
        } else {
            DialogUtils.showSimpleDialog(context, "你还没有房屋，请先认证房屋", object : View.OnClickListener {
                override fun onClick(it: View) {
                    BindHousAct.launch(context)
                }
            })
        }
    }

    /********************** Call Back ******************************************/
    private val mAccountTypes = ArrayList<AccountTypeEvent>()
    //身份列表
    override fun onAccountTypesRequst(entitys: List<AccountTypeEvent>) {
        // This cached copy is what setRoomInfo searches to match a room's account_type to an
        // identity, so it is replaced on every response.
        mAccountTypes.clear()
        mAccountTypes.addAll(entitys)
        swipe_refresh_layout.isRefreshing = false
        // No identities: clear the identity and room, maybe start the first-run guide, and stop
        // without requesting rooms.
        if(entitys.isEmpty()){
            //没有身份
            UserManage.getInstance().setAccountTypeInfo(null)
            setRoomInfo(null)//清空房屋
            startNewbieGuide()
            setKeyOnClickListener(NO_IDENTITY)
            return
        }
        // Keeps the previously chosen identity when its bindUuid is still listed, swapping in the
        // fresh object. The loop does not break, so the last match wins. Example: selected "b",
        // list [a, b] keeps b; list [c, d] selects c and clears the room, so onRoomInfosRequst
        // falls back to the first room.
        if (UserManage.getInstance().isAccountTypeNotEmpty()) {
            var isTypeExistence  = false
            for (index in 0 until entitys.size) {
                //当前选中id存在新列表里面
                if (entitys[index].bindUuid == UserManage.getInstance().getAccountTypeInfo()?.bindUuid) {
                    isTypeExistence = true
                    UserManage.getInstance().setAccountTypeInfo(entitys[index])
                }
            }
            if(!isTypeExistence){
                //当前选中id不存在的情况下，自动选中第一个身份
                UserManage.getInstance().setAccountTypeInfo(entitys[0])
                UserManage.getInstance().setRoomInfo(null)
            }
        }else{
            UserManage.getInstance().setAccountTypeInfo(entitys[0])
        }
        if (UserManage.getInstance().isAccountTypeNotEmpty()) {
            // The chain continues: room results arrive in onRoomInfosRequst.
            homePresenter.getRoomInfos("1")
        }

        applyAccountTypes(null)


    }

    private fun setKeyOnClickListener(identity:Int) {
    }

    private fun startNewbieGuide() {
        // The first-load flag is cleared right after posting, so later empty responses do not
        // restart the guide.
        if (SharedPreferencesUtils.isFirstLoad()) {
            scrollView.smoothScrollTo(0, 0)
            EventBus.getDefault().post(NewbieGuideEvent(0))
            SharedPreferencesUtils.setFirstLoadFalse()
        }
    }

    /**
     * Null until the presenter answers getDoorList; passed as-is to the door manager.
     */
    private var doorInfoList: ArrayList<DoorInfo>? =null
    override fun onDoorListResult(result: ArrayList<DoorInfo>?) {
        doorInfoList = result
    }

    fun showNewBieGuide1() {
        // onRemoved may fire more than once, so this flag makes NewbieGuideEvent(1) go out a
        // single time.
        var isOnRemoved = false
        scrollView.smoothScrollTo(0, 0)
        val page0 = NewbieGuideUtil.MyGuidePage(
            tv_address,
            R.layout.guide_0,
            80,
            HighLight.Shape.ROUND_RECTANGLE,
            0
        )
        val page1 = NewbieGuideUtil.MyGuidePage(
            cl_family_manage,
            R.layout.guide_1,
            48,
            HighLight.Shape.ROUND_RECTANGLE,
            20
        )
        val page2 = NewbieGuideUtil.MyGuidePage(
            cl_home_key,
            R.layout.guide_2,
            48,
            HighLight.Shape.ROUND_RECTANGLE,
            14
        )
        val page3 = NewbieGuideUtil.MyGuidePage(
            cl_visitor_peer,
            R.layout.guide_3,
            48,
            HighLight.Shape.ROUND_RECTANGLE,
            10
        )
        // Users who already have an identity skip the address page, and the guide starts at the
        // family tile.
        var pages = listOf(page0, page1, page2, page3)
        if(UserManage.getInstance().isAccountTypeNotEmpty()){
            pages = listOf( page1, page2, page3)
        }

        NewbieGuideUtil().showGuidePages(
            this,
            pages,
            "pages1",
            object : OnGuideChangedListener {
                override fun onShowed(controller: Controller?) {}
                override fun onRemoved(controller: Controller?) {
                    if (!isOnRemoved) {
                        isOnRemoved = true
                        EventBus.getDefault().post(
                            NewbieGuideEvent(
                                1
                            )
                        )
                    }
                }

            })
    }

    fun showNewBieGuide2(msgview:View) {
        val relativeGuide: RelativeGuide = MyRelativeGuide(R.layout.guide_6, 48, ScreenUtils.dp2px(context, 8))
        val options: HighlightOptions = HighlightOptions.Builder().setRelativeGuide(relativeGuide).build()

        // The highlight is built from the view's on-screen position, shifted up by 16 dp. Example:
        // top at 100 px, height 40 px and a 48 px padding give a circle box from y 52 to 92.
        val location = IntArray(2)
        msgview.getLocationOnScreen(location)
        val padding = ScreenUtils.dp2px(context, 16)

        val page6 = GuidePage.newInstance()
                .addHighLightWithOptions(RectF(location[0].toFloat(), location[1].toFloat() - padding, (location[0] + msgview.width).toFloat(),
                        (location[1] + msgview.height).toFloat() - padding),
                        HighLight.Shape.CIRCLE
                        , options)

        val controller1 = NewbieGuide.with(this) //传入fragment或activity
                .setLabel("home2") //设置引导页标识
                .alwaysShow(false)
                .addGuidePage(page6)
                .setOnGuideChangedListener(object : OnGuideChangedListener {
                    override fun onShowed(controller: Controller) {

                    }

                    override fun onRemoved(controller: Controller) {
                    }
                }) //支持链式添加引导页
                .build()
        controller1.show()
    }

    override fun onRoomInfosRequst(entitys: List<RoomInfoEntity>) {
        // No rooms: clear the room and stop, without requesting doors.
        if (entitys.isEmpty()) {
            setRoomInfo(null)
            setKeyOnClickListener(NO_ROOM)
            return
        }

        // Keeps the current room only if its room_id is listed with a non-zero auth_type, taking
        // the first such entry; otherwise the first room is chosen.
        if (UserManage.getInstance().isRoomNotEmpty()) {
            var isTypeExistence  = false
            for (index in 0 until entitys.size) {
                //当前选中id存在新列表里面
                if (entitys[index].room_id == UserManage.getInstance().getRoomInfo()?.room_id && entitys[index].auth_type != 0) {
                    isTypeExistence = true
                    setRoomInfo(entitys[index])
                    break
                }
            }
            if(!isTypeExistence){
                //当前选中id不存在的情况下，自动选中第一个房屋
                setRoomInfo(entitys[0])
            }
        }else{
            setRoomInfo(entitys[0])
        }
        // Requests doors for the room now selected; results arrive in onDoorListResult.
        homePresenter.getDoorList()
    }

    private fun setRoomInfo(info: RoomInfoEntity?) {
        // After storing the room, switches the identity to the first cached one whose accountType
        // equals the room's account_type; a null room or no match leaves the identity as it is.
        UserManage.getInstance().setRoomInfo(info)
        for (item in mAccountTypes){
            if(info != null && item.accountType == info.account_type){
                UserManage.getInstance().setAccountTypeInfo(item)
                break
            }
        }
        // Other screens are told to reload user info and messages whatever room was set.
        EventBus.getDefault().post(ReloadOrUpdataUserInfoEvent())
        EventBus.getDefault().post(UpdataMessageEvent())
        // Checked after storing, so this reflects the new selection: with a room, the unread
        // count, door list and community name are refreshed; without one, the placeholder and zero
        // count are shown.
        if (UserManage.getInstance().isRoomNotEmpty()) {
            homePresenter.getMsgNnreadNum()
            homePresenter.getDoorList()
            tv_address.text = UserManage.getInstance().getRoomInfo()?.community_name
        }else{
            tv_address.text = "请绑定房屋"
            EventBus.getDefault().post(UpdataMsgNumEvent(0))
        }

    }


    override fun onGetMsgNnreadNumRequst(entity: MsgNnreadNum) {
        // Passes the count on to other EventBus subscribers rather than showing it here.
        EventBus.getDefault().post(UpdataMsgNumEvent(entity.unreadCount))
    }

    override fun onHttpFail(msg: String?) {
        // Any request failure only stops the spinner; the selected identity and room stay as they
        // were.
        swipe_refresh_layout.isRefreshing = false
    }

    private fun setViewValue() {
        // The four tiles share one item layout, so the icon and label are filled in by child id.
        cl_home_key.findViewById<ImageView>(R.id.iv_function_icon).setBackgroundResource(R.mipmap.ic_home_key)
        cl_visitor_peer.findViewById<ImageView>(R.id.iv_function_icon).setBackgroundResource(R.mipmap.ic_visitor_peer)
        cl_family_manage.findViewById<ImageView>(R.id.iv_function_icon).setBackgroundResource(R.mipmap.ic_family_manage)
        cl_tenant_manage.findViewById<ImageView>(R.id.iv_function_icon).setBackgroundResource(R.mipmap.ic_tenant_manage)
        cl_home_key.findViewById<TextView>(R.id.tv_function_name).text = "手机开门"
        cl_visitor_peer.findViewById<TextView>(R.id.tv_function_name).text = "访客管理"
        cl_family_manage.findViewById<TextView>(R.id.tv_function_name).text = "家人管理"
        cl_tenant_manage.findViewById<TextView>(R.id.tv_function_name).text = "租客管理"
    }

    override fun onDestroyView() {
        // Unregistered before super so no event reaches the synthetic views once they are gone;
        // autoplay is stopped so the banner stops scrolling.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        if(view_banner != null){
            view_banner.stopAutoPlay()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Autoplay is stopped again here in case the banner is still reachable when the fragment
        // itself is destroyed.
        if(view_banner != null){
            view_banner.stopAutoPlay()
        }
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: SelectCommunityEvent) {
        // A room picked on another screen goes through the same path as a fetched one.
        setRoomInfo(event.roomInfo)
    }

    @Subscribe
    fun onEvent(event: SubmitAuthIdentitySuccessEvent) {
        initData()
    }

    @Subscribe
    fun onEvent(event: FreshBannerAdsEvent) {
        // Replaces the local images with the ads from the event, starting at a 3000 ms delay.
        view_banner.setImages(event.ads).setImageLoader(AlfBannerImageLoader()).setDelayTime(3000).start()
        view_banner.setOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Each page sets the next delay from its ad: adTimeLong 5 gives 5000 ms. Entries
                // that are not AlfAdsEntity throw on the cast and are only logged.
                try {
                    val ad = event.ads[position] as AlfAdsEntity
                    view_banner.setDelayTime( ad.adTimeLong * 1000)

                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onPageSelected(position: Int) {

            }

        })
        view_banner.setOnBannerListener { it ->

            if(event.ads[it] != null && !((event.ads[it] as AlfAdsEntity).link.isNullOrEmpty())){

                WebViewActivity.launch(activity, (event.ads[it] as AlfAdsEntity).link, "")

            }

        }
    }

    @Subscribe
    fun onEvent(event: UpdataUserIdentityEvent) {
        // Only the header is reset; stored identity and room are left alone.
        tv_address.text = "请绑定房屋"
    }

    @Subscribe
    fun onEvent(event: UpdataLoginStateEvent) {
        // State 0 reloads the whole chain, tags Bugly crash reports with the login phone and
        // starts push; errors there are only logged. Any other state shows the logged-out header
        // and a zero unread count.
        if (event.getState() == 0) {
            initData()
            try {
                Bugly.putUserData(getActivity(),"phone", UserManage.getInstance().getLoginPhone())
                XGPushUtil.init(AlfApplication.getAppContext())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }else{
            tv_address.text = "请绑定房屋"
            EventBus.getDefault().post(UpdataMsgNumEvent(0))
        }
    }

    override fun init(context: Context?) {

    }
}
