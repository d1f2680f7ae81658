/*
 * Hosts the home, message and me tabs, each a fragment supplied by a provider that ARouter finds
 * by interface, and reacts to app-wide EventBus events. initView binds the tabs and selects the
 * first one present. initData shows the agreement dialog, starts the update check and the
 * launch-ads download job, and requests two kinds of ads. Presenter answers come back through the
 * IView callbacks, which post events or store data in UserManage. Outside events drive MQTT
 * connects after login, user-info reloads, the unread badge, the newbie guide and device-token
 * binding. currentTab is the state that selectTab and the guide handler share.
 */
package com.galvito.module.main

import android.support.v4.app.Fragment
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.entity.LoginEntity
import com.galvito.app_baselib.entity.UserInfoEntity
import com.galvito.app_baselib.http.ResultBody
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.main.entity.AppVersionEntity
import com.galvito.module.main.launchads.AlfAdsJobService
import com.galvito.module.main.mvp.contract.IMainContract
import com.galvito.module.main.mvp.presenter.MainPresenter
import com.galvito.mqttlib.MqttUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lib.common.base.BaseHttpEventActivity
import com.lib.common.entity.AlfAdsEntity
import com.lib.common.event.BindDeviceTokenEvent
import com.lib.common.event.FreshBannerAdsEvent
import com.lib.common.event.NewbieGuideEvent
import com.lib.common.event.ReloadOrUpdataUserInfoEvent
import com.lib.common.event.UpdataLoginStateEvent
import com.lib.common.event.UpdataMsgNumEvent
import com.lib.common.event.UserInfoEvent
import com.lib.common.provider.IBaseProvider
import com.lib.common.provider.IHomeProvider
import com.lib.common.provider.IMeProvider
import com.lib.common.provider.IMessageProvider
import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager
import com.vector.update_app.UpdateCallback
import com.vector.update_app.utils.AppUpdateUtils
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 主页：首页、消息、我的三个 tab（由各模块的 provider 提供，模块不在时不显示该 tab），
 * 以及启动时的用户协议、版本检测、广告下载
 */
@Route(path = "/main/mainActivity")
class MainActivity : BaseHttpEventActivity(), IMainContract.IView {

    /**
     * Each provider is null when no module supplies it, and a null provider means its tab is
     * hidden.
     */
    private var homeProvider: IHomeProvider? = null
    private var messageProvider: IMessageProvider? = null
    private var meProvider: IMeProvider? = null
    /**
     * The tab view that is selected now; it is null until the first selectTab.
     */
    private var currentTab: View? = null

    override fun createPresenter(): IBaseContract.IPresenter {
        return MainPresenter(this, this)
    }

    private fun mainPresenter(): MainPresenter {
        // createPresenter returns a MainPresenter, so this cast matches the presenter the base
        // class holds.
        return presenter as MainPresenter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        // ARouter's navigation by interface type returns null when no implementation is
        // registered.
        homeProvider = ARouter.getInstance().navigation(IHomeProvider::class.java)
        messageProvider = ARouter.getInstance().navigation(IMessageProvider::class.java)
        meProvider = ARouter.getInstance().navigation(IMeProvider::class.java)
        bindTab(tab_home, homeProvider)
        bindTab(tab_message, messageProvider)
        bindTab(tab_me, meProvider)
        // The first provider present, checked in the order home, message, me, gets the first tab.
        // With none present, no fragment is added.
        when {
            homeProvider != null -> selectTab(tab_home, homeProvider!!)
            messageProvider != null -> selectTab(tab_message, messageProvider!!)
            meProvider != null -> selectTab(tab_me, meProvider!!)
        }
    }

    override fun initData() {
        UserAgreementDialog.show(this)
        checkVersion()
        AlfAdsJobService.startDownloadLaunchAdsJob()
        mainPresenter().loadAdsData(AlfAdsEntity.ADS_TYPE_LAUCN)
        mainPresenter().loadAdsData(AlfAdsEntity.ADS_TYPE_BANNER)
        // 已登录：连接 MQTT，对讲以登录用户的 uuid 登录（登录成功时见下面的 UpdataLoginStateEvent）
        if (UserManage.getInstance().isLogin) MqttUtils.connectMQTT(UserManage.getInstance().getLoginUuid())
    }

    /**
     * 登录成功（state 0）：主页只有一个（singleTask），登录后回到它，在这里连接 MQTT
     */
    @Subscribe
    fun onEvent(event: UpdataLoginStateEvent) {
        if (event.state == 0) MqttUtils.connectMQTT(UserManage.getInstance().getLoginUuid())
    }

    /**
     * A tab whose module is not in the app has no provider: it is not shown.
     */
    private fun bindTab(tab: View, provider: IBaseProvider?) {
        if (provider == null) {
            tab.visibility = View.GONE
            return
        }
        // The listener captures this provider, so the tab always switches to that provider's
        // fragment.
        tab.setOnClickListener { selectTab(tab, provider) }
    }

    /**
     * The tab fragments are added once and then shown / hidden.
     */
    private fun selectTab(tab: View, provider: IBaseProvider) {
        // Tapping the tab that is already selected does nothing.
        if (currentTab == tab) return
        // Show and hide rely on getFragment returning the same instance each time. A new instance
        // would not be added yet, so it would be added again alongside the old one.
        val fragment: Fragment = provider.getFragment()
        val transaction = supportFragmentManager.beginTransaction()
        // Every other added fragment is hidden, including ones that do not belong to a tab, so
        // only the chosen one is visible.
        supportFragmentManager.fragments.filter { it != fragment && it.isAdded }.forEach { transaction.hide(it) }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.fl_main_content, fragment)
        // Runs at once so the fragment is attached before the status-bar check below. State loss
        // is allowed, so a switch after onSaveInstanceState does not throw.
        transaction.commitNowAllowingStateLoss()
        currentTab?.isSelected = false
        tab.isSelected = true
        currentTab = tab
        // The home status bar is refreshed only when home is chosen and its view already exists.
        if (provider == homeProvider && fragment.view != null) homeProvider!!.freshStatusBarView()
    }

    /**
     * 版本检测：UpdateHttpUtil 只做 POST，回复是版本列表
     */
    private fun checkVersion() {
        // POSTs to the version-list endpoint. parseJson decides whether an update exists, and
        // hasNewApp shows the dialog only in that case.
        UpdateAppManager.Builder()
            .setActivity(this)
            .setHttpManager(UpdateHttpUtil())
            .setUpdateUrl(Constants.getServerUrl() + "/appManager/version/list")
            .setPost(true)
            .build()
            .checkNewApp(object : UpdateCallback() {
                override fun parseJson(json: String): UpdateAppBean {
                    val body: ResultBody<List<AppVersionEntity>> = Gson().fromJson(json,
                        object : TypeToken<ResultBody<List<AppVersionEntity>>>() {}.type)
                    // Takes the entry with the highest versionCode; a null or empty list gives
                    // null.
                    val version = body.result?.maxBy { it.versionCode }
                    // Example: a server maximum of 12 with 12 installed gives "No", while 13 gives
                    // "Yes" with that entry's name, APK URL, log and forced flag.
                    if (version == null || version.versionCode <= AppUpdateUtils.getVersionCode(this@MainActivity)) {
                        return UpdateAppBean().setUpdate("No")
                    }
                    return UpdateAppBean().setUpdate("Yes")
                        .setNewVersion(version.versionName)
                        .setApkFileUrl(version.packageUrl)
                        .setUpdateLog(version.updateContent)
                        .setConstraint(version.forcedUpdates)
                }

                override fun hasNewApp(updateApp: UpdateAppBean, updateAppManager: UpdateAppManager) {
                    UpdateAppDialog.newInstance().setUpdateInfo(updateApp, updateAppManager).show(supportFragmentManager)
                }
            })
    }

    override fun onFreshToken(token: LoginEntity) {
    }

    override fun onLoadAdsData(result: List<AlfAdsEntity>) {
        // Passes the loaded ads to subscribers as a FreshBannerAdsEvent.
        EventBus.getDefault().post(FreshBannerAdsEvent(result))
    }

    override fun onGetUserInfoResponse(entity: UserInfoEntity) {
        // The user is stored before the event is posted, so UserInfoEvent subscribers read the new
        // info.
        UserManage.getInstance().userInfo = entity
        EventBus.getDefault().post(UserInfoEvent())
    }

    @Subscribe
    fun onEvent(event: ReloadOrUpdataUserInfoEvent) {
        // Nothing is requested while logged out.
        if (UserManage.getInstance().isLogin) mainPresenter().getUserInfo()
    }

    @Subscribe
    fun onEvent(event: UpdataMsgNumEvent) {
        // Example: 0 hides the badge, 7 shows "7", and 150 shows "99+".
        tv_msg_num.visibility = if (event.num > 0) View.VISIBLE else View.GONE
        tv_msg_num.text = if (event.num > 99) "99+" else event.num.toString()
    }

    /**
     * 新手引导：0 首页第一步；1 首页第二步（消息 tab），再到“我的”引导；2 引导结束，回到首页
     */
    @Subscribe
    fun onEvent(event: NewbieGuideEvent) {
        // Any step whose provider is absent does nothing for that part, and steps other than 0, 1
        // and 2 are ignored.
        when (event.step) {
            0 -> homeProvider?.let {
                selectTab(tab_home, it)
                it.showGuideStep1()
            }
            1 -> {
                // Step 1 points the home guide at the message tab, then switches to the me tab and
                // starts its guide, even when home is absent.
                homeProvider?.showGuideStep2(tab_message)
                meProvider?.let {
                    selectTab(tab_me, it)
                    it.showNewbieGuide()
                }
            }
            2 -> homeProvider?.let { selectTab(tab_home, it) }
        }
    }

    @Subscribe
    fun onEvent(event: BindDeviceTokenEvent) {
        mainPresenter().bindDeviceToken(event.deviceToken, 1)
    }
}
