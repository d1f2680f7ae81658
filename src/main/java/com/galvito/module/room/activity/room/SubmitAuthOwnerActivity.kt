/*
 * Shows a confirmation screen after an authentication or add request has been submitted. The
 * submitter's name and several boolean flags come in as intent extras. initView picks one tip
 * message from those flags and the current account type, and posts SubmitAuthIdentitySuccessEvent.
 * Both the back and close buttons leave the screen the same way.
 */
package com.galvito.module.room.activity.room

import android.widget.ImageView
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.base.BaseActivity
import com.galvito.module.room.R
import com.alibaba.android.arouter.launcher.ARouter

import org.greenrobot.eventbus.EventBus

/**
 * 提交房主认证成功
 */
class SubmitAuthOwnerActivity : BaseActivity() {

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_submit_auth_owner
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_name).text = intent.getStringExtra("real_name");
        val isapprove = intent.getBooleanExtra("isapprove", false);
        val is_applyowner = intent.getBooleanExtra("is_applyowner", false);
        val is_add = intent.getBooleanExtra("is_add", false);
        // The flags are checked in order: isapprove, then is_add, then is_applyowner. Only when
        // none of them is set do the account type and frome_apply_type decide the message.
        val frome_apply_type = intent.getBooleanExtra("frome_apply_type", false);
        if(isapprove){
            findViewById<TextView>(R.id.tv_success_tips).text = "认证成功，待物业审核！";
        }else if(is_add){
            findViewById<TextView>(R.id.tv_success_tips).text = "添加成功！";
        }else if(is_applyowner){
            findViewById<TextView>(R.id.tv_success_tips).text = "房屋认证成功！";
        }else{
            val accountTypeInfo = UserManage.getInstance().getAccountTypeInfo()
            // The "added" text needs accountType 2 and frome_apply_type false. Otherwise, and also
            // when there is no account info, the tip says the request is submitted and waiting for
            // the owner's review.
            if(accountTypeInfo != null && accountTypeInfo.accountType == 2 && frome_apply_type == false){
                findViewById<TextView>(R.id.tv_success_tips).text = "添加成功！"
            }else{
                findViewById<TextView>(R.id.tv_success_tips).text = "已提交，待业主审核！"
            }

        }
        // This is posted each time initView runs, before any button is pressed.
        EventBus.getDefault().post(SubmitAuthIdentitySuccessEvent())

        findViewById<ImageView>(R.id.btn_back).setOnClickListener{
            // Unless the screen came from an add, it routes to "/main/mainActivity" before
            // finishing. The close button below does the same.
            if (!is_add){
                ARouter.getInstance().build("/main/mainActivity").navigation(this)
            }
            finish()
        }
        findViewById<TextView>(R.id.btn_close).setOnClickListener{
            if (!is_add){
                ARouter.getInstance().build("/main/mainActivity").navigation(this)
            }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
