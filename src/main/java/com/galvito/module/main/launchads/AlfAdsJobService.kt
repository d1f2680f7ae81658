/*
 * Fetches launch-screen ad data in the background on a periodic schedule:
 * startDownloadLaunchAdsJob registers this JobService with the system JobScheduler, and each run
 * of onStartJob requests ads through MainApi and stores the result with AlfAdsModel.saveLauchAds.
 */
package com.galvito.module.main.launchads

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.galvito.module.main.http.MainApi
import com.app.hubert.guide.util.LogUtil
import com.blankj.utilcode.util.NetworkUtils
import com.lib.common.AlfApplication
import com.lib.common.entity.AlfAdsModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/***
 * 后台处理定时下载的任务类
 */
class AlfAdsJobService : JobService() {

    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        try {
            LogUtil.d("onStartJob-->")
            // With no connection no request is made and this run ends here; the next periodic run
            // tries again.
            if (!NetworkUtils.isConnected()){
                return false
            }
            // The request runs on the IO scheduler, and the result is saved on the main thread.
            MainApi.instance.loadAdsData("91")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    //下载广告数据
                    AlfAdsModel.saveLauchAds(data.result)
                }) { throwable ->
                    throwable.stackTrace
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        LogUtil.d("onStopJob-->")
        return false
    }

    companion object{

        val JOB_INFO_ID = 10001
        /**
         * 1 * 60 * 60 * 6 * 1000 = 21,600,000 ms, so the job repeats every six hours.
         */
        val JOB_PERIODIC: Long = 1 * 60 * 60 * 6 * 1000

        @JvmStatic
        fun startDownloadLaunchAdsJob(){
            // JobScheduler exists only from API 21, so older devices get no job.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    val jobScheduler = AlfApplication.getInstance().getSystemService(
                        Context.JOB_SCHEDULER_SERVICE
                    ) as JobScheduler

                    val mServiceComponent = ComponentName(
                        AlfApplication.getInstance(),
                        AlfAdsJobService::class.java
                    )
                    // With a fixed ID, scheduling again replaces the earlier job that has this ID
                    // rather than adding a second one.
                    val jobinfo = JobInfo.Builder(JOB_INFO_ID, mServiceComponent).setPeriodic(
                        JOB_PERIODIC
                    ).build()
                    jobScheduler.schedule(jobinfo)
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
    }
}
