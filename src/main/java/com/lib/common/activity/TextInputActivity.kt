/*
 * Edits one line of text for a calling activity and returns it as a result. launch puts a title
 * and a starting value into the intent and starts this screen for a result. initView reads them
 * back, pre-fills and focuses the field, and adds a save action to the title bar. Saving non-empty
 * text returns it under the "content" extra with RESULT_OK and finishes, while empty text only
 * shows a toast.
 */
package com.lib.common.activity

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.View
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.lib.common.R
import com.lib.common.base.BaseHttpActivity
import kotlinx.android.synthetic.main.activity_text_input.*

class TextInputActivity : BaseHttpActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_text_input
    }

    override fun createPresenter(): IBaseContract.IPresenter? = null

    override fun initData() {

    }

    override fun initView() {
        val title = intent.getStringExtra(TITLE)
        val value = intent.getStringExtra(VALUE)

        // A non-empty starting value gets the cursor at its end: for "abc" the selection index is
        // 3, after the last character.
        if (!TextUtils.isEmpty(value)) {
            et_content.setText(value)
            et_content.setSelection(value.length)
        }
        et_content.isFocusable = true
        et_content.isFocusableInTouchMode = true
        et_content.requestFocus()

        mTitleBar.initTitleBar(this, title)
        // The hint is built from the title, so the title given to launch also sets the placeholder
        // text.
        et_content.hint = "请输入$title"
        // Only this exact title switches to the phone keyboard; any other title keeps the layout's
        // input type.
        if (title == "手机号码")
            et_content.inputType = InputType.TYPE_CLASS_PHONE;

        mTitleBar.addRightTextView("保存", View.OnClickListener {
            // Both branches return the text the same way and differ only in the toast shown for an
            // empty field.
            if (title == "身份证") {
                if (!TextUtils.isEmpty(et_content.text)) {
                    val intent = Intent()
                    intent.putExtra("content", et_content.text.toString())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    showToast("请输身份证")
                }
            } else {
                if (!TextUtils.isEmpty(et_content.text)) {
                    val intent = Intent()
                    intent.putExtra("content", et_content.text.toString())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    showToast("请输入内容")
                }
            }
        })
    }
    companion object {

        /**
         * 标题
         */
        const val TITLE = "TITLE"
        /**
         * 内容
         */
        const val VALUE = "VALUE"
        /**
         * 请求码
         */
        const val REQUEST_CODE = "request_code"

        /**
         * The requestCode given here is the one passed to startActivityForResult, so the caller
         * must match it in onActivityResult.
         */
        @JvmStatic
        fun launch(activity: Activity, title: String, value: String, requestCode: Int) {
            val mIntent = Intent(activity, TextInputActivity::class.java).apply {
                putExtra(TITLE,title)
                putExtra(VALUE,value)
                putExtra(REQUEST_CODE,requestCode)
            }


            activity.startActivityForResult(mIntent, requestCode)
        }
    }
}
