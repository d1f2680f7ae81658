/*
 * Shows a one-time, non-cancelable agreement dialog unless a stored preference flag already reads
 * true. show builds a spannable text in which the two bracketed agreement titles become colored
 * links that open WebViewActivity, then wraps the inflated content in a DialogPlus with a footer.
 * The footer's agree button stores the flag and dismisses the dialog, and its exit button ends the
 * app through AlfApplication.
 */
package com.galvito.module.main

import android.app.Activity
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.utils.SharedPreferencesUtils
import com.app.hubert.guide.util.ScreenUtils
import com.lib.common.AlfApplication
import com.lib.common.activity.WebViewActivity
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

object UserAgreementDialog {

    /**
     * Preference key for the agree flag; the private setter means only this object can reassign
     * it.
     */
    var IS_AGREE_KEY: String = "is_first_show_key"
        private set
    /**
     * Read from the stored flag each time, so an agree counts for the rest of the process too.
     */
    val isAgree: Any? get() = SharedPreferencesUtils.getParam(IS_AGREE_KEY, false)

    fun show(context: Activity) {
        // The getter returns Any?, so only a stored Boolean true skips the dialog; false, null or
        // any other value shows it.
        if (isAgree == true) return
        val contentText = "我们深知个人隐私的重要性，在您使用我们的产品和服务时所提供的个人信息，将只用于本《隐私协议》中规定的用途，为了您更好的使用本APP，请您在使用前仔细阅读并确定您已充分理解本《隐私协议》的内容。\n\n如果您同意《隐私协议》 《用户协议》，\n请点击“继续使用”开始使用我们的产品和服务。"
        // lastIndexOf picks the final occurrence, the titles in the closing sentence rather than
        // earlier mentions of the privacy title; each end index is start plus 6, the title's
        // length with its brackets, since setSpan's end is exclusive.
        val usergreementStartIndex = contentText.lastIndexOf("《用户协议》")
        val usergreementEndIndex = usergreementStartIndex + "《用户协议》".length
        val privacyStartIndex = contentText.lastIndexOf("《隐私协议》")
        val privacyEndIndex = privacyStartIndex + "《隐私协议》".length
        val ssb = SpannableStringBuilder()
        val userGreementClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.launch(context, Constants.SERVICE_AGREEMENT_URL,
                    context.getString(R.string.service_agreement))
            }
        }
        val privacyClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.launch(context, Constants.PRIVACY_PROTOCOL_URL, context.getString(R.string.privacy_agreement))
            }
        }

        ssb.append(contentText)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the link from spreading onto text inserted at either
        // edge.
        ssb.setSpan(userGreementClickableSpan, usergreementStartIndex, usergreementEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(privacyClickableSpan, privacyStartIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val span = ForegroundColorSpan(Color.parseColor("#d43426"))
        // A span object can only cover one range, so each link gets its own color span
        val privacySpan = ForegroundColorSpan(Color.parseColor("#d43426"))
        ssb.setSpan(span, usergreementStartIndex, usergreementEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(privacySpan, privacyStartIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_user_agreement, null)
        val contentTv = view.findViewById<TextView>(R.id.tv_content)
        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpans.
        contentTv.movementMethod = LinkMovementMethod.getInstance()

        contentTv.text = ssb

        val dialog = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(view))
            .setContentWidth(ScreenUtils.dp2px(context, 310))
            .setCancelable(false)
            .setGravity(Gravity.CENTER)
            .setContentBackgroundResource(R.drawable.bg_user_agreement_dialog)
            .setFooter(R.layout.dialog_user_agreement_footer)
            .create()
        // The buttons belong to the footer layout, so they are looked up on footerView, not on the
        // inflated content view.
        val agreeBtn = dialog.footerView.findViewById<TextView>(R.id.btn_agree)
        agreeBtn.setOnClickListener {
            // The flag is stored before dismissing, so later show calls return early.
            SharedPreferencesUtils.setParam(IS_AGREE_KEY, true)
            dialog.dismiss()
        }

        val exitBtn = dialog.footerView.findViewById<TextView>(R.id.btn_exit)
        exitBtn.setOnClickListener {
            AlfApplication.getInstance().exitApp()
        }
        dialog.show()

    }
}
