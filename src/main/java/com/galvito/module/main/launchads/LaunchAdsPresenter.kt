/*
 * Decides at launch whether to show the stored ad or to go straight to the main screen.
 */
package com.galvito.module.main.launchads

import com.lib.common.entity.AlfAdsModel

class LaunchAdsPresenter constructor(view : LaunchAdsContract.IView) : LaunchAdsContract.IPresenter{

    var view : LaunchAdsContract.IView = view

    override fun getAds() {
        val currentLaunchAds = AlfAdsModel.getCurrentLaunchAds()
        if (currentLaunchAds == null){
            view.toMain()
            return
        }
        val localTime = System.currentTimeMillis()
        // Both bounds are inclusive: with validBeginTime 1000 and validEndTime 2000, a clock of
        // 2000 plays the ad and 2001 falls through to toMain.
        if (localTime >= currentLaunchAds.validBeginTime
            && localTime <= currentLaunchAds.validEndTime) {
            //在有效期内可以播放
            view.playAds(currentLaunchAds)
            return
        }
        view.toMain()
    }

}
