/*
 * Settings screen that sets row titles and version text, binds the fingerprint-login switch to
 * SharedPreferencesUtils, and routes row clicks by view id. Logout goes through
 * UserPresenter.outLogin. On success, onOutLoginResponse unregisters XG push, closes the loading
 * dialog, posts UpdataLoginStateEvent(1) on EventBus, clears UserManage and finishes; onHttpFail
 * only closes the dialog. Logged-out users see a "登录" button and are sent to the login route
 * instead of the logout or password flows.
 */
package com.galvito.module.user.activity

import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.SharedPreferencesUtils
import com.galvito.module.user.R
import com.galvito.module.user.mvp.contract.IUserContract
import com.galvito.module.user.mvp.presenter.UserPresenter
import com.alibaba.android.arouter.launcher.ARouter
import com.lib.common.base.BaseHttpActivity
import com.lib.common.event.UpdataLoginStateEvent
import com.lib.common.widget.TitleBar
import com.tencent.android.tpush.XGPushManager
import com.tencent.bugly.beta.Beta
import com.vector.update_app.utils.AppUpdateUtils

import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseHttpActivity(), IUserContract.IView {

    /**
     * Assigned in createPresenter and used by the logout click.
     */
    lateinit var mPresenter: UserPresenter

    override fun createPresenter(): IBaseContract.IPresenter {
        mPresenter = UserPresenter(this,this)
        return mPresenter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_seting
    }

    override fun initData() {
    }

    override fun initView() {
        findViewById<TitleBar>(R.id.mTitleBar).initTitleBar(this, "设置中心")
        setViewValue()
        // The label changes only when logged out; when logged in, the layout's own text is kept.
        if (!isLogin()) {
            findViewById<TextView>(R.id.btn_out_login).text = "登录"
        }
        val s = findViewById<Switch>(R.id.sw_fingerprint_login)
        // The saved state is set before the listener is attached, so restoring it does not write
        // it back through openFingerprintLogin.
        s.isChecked = SharedPreferencesUtils.isOpenFingerprintLogin()
        findViewById<Switch>(R.id.sw_fingerprint_login).setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtils.openFingerprintLogin(isChecked)
        }
    }

    /**
     * Picks the action by view id; ids not listed, such as rl_binding_wechat, rl_clean_cache or
     * rl_share, do nothing here.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.btn_out_login ->
                //退出登录
                if (isLogin()) {
                    // The dialog shown here is closed by onOutLoginResponse or onHttpFail.
                    showLoadDialog()
                    mPresenter.outLogin()
                    UserManage.getInstance().outLogin()
                } else {
                    toLoginActivity("/login/select_login_type")
                }
            R.id.rl_set_password ->
                //设置密码
                if (isLogin()) {
                    // Opens the password screen through ARouter with the stored login phone, the
                    // title "设置密码" and type 1.
                    ARouter.getInstance().build("/login/SetPasswordActivity")
                            .withString("phone", UserManage.getInstance().loginPhone)
                            .withString("title", "设置密码")
                            .withInt("type", 1).navigation(this)
                } else {
                    toLoginActivity("/login/select_login_type")
                }
            R.id.rl_check_version ->
                //检查更新
                Beta.checkUpgrade(true, false)
            R.id.rl_about_alf ->
                //关于我们
                startActivity(AboutGalvitoActivity::class.java)
        }
    }

    override fun onOutLoginResponse() {
        // Push is unregistered first, before the login-state event is posted and the session is
        // cleared.
        XGPushManager.unregisterPush(this)//注销信鸽推送服务
        closeLoadDialog()
        // Other EventBus subscribers learn from this event that the login state changed.
        EventBus.getDefault().post(UpdataLoginStateEvent(1))
        UserManage.getInstance().outLogin()
        finish()
    }

    override fun onHttpFail(msg: String?) {
        closeLoadDialog()
    }

    /**
     * Both callers pass "/login/select_login_type" as the route.
     */
    private fun toLoginActivity(activityPath: String) {
        ARouter.getInstance().build(activityPath).navigation(this)
    }

    private fun setViewValue() {
        val titleSetPassword = findViewById<View>(R.id.rl_set_password).findViewById<TextView>(R.id.tv_title)
        titleSetPassword.text = "设置密码"
        val titleBindingWechat = findViewById<View>(R.id.rl_binding_wechat).findViewById<TextView>(R.id.tv_title)
        titleBindingWechat.text = "绑定微信号"
        val titleCheckVersion = findViewById<View>(R.id.rl_check_version).findViewById<TextView>(R.id.tv_title)
        titleCheckVersion.text = "版本更新"
        val versionCode = AppUpdateUtils.getVersionCode(this)
        val versionName = AppUpdateUtils.getVersionName(this)
        val upgradeContentText : String
        // Without upgrade info from Beta there is nothing to compare, so only the version name is
        // shown.
        if (Beta.getUpgradeInfo() != null) {
            val upgradeVersionCode = Beta.getUpgradeInfo().versionCode
            // With installed versionCode 12 and upgrade versionCode 12 the text is "当前已是最新版v" plus
            // the name; with 11 against 12 it is only "v" plus the name.
            if (versionCode >= upgradeVersionCode) {
                // 是最新版本
                upgradeContentText = "当前已是最新版v$versionName"
            } else {
                // 不是最新版本
                upgradeContentText = "v$versionName"
            }
        } else {
            upgradeContentText = "v$versionName"
        }
        val contentCheckVersion = findViewById<View>(R.id.rl_check_version).findViewById<TextView>(R.id.tv_content)
        contentCheckVersion.text = upgradeContentText
        val titleAboutAlf = findViewById<View>(R.id.rl_about_alf).findViewById<TextView>(R.id.tv_title)
        titleAboutAlf.text = "关于我们"
        val titleCleanCache = findViewById<View>(R.id.rl_clean_cache).findViewById<TextView>(R.id.tv_title)
        titleCleanCache.text = "清理缓存"
        val titleShare = findViewById<View>(R.id.rl_share).findViewById<TextView>(R.id.tv_title)
        titleShare.text = "分享"
        // Fingerprint APIs exist from API 23, so the row is made visible only there; below that it
        // keeps the layout's visibility.
        if (Build.VERSION.SDK_INT >= 23) {
            findViewById<RelativeLayout>(R.id.rl_fingerprint_login).visibility = View.VISIBLE
        }
    }

    private fun isLogin(): Boolean {
        return UserManage.getInstance().isLogin
    }
}
