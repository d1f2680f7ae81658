/*
 * Shows one message passed in through the launch intent, fills the detail views, and for some
 * message kinds shows agree and refuse buttons. Each button sends an audit or visit-record update
 * through MessagePresenter. The presenter answers through the IMessageContract.IView callbacks. A
 * successful answer hides both buttons and posts UpdataMessageEvent on EventBus. Refusal reasons
 * for visit messages are loaded when the buttons are shown, collected in reasonList, and offered
 * in a bottom dialog when refusing.
 */
package com.galvito.messagelib.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.mvp.contract.IBaseContract
import com.galvito.app_baselib.utils.DateUtils
import com.galvito.messagelib.R
import com.galvito.messagelib.entity.MessageInfo
import com.galvito.messagelib.entity.MessageInfoEntity
import com.galvito.messagelib.mvp.contract.IMessageContract
import com.galvito.messagelib.mvp.presenter.MessagePresenter
import com.lib.common.base.BaseHttpActivity
import com.lib.common.dialog.RefusalReasonsDialog
import com.lib.common.entity.CodeValueEntity
import com.lib.common.event.UpdataMessageEvent
import com.lib.common.utils.GlideUtil
import com.lib.common.widget.TitleBar

import org.greenrobot.eventbus.EventBus

class ProcessingMessageActivity :
    BaseHttpActivity(), IMessageContract.IView {
    companion object {
        const val MESSAGE_INFO = "MESSAGE_INFO"

        /**
         * initView reads the extra back with getSerializableExtra, so the MessageInfo must survive
         * serialization under MESSAGE_INFO.
         */
        @JvmStatic
        fun launch(context: Context, info: MessageInfo) {
            val mIntent = Intent(context, ProcessingMessageActivity::class.java)
            mIntent.putExtra(MESSAGE_INFO, info)
            context.startActivity(mIntent)
        }
    }

    /**
     * Assigned only in createPresenter; any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messagePresenter: MessagePresenter
    /**
     * Filled only by onVisitorCauseRequst and never cleared; it supplies the choices in the
     * refusal dialog.
     */
    private var reasonList = mutableListOf<String>()
    override fun createPresenter(): IBaseContract.IPresenter {
        messagePresenter = MessagePresenter(this, this)
        return messagePresenter
    }

    /**
     * Does nothing while messageInfo is null. When isStatus is "0", it sends the message id with
     * the value 1 to updinformationParam; msgId must then be non-null or !! throws.
     */
    override fun initData() {
        if (messageInfo != null) {
            if (messageInfo!!.isStatus == "0") {
                messagePresenter.updinformationParam(messageInfo!!.msgId!!, 1)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_processing_message
    }

    var messageInfo: MessageInfo? = null

    override fun initView() {
        val mTitleBar = findViewById<TitleBar>(R.id.mTitleBar)!!
        mTitleBar.initTitleBar(this, getString(R.string.msg_message_details))

        // A missing extra finishes the screen, but the click listeners below are still attached.
        // Because messageInfo stays null, no msgType branch matches, so a click does nothing.
        val info: MessageInfo? = intent.getSerializableExtra(MESSAGE_INFO) as MessageInfo?

        if (info == null) {
            finish()
        } else {
            messageInfo = info

            GlideUtil.ins().displayRoundPicture(
                this,
                messageInfo?.msgHeadPicUrl,
                findViewById(R.id.iv_message_icon)
            )
            findViewById<TextView>(R.id.tv_user_name).text = messageInfo?.name
            findViewById<TextView>(R.id.tv_message_title).text = messageInfo?.msgTitle
            findViewById<TextView>(R.id.tv_message_content).text = messageInfo?.msgContent
            // An empty or null msgTime shows an empty date. Otherwise the text is parsed with
            // toLong, so a non-numeric value throws NumberFormatException.
            findViewById<TextView>(R.id.tv_message_date).text =
                if (TextUtils.isEmpty(messageInfo?.msgTime)) "" else DateUtils.getFormatedDate(
                    messageInfo?.msgTime?.toLong()!!,
                    DateUtils.formaterYMDHM,
                    ""
                )

            // Only when informationType is "1" and isOperation is "2" are the buttons made visible
            // and the reason list requested with code "210". In every other case the layout's own
            // visibility is kept.
            if (!TextUtils.isEmpty(messageInfo?.informationType)) {
                if (messageInfo?.informationType == "1") {
                    if (!TextUtils.isEmpty(messageInfo?.isOperation)) {
                        if (messageInfo?.isOperation == "2") {
                            findViewById<TextView>(R.id.btn_refuse)?.visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn_agree)?.visibility = View.VISIBLE
                            messagePresenter.getVisitorCause(
                                "210"
                            )
                        }
                    }
                }
            }
        }


        // For msgType "1", the audit is sent with 1 (the refuse button sends 2). For msgType "2",
        // the visit record is updated with 1 and an empty reason. Any other type does nothing. A
        // null msgId, businessCode or bindUuid makes !! throw.
        findViewById<TextView>(R.id.btn_agree).setOnClickListener {
            if (messageInfo?.msgType == "1") {
                showLoadDialog()
                messagePresenter.houseCertificationAudit(
                    messageInfo?.msgId!!,
                    messageInfo?.businessCode!!, 1
                )
            } else if (messageInfo?.msgType == "2") {
                showLoadDialog()
                messagePresenter.uptVisitRecord(
                    UserManage.instance.accountTypeInfo?.bindUuid!!,
                    messageInfo?.businessCode!!,
                    1,
                    ""
                )
            }
        }

        // For msgType "2", nothing is sent at first. The loading dialog and request start only
        // after a reason is picked, and the picked text is sent with the value 2.
        findViewById<TextView>(R.id.btn_refuse).setOnClickListener {
            if (messageInfo?.msgType == "1") {
                showLoadDialog()
                messagePresenter.houseCertificationAudit(
                    messageInfo?.msgId!!,
                    messageInfo?.businessCode!!, 2
                )
            } else if (messageInfo?.msgType == "2") {
                // The dialog is built from reasonList, which stays empty until
                // onVisitorCauseRequst has run.
                val dialog = RefusalReasonsDialog.newInstance(reasonList as ArrayList<String>)
                dialog.setShowBottom(true)
                    .show(supportFragmentManager)
                dialog.setOnItemClickListener(object : RefusalReasonsDialog.OnItemClickListener {
                        override fun onItemClick(data: String, position: Int) {
                            showLoadDialog()
                            messagePresenter.uptVisitRecord(
                                UserManage.instance.accountTypeInfo?.bindUuid!!,
                                messageInfo?.businessCode!!,
                                2,
                                data
                            )
                        }

                    })
            }
        }
    }

    /**
     * Both success callbacks end in the same handling, so audits and visit-record updates finish
     * identically.
     */
    override fun onUptVisitRecordRequst() {
        processingMessageSuccess()
    }

    override fun onHouseCertificationAuditRequst() {
        processingMessageSuccess()
    }

    /**
     * Names are appended in order. A second response would add its names after the first ones,
     * duplicates included. A null name makes !! throw.
     */
    override fun onVisitorCauseRequst(causes: List<CodeValueEntity>) {
        if (causes.isNotEmpty()) {
            for (i in 0 until causes.size)
                reasonList.add(causes[i].name!!)
        }
    }

    /**
     * Hiding both buttons stops the same message from being handled again from this screen. The
     * event lets subscribers elsewhere refresh their message data.
     */
    private fun processingMessageSuccess() {
        closeLoadDialog()
        showToast(getString(R.string.msg_message_successful_treatment))
        findViewById<TextView>(R.id.btn_refuse)?.visibility = View.GONE
        findViewById<TextView>(R.id.btn_agree)?.visibility = View.GONE

        EventBus.getDefault().post(UpdataMessageEvent())
    }

    /**
     * Only the loading dialog is closed and msg is ignored. The buttons stay as they were, so the
     * action can be tried again.
     */
    override fun onHttpFail(msg: String?) {
        closeLoadDialog()
    }
}
