/*
 * Shows a white light-mode status bar and a back button that closes the screen, while the apply
 * button calls BindHousAct.launch with this activity as context and then finishes.
 */
package com.galvito.module.room.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.base.BaseActivity
import com.galvito.app_baselib.utils.statusbarutils.StatusBarUtil
import com.galvito.module.room.R
import com.galvito.module.room.activity.room.BindHousAct

/**
 * Screen whose apply button hands off to binding a home (city, community, room) and then closes
 * itself.
 */
@Route(path = "/room/AuthorizeActivity")
class AuthorizeActivity : BaseActivity(){

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_authorize
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColorAndBarLightMode(this,resources.getColor(R.color.white),true)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_apply).setOnClickListener {
            BindHousAct.launch(this)
            // Finishing right after the launch call removes this screen, so leaving the next step
            // does not come back here.
            finish()
        }
    }
}
