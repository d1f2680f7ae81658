/*
 * Shows a new app version's title and change log, then installs that version or downloads it
 * first. setUpdateInfo must supply the bean and the manager beforehand, because convertView reads
 * mUpdateApp and installApp dereferences it with !!. The update button leads to installApp. That
 * method installs a file that is already there, or starts a download whose callbacks relabel the
 * button and install when it finishes. For a constraint update the refuse button and its divider
 * are hidden, and the dialog stays open after installing.
 */
package com.galvito.module.main

import android.Manifest
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.galvito.app_baselib.base.BaseDialogFragment
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.baselib.permission.annotation.PermissionDenied
import com.lib.common.dialog.PermissionDialogUtil
import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager
import com.vector.update_app.service.DownloadService
import com.vector.update_app.utils.AppUpdateUtils

import java.io.File

class UpdateAppDialog : BaseDialogFragment() {

    private var mUpdateApp: UpdateAppBean? = null
    private var updateAppManager: UpdateAppManager? = null
    private lateinit var tv_title: TextView
    private lateinit var tv_update_content: TextView
    private lateinit var btn_refuse: TextView
    private lateinit var btn_update: TextView
    private lateinit var id_line: View

    override fun getLayoutId(): Int {
        return R.layout.dialog_update_app
    }
    
    companion object {
        @JvmStatic
        fun newInstance(): UpdateAppDialog {
            return UpdateAppDialog()
        }
    }
    
    /**
     * If mUpdateApp is still null here, the title and log keep their layout defaults and the
     * refuse button keeps its layout visibility. The click listeners are set either way.
     */
    override fun convertView(holder: View, dialog: BaseDialogFragment?) {
        tv_title = holder.findViewById(R.id.tv_title)
        tv_update_content = holder.findViewById(R.id.tv_update_content)
        btn_refuse = holder.findViewById(R.id.btn_refuse)
        btn_update = holder.findViewById(R.id.btn_update)
        id_line = holder.findViewById(R.id.id_line)
        btn_refuse.setOnClickListener {
            dismiss()
        }
        btn_update.setOnClickListener {
            permissionInstallApp()
        }
        if (mUpdateApp != null) {
            tv_title.setText(mUpdateApp!!.newVersion + "更新内容")
            tv_update_content.setText(mUpdateApp!!.updateLog)
            if (mUpdateApp!!.isConstraint) {
                id_line.setVisibility(View.GONE)
                btn_refuse.setVisibility(View.GONE)
            } else {
                btn_refuse.setVisibility(View.VISIBLE)
                id_line.setVisibility(View.VISIBLE)
            }
        }
    }


    /**
     * 安装App
     */
    @PermissionBegin(requestCode = 1001, value = [Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE])
    fun permissionInstallApp() {
        installApp()
    }


    fun permissionCancel() {

    }


    @PermissionDenied
    fun permissionDenied() {
        PermissionDialogUtil.permissionDenied(activity)
    }





    /**
     * Returns this so the call can be chained after newInstance. It only stores the two objects,
     * so calling it after convertView has run does not refresh the texts already shown.
     */
    fun setUpdateInfo(
        updateApp: UpdateAppBean,
        updateAppManager: UpdateAppManager
    ): UpdateAppDialog {
        this.updateAppManager = updateAppManager
        mUpdateApp = updateApp
        return this
    }

    /**
     * Checks for an already downloaded file first. If the update is not constraint, it installs
     * and closes the dialog. If it is constraint, it relabels the button and installs but leaves
     * the dialog open with no refuse button.
     */
    private fun installApp() {
        val appFile = AppUpdateUtils.getAppFile(mUpdateApp)
        if (appFile.exists()) {
            if (!mUpdateApp!!.isConstraint) {
                AppUpdateUtils.installApp(activity, appFile)
                dismiss()
            } else {
                btn_update.setText("安装")
                AppUpdateUtils.installApp(activity, AppUpdateUtils.getAppFile(mUpdateApp))
            }
        } else {
            // When there is no local file, a download starts. A constraint update never reaches
            // the dismiss below, so its dialog stays up for the download callbacks.
            downloadApp()
            if (mUpdateApp!!.isHideDialog && !mUpdateApp!!.isConstraint) {
                //如果不显示对话框 且不是强制更新则直接dismiss
                dismiss()
            }
        }
    }

    private fun downloadApp() {
        // If no manager was given through setUpdateInfo, nothing is downloaded and the button
        // keeps its label.
        if (updateAppManager != null) {
            // Kept here: once the dialog is dismissed, activity and context are null.
            val host = activity
            updateAppManager!!.download(object : DownloadService.DownloadCallback {
                override fun onStart() {
                    btn_update.setText("正在下载...")

                }

                override fun onProgress(progress: Float, totalSize: Long) {


                }

                override fun setMax(totalSize: Long) {

                }

                override fun onFinish(file: File?): Boolean {
                    btn_update.setText("安装")
                    AppUpdateUtils.installApp(host, file)
                    return true
                }

                // Restores the button label and shows the service's message in a long toast.
                // Pressing the button again runs installApp, which starts a new download because
                // no file exists.
                override fun onError(msg: String?) {
                    btn_update.setText("升级")
                    Toast.makeText(host, "下载失败：$msg", Toast.LENGTH_LONG).show()
                }

                override fun onInstallAppAndAppOnForeground(file: File?): Boolean {
                    return true
                }
            })
        }
    }
}
