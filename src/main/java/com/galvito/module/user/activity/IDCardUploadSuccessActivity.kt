/*
 * Confirmation screen after an ID card submission: launch puts the given name in the USER_NAME
 * extra, initView shows it in tv_name, and the confirm button only finishes the screen.
 */
package com.galvito.module.user.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView

import com.galvito.app_baselib.base.BaseActivity
import com.galvito.module.user.R

/**
 * 提交成功
 */
class IDCardUploadSuccessActivity : BaseActivity() {

    companion object {

        const val USER_NAME = "USER_NAME"

        @JvmStatic
        fun launch(activity: Activity, name: String) {
            val mIntent = Intent(activity, IDCardUploadSuccessActivity::class.java)
            mIntent.putExtra(USER_NAME, name)
            activity.startActivity(mIntent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_idcard_upload_success
    }

    override fun initData() {

    }

    override fun initView() {
        // getStringExtra gives null when started without launch, so tv_name then shows no text.
        val name = intent.getStringExtra(USER_NAME)
        findViewById<TextView>(R.id.tv_name).text = name
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            finish()
        }
    }
}
