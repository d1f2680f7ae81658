/*
 * Shows one launch ad and then moves to the main screen exactly once. getAds in initData leads to
 * playAds, which shows the saved file and schedules toMainTask after adTimeLong seconds. Skip, a
 * tap on the ad and the timer all go through toMain, which the toMain flag guards.
 */
package com.galvito.module.main.launchads

import android.graphics.BitmapFactory
import android.os.Handler
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.galvito.app_baselib.base.BaseActivity
import com.galvito.module.main.R
import com.lib.common.activity.WebViewActivity
import com.lib.common.entity.AlfAdsEntity
import com.lib.common.entity.AlfAdsModel
import kotlinx.android.synthetic.main.activity_launch_ads.*

/**
 * 启动广告页：播放一条当前有效的启动广告（图片或视频，adTimeLong 秒，可跳过），否则直接进入主页
 */
@Route(path = "/main/ads/LaunchAdsActivity")
class LaunchAdsActivity : BaseActivity(), LaunchAdsContract.IView {

    private lateinit var presenter: LaunchAdsPresenter
    // A Handler made with the activity on its thread. Reusing the same toMainTask object lets
    // removeCallbacks cancel the timer.
    private val handler = Handler()
    private val toMainTask = Runnable { toMain() }
    private var toMain = false

    override fun getLayoutId(): Int {
        return R.layout.activity_launch_ads
    }

    override fun initView() {
        presenter = LaunchAdsPresenter(this)
        tv_skip.setOnClickListener { toMain() }
    }

    override fun initData() {
        presenter.getAds()
    }

    /**
     * srcType 2 is a video, anything else a picture; the file is the one saved for its srcMd5.
     */
    override fun playAds(currentLaunchAds: AlfAdsEntity) {
        val path = AlfAdsModel.getCurrentAdsPath(currentLaunchAds.srcMd5)
        if (currentLaunchAds.srcType == 2) {
            iv_ads.visibility = View.GONE
            vv_ads.visibility = View.VISIBLE
            vv_ads.setVideoPath(path)
            vv_ads.start()
        } else {
            // decodeFile gives null for a missing or unreadable file, which leaves the picture
            // empty while the timer still runs.
            iv_ads.setImageBitmap(BitmapFactory.decodeFile(path))
        }
        // 点击广告：进入主页，并在其上打开广告链接
        (if (currentLaunchAds.srcType == 2) vv_ads else iv_ads).setOnClickListener {
            toMain()
            if (!currentLaunchAds.link.isNullOrEmpty()) {
                WebViewActivity.launch(this, currentLaunchAds.link, getString(R.string.launch_ads))
            }
        }
        // Example: an adTimeLong of 5 runs toMain after 5000 ms. Multiplying by 1000L makes the
        // delay a Long.
        handler.postDelayed(toMainTask, currentLaunchAds.adTimeLong * 1000L)
    }

    override fun toMain() {
        // 跳过、倒计时结束和点击广告都会到这里，只进入一次主页
        if (toMain) return
        toMain = true
        // Cancels the pending timer after a skip or a tap so it does not fire later.
        handler.removeCallbacks(toMainTask)
        ARouter.getInstance().build("/main/mainActivity").navigation(this)
        finish()
    }

    override fun onDestroy() {
        // Removes the timer when the activity goes away without reaching toMain, so nothing
        // navigates from a destroyed screen.
        handler.removeCallbacks(toMainTask)
        super.onDestroy()
    }
}
