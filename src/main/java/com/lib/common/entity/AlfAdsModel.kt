/*
 * Keeps advertisement records in the local database and tracks their media files, whose local
 * paths are stored in shared preferences under each record's source MD5. saveLauchAds replaces all
 * launch ads (ad type "91") with a new list. It saves a record at once if its file is already on
 * disk, or only after that file finishes downloading. getCurrentLaunchAds reads the saved launch
 * ads back and rotates through them with an index persisted under PLAY_INDEX, so each call moves
 * to the next ad.
 */
package com.lib.common.entity

import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.http.download.DownloadApi
import com.galvito.app_baselib.http.download.DownloadCallBack
import com.galvito.app_baselib.http.download.DownloadUtils
import com.galvito.app_baselib.utils.SharedPreferencesUtils
import com.blankj.utilcode.util.PathUtils
import com.greendao.AlfAdsEntityDao
import com.greendao.DaoSession
import com.lib.common.db.DbHelper
import java.io.File

object AlfAdsModel {

    private val PIC_SERVER_URL = Constants.getServerUrl() + "/api-file/fileImage/download?url="
    /**
     * Preference key that holds the position of the last launch ad returned.
     */
    var PLAY_INDEX = "PLAY_INDEX"

    /**
     * Only an existing row found by adCode is replaced, and only when updateAt differs; copying
     * the stored id makes insertOrReplace overwrite that row. A code not yet in the database is
     * not inserted.
     */
    fun saveOrUpdate(alfAdsEntity: AlfAdsEntity) {
        val daoSession: DaoSession = DbHelper.getInstance().daoSession
        val queryAdsList = daoSession.alfAdsEntityDao.queryBuilder().where(AlfAdsEntityDao.Properties.AdCode.eq(alfAdsEntity.adCode)).list()
        if (queryAdsList.isNotEmpty()) {
            val alfAds = queryAdsList[0]
            if (alfAds.updateAt != alfAdsEntity.updateAt) {
                alfAdsEntity.id = alfAds.id
                DbHelper.getInstance().daoSession.alfAdsEntityDao.insertOrReplace(alfAdsEntity)
            }
        }
    }

    /**
     * Returns null rather than an empty list when the query throws; no matching rows give an empty
     * list.
     */
    fun getlaunchAdsList(): List<AlfAdsEntity>? {
        try {
            val daoSession: DaoSession = DbHelper.getInstance().daoSession
            return daoSession.alfAdsEntityDao.queryBuilder()
                    .where(AlfAdsEntityDao.Properties.AdType.eq("91"))
                    .list()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The path comes from the MD5 lookup; the file's existence is not checked here.
     */
    fun getCurrentAdsFile(srcmd5: String): File {
        return File(SharedPreferencesUtils.getFilePathByMd5(srcmd5))
    }

    fun getCurrentAdsPath(srcmd5: String): String {
        return SharedPreferencesUtils.getFilePathByMd5(srcmd5)
    }

    fun saveLauchAds(alfAdsEntitys: List<AlfAdsEntity>) {
        // An empty list, or one whose first entry is a banner ad, leaves the stored launch ads
        // unchanged; only the first entry is checked.
        if (alfAdsEntitys.isEmpty()) {
            return
        }

        if (alfAdsEntitys[0].isBannerAds) {
            return
        }

        // 删除旧的启动数据,将最新的数据存起来
        val daoSession: DaoSession = DbHelper.getInstance().daoSession
        // All old launch ads are deleted before any new ones are saved.
        val launchAds = daoSession.alfAdsEntityDao.queryBuilder().where(AlfAdsEntityDao.Properties.AdType.eq("91")).list()
        launchAds.forEach {
            DbHelper.getInstance().daoSession.alfAdsEntityDao.delete(it)
        }
        // 存入新的数据，同时检测满足条件资源是否已下载
        alfAdsEntitys.forEachIndexed { index, alfAdsEntity ->
            val filePath = getFilePath(alfAdsEntity)
            // A record whose file is missing is saved only when its download completes, so an
            // error leaves it out of the database.
            if (filePath.isNotEmpty() && File(filePath).exists()) {
                DbHelper.getInstance().daoSession.alfAdsEntityDao.save(alfAdsEntity)
            } else {
                // 媒体文件不存在，开始下载
                val fileDir = PathUtils.getExternalAppDataPath()
                // For index 2 with suffix "jpg" this gives "ads_<current millis>_2.jpg"; the time
                // and index keep names from colliding within one call.
                val fileName = "ads_" + System.currentTimeMillis() + "_" + index + "." + alfAdsEntity.fileSuffix
                val observable = DownloadApi.getInstance().download(alfAdsEntity.srcPath)
                DownloadUtils.downloadFile(observable, fileDir, fileName, object : DownloadCallBack {
                    override fun onProgress(progress: Int, total: Long, speed: Long) {
                    }

                    override fun onCompleted(file: File) {
                        file.exists()
                        // Storing the MD5-to-path mapping lets getFilePath find the file on a
                        // later call and skip the download.
                        SharedPreferencesUtils.setParam(alfAdsEntity.srcMd5, file.absolutePath)
                        DbHelper.getInstance().daoSession.alfAdsEntityDao.save(alfAdsEntity)
                    }

                    override fun onError(e: Throwable) {
                    }
                })
            }
        }
    }

    private fun getFilePath(entity: AlfAdsEntity): String {
        // A null MD5 gives an empty path, which saveLauchAds treats as a missing file.
        if (entity.srcMd5 != null) {
            return SharedPreferencesUtils.getFilePathByMd5(entity.srcMd5)
        }
        return ""
    }

    fun getCurrentLaunchAds(): AlfAdsEntity? {
        // Trace with 3 ads and a stored index of 0: this call returns ad 1 and stores 1, the next
        // returns ad 2, and the one after that returns ad 0 because 2 + 1 is not below 3. A stored
        // index past the end of a shorter list also restarts at 0.
        var index = SharedPreferencesUtils.getParam(PLAY_INDEX, 0) as Int
        val alfAds = getlaunchAdsList()
        if (alfAds == null || alfAds.size <= 0) {
            return null
        }
        return if ((index + 1) < alfAds.size) {
            index++
            SharedPreferencesUtils.setParam(PLAY_INDEX, index)
            alfAds.get(index)
        } else {
            index = 0
            SharedPreferencesUtils.setParam(PLAY_INDEX, index)
            alfAds.get(index)
        }
    }

    fun clearDownloadFile(srcMd5: String) {
        // Clears the preference entry under srcMd5; the downloaded file itself is not deleted
        // here.
        SharedPreferencesUtils.clear(srcMd5)
    }
}
