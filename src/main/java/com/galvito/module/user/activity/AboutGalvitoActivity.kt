/*
 * Shows the About screen, which needs no presenter. It displays the app version and an agreement
 * text with two clickable ranges. Each range opens a WebViewActivity for its own URL and title.
 * Both ranges are drawn in the same red with no underline.
 */
package com.galvito.module.user.activity

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.module.user.R
import com.blankj.utilcode.util.AppUtils
import com.lib.common.activity.WebViewActivity
import com.lib.common.base.BaseHttpActivity
import com.lib.common.widget.TitleBar

class AboutGalvitoActivity : BaseHttpActivity() {
    override fun initData() {

    }

    override fun createPresenter(): IBaseContract.IPresenter? {
        // Returning null means this screen makes no presenter-driven requests.
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_galvito
    }

    override fun initView() {
        val titleBar = findViewById<TitleBar>(R.id.mTitleBar)
        titleBar.initTitleBar(this, getString(R.string.user_about_galvito))

        val tvVersionName = findViewById<TextView>(R.id.tv_version_name)
        // The version name gets a "V" prefix, so version 1.2.0 is shown as "V1.2.0".
        tvVersionName.text = "V" + AppUtils.getAppVersionName()
        val agreementStr = SpannableStringBuilder(getString(R.string.user_agreement))

        val tvAgreement = findViewById<TextView>(R.id.tv_agreement)
        // Without LinkMovementMethod the ClickableSpans below would be drawn but would not receive
        // taps.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()

        // The span covers characters 0 to 3, since the end index 4 is exclusive. These fixed
        // offsets only match if the user_agreement string keeps its layout in every translation.
        agreementStr.setSpan(object : ClickableSpan() {

            override fun onClick(view: View?) {

                WebViewActivity.launch(
                    this@AboutGalvitoActivity,
                    Constants.SERVICE_AGREEMENT_URL,
                    getString(R.string.service_agreement)
                )

            }

            // This overrides ClickableSpan's default link style, removing the underline and
            // setting the span colour.
            override fun updateDrawState(ds: TextPaint) {

                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.red_ce3d3a)

            }

        }, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        // The second span covers characters 5 to 8, so character 4 between the two ranges stays
        // plain text.
        agreementStr.setSpan(object : ClickableSpan() {

            override fun onClick(view: View?) {

                WebViewActivity.launch(
                    this@AboutGalvitoActivity,
                    Constants.PRIVACY_PROTOCOL_URL,
                    getString(R.string.privacy_agreement)
                )

            }

            override fun updateDrawState(ds: TextPaint) {

                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.red_ce3d3a)

            }

        }, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvAgreement.text = agreementStr
        // A transparent highlight stops the TextView from painting a coloured background behind a
        // span while it is pressed.
        tvAgreement.highlightColor = resources.getColor(android.R.color.transparent)
    }


}
