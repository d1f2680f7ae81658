/*
 * Drives a four-digit SMS code screen for either phone login or binding a phone to a WeChat
 * request, chosen by the launch extras. initView reads those extras, then mirrors a single
 * EditText into four display boxes. When four characters are present, the watcher either compares
 * them with a code kept from onAuthCodeRequst or sends them straight to the presenter. An SMS
 * receiver is registered in onCreate and released in onDestroy. A delivered GetSMSCodeEvent writes
 * into the same EditText, so auto-filled codes take the same path as typed ones.
 */
package com.galvito.loginlib.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galvito.baselib.permission.annotation.PermissionBegin
import com.galvito.loginlib.R
import com.galvito.loginlib.entity.BindingWeiXinRequest
import com.galvito.loginlib.mvp.contract.IVerificationCodeContract
import com.lib.common.event.GetSMSCodeEvent
import com.lib.common.receiver.MSMReceiver
import com.lib.common.utils.GetSMSCodeUtil
import org.greenrobot.eventbus.Subscribe

/**
 * @描述  验证码登录
 */
@Deprecated("不用了")
class VerificationCodeAvtivity : BaseLoginActivity(), IVerificationCodeContract.IView {
    /**
     * Extra keys written by the two launch helpers and read back in initView.
     */
    companion object {

        const val PHONE = "PHONE"
        const val AREA_CODE = "AREA_CODE"
        const val LOGIN_TYPE = "LOGIN_TYPE"
        const val BITMAP_CODE = "BITMAP_CODE"
        const val BINDING_WEIXIN_REQUEST = "BINDING_WEIXIN_REQUEST"

        @JvmStatic
        fun launch(context: Context, phone: String, areaCode: String, loginType: Int, bitmapCode: String) {
            val mIntent = Intent(context, VerificationCodeAvtivity::class.java)
            mIntent.putExtra(PHONE, phone)
            mIntent.putExtra(AREA_CODE, areaCode)
            mIntent.putExtra(LOGIN_TYPE, loginType)
            mIntent.putExtra(BITMAP_CODE, bitmapCode)

            context.startActivity(mIntent)
        }

        @JvmStatic
        fun launch(context: Context, bindingWeiXinRequest: BindingWeiXinRequest, loginType: Int, bitmapCode: String) {
            val mIntent = Intent(context, VerificationCodeAvtivity::class.java)
            mIntent.putExtra(BINDING_WEIXIN_REQUEST, bindingWeiXinRequest)
            mIntent.putExtra(LOGIN_TYPE, loginType)
            mIntent.putExtra(BITMAP_CODE, bitmapCode)
            context.startActivity(mIntent)
        }


    }

    private var mPhone: String? = null
    private var areaCode: String? = null
    /**
     * Overwritten in initView with a missing-extra default of 0, which matches neither branch in
     * the watcher, so no request would be sent.
     */
    private var loginType = 1
    private var mBitmapCode: String? = null

    private var bindingWeiXinRequest: BindingWeiXinRequest? = null

    /**
     * Set only by onAuthCodeRequst; while empty, the typed code is submitted without a local
     * comparison.
     */
    private var mAuthCode: String? = null

    /**
     * Index i shows character i of the hidden input.
     */
    lateinit var textViews: List<TextView>

    override fun getLoginPhone(): String {
        return mPhone ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_verification_code
    }

    override fun initView() {
        super.initView()
        val btnBack = findViewById<ImageView>(R.id.btn_back)
        btnBack.setOnClickListener { finish() }

        loginType = intent.getIntExtra(LOGIN_TYPE, 0)

        // A present serialized request selects the binding path; a null phone inside it throws at
        // the !! assertion.
        intent.getSerializableExtra(BINDING_WEIXIN_REQUEST)?.let {
            //微信绑定手机登录
            bindingWeiXinRequest = it as BindingWeiXinRequest
            areaCode = bindingWeiXinRequest?.authCode
            mPhone = bindingWeiXinRequest?.phone!!
        } ?: run {
            //普通手机验证码登录
            areaCode = intent.getStringExtra(AREA_CODE)
            mPhone = intent.getStringExtra(PHONE)
        }
        // Must be present for a resend, because reacquire asserts it non-null.
        mBitmapCode = intent.getStringExtra(BITMAP_CODE)


        val tvNumber = findViewById<TextView>(R.id.tv_number)
        tvNumber.text = mPhone

        val textViewArray = arrayOf(findViewById<TextView>(R.id.et_verification_code_1),
                findViewById<TextView>(R.id.et_verification_code_2),
                findViewById<TextView>(R.id.et_verification_code_3),
                findViewById<TextView>(R.id.et_verification_code_4))
        textViews = mutableListOf(*textViewArray)
        val tvReacquire = findViewById<TextView>(R.id.tv_countdown)
        tvReacquire.setOnClickListener({
            // Resending is allowed only when the label shows one of the two idle strings, so taps
            // while a countdown is running do nothing.
            if (findViewById<TextView>(R.id.tv_countdown).text == getString(com.lib.common.R.string.get_sms_code_txt) ||
                    findViewById<TextView>(R.id.tv_countdown).text == getString(com.lib.common.R.string.sms_countdown_again))
                reacquire()
        })
        setEditText()
    }

    /**
     * The real input field is focused at once so typing starts immediately.
     */
    private fun setEditText() {
        val etVerificationCode = findViewById<EditText>(R.id.et_verification_code)
        etVerificationCode.isFocusable = true
        etVerificationCode.isFocusableInTouchMode = true
        etVerificationCode.requestFocus()
        etVerificationCode.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // For s = "12", boxes 0 and 1 show "1" and "2", and boxes 2 and 3 are cleared.
                for (i in 0..3) {
                    if (s.length < i + 1) {
                        textViews[i].text = ""
                    } else {
                        textViews[i].text = s.subSequence(i, i + 1).toString()
                    }
                }
                //判断输入密码位数是否为4位

                if (s.length >= 4 && !TextUtils.isEmpty(findViewById<TextView>(R.id.et_verification_code_4).text)) {
                    hideInput()
                    if (!TextUtils.isEmpty(mAuthCode)) {
                        // An exact string match is required, so "1234" against a stored "12345"
                        // shows the error toast.
                        if (mAuthCode == s.toString()) {
                            showLoadDialog()
                            if (loginType == 1) {
                                mPresenter.loginByAuthCode(mPhone!!, s.toString())
                            } else if (loginType == 2) {
                                // The typed code is written into the shared request object before
                                // it goes to the presenter.
                                bindingWeiXinRequest!!.authCode = s.toString()
                                mPresenter.bindingWechat(bindingWeiXinRequest!!)
                            }
                        } else {
                            showToast("验证码有误，请核对验证码")
                        }
                    } else {
                        if (loginType == 1) {
                            mPresenter.loginByAuthCode(mPhone!!, s.toString())
                        } else if (loginType == 2) {
                            bindingWeiXinRequest!!.authCode = s.toString()
                            mPresenter.bindingWechat(bindingWeiXinRequest!!)
                        }
                    }

                }
            }
        })
    }

    override fun initData() {

    }

    private fun reacquire() {
        if (!TextUtils.isEmpty(mPhone)) {
            // The countdown starts as soon as the request is made, without waiting for its
            // outcome.
            mPresenter.getAuthCodeRequst(mPhone!!, "0", mBitmapCode!!)
            GetSMSCodeUtil.countDownTimer(findViewById<TextView>(R.id.tv_countdown), 2)
        }

    }


    override fun onAuthCodeRequst(isSuccess: Boolean, msg: String) {
        showToast("获取验证码成功")
        // Messages shorter than four characters leave any previously stored code in place.
        if (!TextUtils.isEmpty(msg) && msg.length >= 4) mAuthCode = msg
    }


    // 隐藏键盘
    private fun hideInput() {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null if the window has no decor yet; in that case there is no
        // token to hide the keyboard with.
        val v = this.window.peekDecorView()
        if (null != v) {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }


    /**
     * 注册广播 自动读取验证码
     */
    var msmReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerMsmReceiver()
    }

    @PermissionBegin(android.Manifest.permission.READ_SMS,
            android.Manifest.permission.RECEIVE_SMS, requestCode = 1001)
    private fun registerMsmReceiver() {
        // Broadcasts with the SMS_RECEIVED action are delivered to this receiver while the
        // activity lives.
        msmReceiver = MSMReceiver() //实例化短信广播
        val intentFilter = IntentFilter() //实例化过滤器并设置要过滤的广播
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED")
        this.registerReceiver(msmReceiver, intentFilter)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when registration produced a receiver, which avoids unregistering one
        // that was never registered.
        msmReceiver?.apply {
            unregisterReceiver(this)
        }
    }

    @Subscribe
    fun onEvent(getSMSCodeEvent: GetSMSCodeEvent) {
        val etVerificationCode = findViewById<EditText>(R.id.et_verification_code)
        // setText fires afterTextChanged, so a four-digit code from an SMS is split into the boxes
        // and submitted automatically.
        etVerificationCode.setText(getSMSCodeEvent.code)
    }


}
