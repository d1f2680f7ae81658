/*
 * A dialog fragment that shows one text field for editing a value under a title, both read from
 * the arguments that newInstance stores. convertView fills the views from those arguments, checks
 * phone input on confirm and passes the text to the listener before dismissing. After the views
 * are set up, a short timer opens the soft keyboard through forceOpenSoftKeyboard.
 */
package com.lib.common.dialog

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.galvito.app_baselib.base.BaseDialogFragment
import com.galvito.app_baselib.utils.VerifyUtil
import com.lib.common.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class TextInputDialog : BaseDialogFragment() {

    /**
     * Set from the arguments in convertView and compared against two fixed titles to choose
     * validation and input type.
     */
    var title: String? = null

    var listener: OnInputResultListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_text_input
    }

    override fun convertView(holder: View, dialog: BaseDialogFragment?) {
        // The non-null assertion throws if the dialog was created without arguments, so create it
        // through newInstance.
        val value = arguments!!.getString(VALUE)
        title = arguments!!.getString(TITLE)
        val et_content = holder.findViewById<EditText>(R.id.et_content)
        et_content.isFocusable = true
        et_content.isFocusableInTouchMode = true
        et_content.requestFocus()

        holder.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        holder.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            // Only the phone-number title is validated, and only when the field is not empty, so
            // an empty field is still passed to the listener as an empty string.
            if (title == "手机号码") {
                if (!TextUtils.isEmpty(et_content.text)) {
                    if (!VerifyUtil.isMobile(et_content.text.toString())) {
                        Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_LONG).show()
                        // Returning from the lambda skips dismiss, so the dialog stays open for
                        // the user to correct the number.
                        return@setOnClickListener
                    }
                }
            }

            if (listener != null) {
                listener!!.onResult(et_content.text.toString())
            }
            dismiss()
        }
        val view: View = holder.findViewById(R.id.tv_title)
        (view as TextView).text = title
        et_content.hint = "请输入" + title

        // Both fixed titles get phone-class input, which gives a numeric keypad.
        if (title == "手机号码" || title == "验证码") {
            et_content.inputType = InputType.TYPE_CLASS_PHONE
        }
        if (!TextUtils.isEmpty(value)) {
            et_content.setText(value)
            // Puts the cursor after the prefilled text; for the value "abc" the selection is 3.
            et_content.setSelection(value.length)
        }

        // The keyboard request waits 100 ms and runs after the view setup; the activity check
        // skips it if the fragment is no longer attached when the timer fires.
        Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            activity?.let {
                forceOpenSoftKeyboard(it)
            }
        }
    }


    /**
     * 强制显示键盘
     *
     * @param context activity
     */
    fun forceOpenSoftKeyboard(context: FragmentActivity) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput is a toggle, so the keyboard is hidden instead if it is already showing.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * 设置输入结果回调
     *
     * @param listener 回调接口
     */
    fun setOnInputResultListener(listener: OnInputResultListener) {
        // The listener can also be assigned through the public property; the confirm handler uses
        // whichever value was set last.
        this.listener = listener
    }

    interface OnInputResultListener {
        fun onResult(content: String)//输入结果回调
    }


    companion object {
        const val VALUE = "VALUE"
        const val TITLE = "TITLE"

        /**
         * JvmStatic lets Java callers use TextInputDialog.newInstance without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(title: String, value: String): TextInputDialog {
            val textInputDialog = TextInputDialog()
            val bundle = Bundle()
            bundle.putString(VALUE, value)
            bundle.putString(TITLE, title)
            textInputDialog.arguments = bundle
            return textInputDialog
        }
    }

}
