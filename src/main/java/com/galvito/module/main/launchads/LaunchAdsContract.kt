/*
 * Pairs the launch-ad screen's view callbacks with the presenter's single ad-loading request.
 */
package com.galvito.module.main.launchads

import com.lib.common.entity.AlfAdsEntity

class LaunchAdsContract {

    interface IView {
        fun playAds(currentLaunchAds : AlfAdsEntity)

        /**
         * 前往主页
         */
        fun toMain()
    }

    interface IPresenter{
        /**
         * 加载广告
         */
        fun getAds()
    }

}
