/*
 * Presents a back button and two entry layouts that open /room/MemberManageActivity through
 * ARouter. The two entries differ only in the view_account_type extra, which is 1 or 2.
 */
package com.galvito.module.room.activity.member

import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import com.galvito.app_baselib.base.BaseActivity
import com.galvito.module.room.R
import com.alibaba.android.arouter.launcher.ARouter

@Deprecated(message = "减少层级, 废弃页面")
class SelectMemberTypeActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_select_memeber_type
    }

    override fun initView() {
        initListener()
    }

    override fun initData() {
    }

    private fun initListener() {
        // Back simply finishes the screen.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Passing this activity to navigation() starts the target from the activity context.
        findViewById<ConstraintLayout>(R.id.layout_member).setOnClickListener {
            ARouter.getInstance()
                .build("/room/MemberManageActivity")
                .withInt("view_account_type", 1)
                .navigation(this@SelectMemberTypeActivity)
        }
        findViewById<ConstraintLayout>(R.id.layout_member_type).setOnClickListener {
            ARouter.getInstance()
                .build("/room/MemberManageActivity")
                .withInt("view_account_type", 2)
                .navigation(this@SelectMemberTypeActivity)
        }
    }
}
