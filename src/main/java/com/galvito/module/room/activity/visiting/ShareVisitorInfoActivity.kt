/*
 * Shows a visit invitation passed in through an Intent and lets the user share it by SMS, QQ or
 * WeChat. The launch helper puts the visit record into the Intent, and initView reads it back into
 * visitEntity, fills the text fields and draws a QR code. Every share path builds the same link:
 * the HTML5 base URL followed by the Base64 form of the visit record id. onClick picks the
 * channel: SMS hands a prefilled message to the messaging app, while QQ and WeChat go through
 * JShareInterface in share, which reports the outcome as a toast.
 */
package com.galvito.module.room.activity.visiting

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatActionListener
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.wechat.Wechat

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.base.BaseActivity
import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.module.room.R
import com.galvito.module.room.entity.AddVisitRecordRequest
import com.galvito.module.room.tools.EncodingQrcode
import com.blankj.utilcode.util.EncodeUtils
import com.lib.common.utils.DisplayUtils
import com.lib.common.widget.TitleBar

import java.io.File

import kotlin.jvm.JvmStatic

/**
 * 分享访客信息
 */

class ShareVisitorInfoActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key under which launch stores the visit record and initView reads it back.
         */
        val VISIT_ENTITY: String = "VISIT_ENTITY"

        /**
         * Starts this screen. With a null visitEntity no extra is added, so the screen shows empty
         * fields and no QR code.
         */
        @JvmStatic
        fun launch(activity: Activity, visitEntity: AddVisitRecordRequest?) {
            val mIntent = Intent(activity, ShareVisitorInfoActivity::class.java)
            visitEntity?.let {
                mIntent.putExtra(VISIT_ENTITY, it)
            }
            activity.startActivity(mIntent)
        }
    }

    /**
     * Set only in initView. It stays null when the screen is launched without a record, and then
     * no share action actually shares anything.
     */
    private var visitEntity: AddVisitRecordRequest? = null

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_share_visitor_info
    }

    override fun initView() {

        findViewById<TitleBar>(R.id.mTitleBar).initTitleBar(this, "分享")
        // The extra is read with getSerializableExtra and cast back, so the record must travel as
        // a Serializable.
        intent.getSerializableExtra(VISIT_ENTITY)?.let {
            visitEntity = it as AddVisitRecordRequest
        }
        findViewById<TextView>(R.id.tv_user_name).text = visitEntity?.name
        // A null start or end time leaves the field's text null instead of calling the formatter.
        findViewById<TextView>(R.id.ed_start_date).text =  visitEntity?.startTime?.let {
            DateUtils.getFormatedDate(it, DateUtils.formaterYMDHMS3, "")
        }
        findViewById<TextView>(R.id.ed_end_date).text =  visitEntity?.endTime?.let {
            DateUtils.getFormatedDate(it, DateUtils.formaterYMDHMS3, "")
        }
        findViewById<TextView>(R.id.tv_visit_cause).text = visitEntity?.visitCause
        findViewById<TextView>(R.id.tv_invite_code).text = visitEntity?.inviteCode
        visitEntity?.let {
            // The image file lives in the app's external files directory under img. It is
            // recreated empty each time, then createQRImage writes into it and the result is
            // decoded back into the ImageView.
            var file = File(getExternalFilesDir("img"), "qrcode.png")
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            // Example: an id of "abc" becomes UTF-8 bytes and then Base64 "YWJj", so the link is
            // the HTML5 base URL plus "YWJj". SMS and share build this same link.
            val qrUrl = Constants.getHtml5Url()+ EncodeUtils.base64Encode2String(it.visitRecordId!!.toByteArray())
            // The QR side length is 100dp converted to pixels for this device.
            EncodingQrcode.createQRImage(qrUrl, DisplayUtils.dp2px(100f), file)
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(bitmap)
        }

    }

    public fun onClick(view: View) {
        when(view.id) {
            R.id.iv_share_sms -> {
                visitEntity?.let {
                    // The SMS text appends the link and asks the visitor to open it and upload a
                    // photo for face-recognition door access during the visit window. It goes to
                    // the visit's phone number.
                    val msg= getShareContent()+"请打开以下网址${Constants.getHtml5Url()+ EncodeUtils.base64Encode2String(it.visitRecordId!!.toByteArray())}，在打开的页面中登记上传照片，以获得该时间段刷脸打开相应门禁的权限。"
                    sendSMS(it.phone!!, msg)
                }
            }
            R.id.iv_share_qq -> {
                // The QQ text holds only the inviter and the address. If visitEntity is null, the
                // message is still built, but share returns without sharing.
                val msg = "【美丽家园】${getUserName()}邀请您到访 ${visitEntity?.address}。"
                share(QQ.Name, msg)
            }
            R.id.iv_share_wechat -> {
                // getShareContent dereferences visitEntity with !!, so this null check must come
                // first.
                if (visitEntity != null) {
                    share(Wechat.Name, getShareContent())
                }

            }
        }
    }

    /**
     * A non-empty profile name from userInfo wins. If userInfo is null or its name is empty, the
     * login phone is returned instead.
     */
    private fun getUserName(): String {
        var userName = UserManage.getInstance().loginPhone
        if (UserManage.getInstance().userInfo!=null && !TextUtils.isEmpty(UserManage.getInstance().userInfo!!.name)){
            userName= UserManage.getInstance().userInfo!!.name
        }
        return userName
    }

    private fun share(platform: String, msg: String) {
        visitEntity?.let {
            val shareParams = ShareParams()
            shareParams.title = "访客邀请"
            shareParams.text = msg
            shareParams.shareType = 3
            shareParams.url = Constants.getHtml5Url() + EncodeUtils.base64Encode2String(it.visitRecordId!!.toByteArray())
            // The app logo is decoded as the share image on every call.
            var bitmap = BitmapFactory.decodeResource(resources, R.mipmap.bg_galvito_logo)
            shareParams.imageData = bitmap

            // The listener only shows a toast for each outcome, prefixed with the platform name
            // passed in.
            JShareInterface.share(platform, shareParams, object : PlatActionListener {
                override fun onComplete(p0: Platform?, p1: Int, p2: HashMap<String, Any>?) {
                    showToast("${platform}分享成功")
                }

                override fun onCancel(p0: Platform?, p1: Int) {
                    showToast("${platform}分享取消")
                }

                override fun onError(p0: Platform?, p1: Int, p2: Int, p3: Throwable?) {
                    showToast("${platform}分享失败")
                }

            })
        }


    }

    /**
     * Requires a non-null visitEntity, and both callers check for this first. Dates here use
     * formaterYMDHM rather than the format shown on screen.
     */
    private fun getShareContent(): String {
        return "【美丽家园】${getUserName()} 邀请您于 ${visitEntity!!.startTime?.let {
            DateUtils.getFormatedDate(it, DateUtils.formaterYMDHM, "")
        }} 至 ${visitEntity!!.endTime?.let {
            DateUtils.getFormatedDate(it, DateUtils.formaterYMDHM, "")
        }} 到访 ${visitEntity?.address}。"
    }

    /**
     * Opens the messaging app with the recipient prefilled through the smsto URI and the text
     * through the sms_body extra. The user still has to send it.
     */
    private fun sendSMS(phone: String, smsBody: String) {
        val smsToUri: Uri = Uri.parse("smsto:$phone")
        val sendIntent = Intent(Intent.ACTION_SENDTO, smsToUri)
        sendIntent.putExtra("sms_body", smsBody)
        startActivity(sendIntent)
    }
}
