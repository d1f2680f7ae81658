/*
 * Phone screen that either logs in with an SMS code or, when opened with a WeChat binding request,
 * binds that WeChat account to a phone number. A valid number, whether typed or restored, fetches
 * a picture captcha. The captcha text is needed to request the SMS code, and a successful request
 * starts a 60-second countdown and picks the mode for the final button. That button sends the
 * phone and SMS code to the presenter as a login or as a binding, and the inherited onLoginRequst
 * handles the answer. Input checks refresh the cached phone, captcha and code, and errors appear
 * in a timed hint or a toast.
 */
package com.galvito.loginlib.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvito.app_baselib.utils.SharedPreferencesUtils;
import com.galvito.app_baselib.utils.VerifyUtil;
import com.galvito.baselib.permission.annotation.PermissionBegin;
import com.galvito.baselib.permission.annotation.PermissionDenied;
import com.galvito.loginlib.R;
import com.galvito.loginlib.entity.BindingWeiXinRequest;
import com.lib.common.utils.ToastHelper;

/**
 * Reachable through ARouter at this path or through launch, and only launch supplies a binding
 * request.
 */
@Route(path = "/login/phone_login")
public class PhoneLoginActivity extends BaseLoginActivity implements TextWatcher, Handler.Callback {

    TextView tv_welcome_to_alf;
    EditText et_phone;
    ImageView iv_bitmap_code;
    EditText et_bitmap_code;
    TextView tv_phone_code;
    EditText et_phone_code;
    TextView btn_register;
    TextView tv_hint;
    TextView tv_bitmap_code;

    /**
     * Distinct from the base class's private field of the same name; it comes only from the launch
     * intent and is null for a plain login.
     */
    private BindingWeiXinRequest bindingWeiXinRequest;

    /**
     * 1 sends a login by SMS code and 2 a WeChat binding; onAuthCodeRequst sets it from whether a
     * binding request exists, and toRegister reads it.
     */
    private int loginType = 1;

    /**
     * Minimum gap in milliseconds between captcha refreshes from tapping the image.
     */
    private static final long INTERVAL = 500;
    private long mLastTime;
    /**
     * phone, bitmapCode and phoneCode are written by the check methods and the watcher, so they
     * hold the last checked input rather than the live field text.
     */
    private String phone;
    private String bitmapCode;
    private String phoneCode;

    /**
     * Requests a fresh captcha once the phone field reaches 11 characters; the length test uses
     * the untrimmed text while validation uses the trimmed value.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 11) {
                phone = et_phone.getText().toString().trim();
                if(!VerifyUtil.isMobile(phone)){
                    showErrHint("请输入正确的手机号码");
                    return;
                }
                mPresenter.getBitmapCodeRequst(phone);
            }
        }
    };

    /**
     * Hides the inline hint; showErrHint posts it and finish removes it.
     */
    private Runnable hintRunnable = new Runnable() {
        @Override
        public void run() {
            tv_hint.setVisibility(View.GONE);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_login;
    }

    @Override
    protected void initView() {
        super.initView();
        et_phone.setText(SharedPreferencesUtils.getLoginPhone());
        // The extra is written by launch; without it the screen runs as a plain login.
        bindingWeiXinRequest = (BindingWeiXinRequest) getIntent().getSerializableExtra("BINDING_WEIXIN_REQUEST");
        if (bindingWeiXinRequest != null) {
            // Binding mode starts with an empty phone field, drops the left padding that the
            // hidden area code used, and relabels the button.
            et_phone.setText("");
            tv_welcome_to_alf.setText("绑定关联手机号码");
            findViewById(R.id.register_tips).setVisibility(View.GONE);
            findViewById(R.id.tv_area_code).setVisibility(View.GONE);
            et_phone.setPadding(0, et_phone.getPaddingTop(), et_phone.getPaddingRight(), et_phone.getPaddingBottom());
            btn_register.setText("绑定");
        }else {
            et_phone.setText(SharedPreferencesUtils.getLoginPhone());
            et_phone.setSelection(et_phone.getText().length());
        }
        // Watchers are attached after the initial text is set, so that setText triggers neither
        // the captcha request nor the button check; the captcha for a restored number is requested
        // explicitly below.
        et_phone.addTextChangedListener(mTextWatcher);
        // The phone field carries two watchers: mTextWatcher fetches captchas and this activity
        // toggles the register button.
        et_phone.addTextChangedListener(this);
        et_bitmap_code.addTextChangedListener(this);
        et_phone_code.addTextChangedListener(this);

        phone = et_phone.getText().toString().trim();
        if(VerifyUtil.isMobile(phone)){
            mPresenter.getBitmapCodeRequst(phone);
        }
    }

    @Override
    protected void initData() {
        // Starts the SMS permission request declared on permissionBegin.
        permissionBegin();
    }

    @Override
    protected String getLoginPhone() {
        // Returns the untrimmed field text, which the base class stores after a successful login.
        return et_phone.getText().toString();
    }

    public void OnClink(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        } else if (view.getId() == R.id.iv_bitmap_code) {
            // Taps within INTERVAL of the last accepted one are ignored: after a tap at 1000 ms, a
            // tap at 1300 ms is dropped and one at 1500 ms goes through.
            long nowTime = System.currentTimeMillis();
            if(nowTime - mLastTime < INTERVAL) return;

            mLastTime = nowTime;
            // mLastTime is updated before the phone check, so a rejected number still starts a new
            // wait.
            if(!checkPhone()) return;
            mPresenter.getBitmapCodeRequst(phone);
        }else if(view.getId() == R.id.tv_phone_code){
            reacquirePhoneCode();
        }else if(view.getId() == R.id.btn_register){
            toRegister();
        }
    }

    /**
     * 重新获取手机验证码
     */
    private void reacquirePhoneCode(){
        // checkBitmapCode runs checkPhone first, so phone and bitmapCode are both current before
        // the request.
        if(!checkBitmapCode())return;
        mPresenter.getAuthCodeRequst(phone, "0", bitmapCode);
        // The button stays unclickable until onAuthCodeRequst answers, so a second tap cannot send
        // another SMS request.
        tv_phone_code.setClickable(false);
    }

    /**
     * 注册
     */
    private void toRegister(){
        // checkPhoneCode refreshes phone and phoneCode; the mode below comes from the last
        // successful SMS-code request.
        if(!checkPhoneCode()) return;

        showLoadDialog();
        if(loginType == 1){
            mPresenter.loginByAuthCode(phone, phoneCode);
        }else if(loginType == 2){
            if(bindingWeiXinRequest != null){
                bindingWeiXinRequest.setAuthCode(phoneCode);
                mPresenter.bindingWechat(bindingWeiXinRequest);
            }
        }
    }

    @PermissionBegin(requestCode = 1001, value = {
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
    })
    private void permissionBegin() {
        // The permission request is woven in by PermissionAspect
    }

    @PermissionDenied
    public void permissionDenied() {
    }

    /**
     * Reads and trims the phone field into phone; both other checks call this first.
     */
    private boolean checkPhone(){
        phone = et_phone.getText().toString().trim();
        if(!VerifyUtil.isMobile(phone)){
            showErrHint("请输入手机号码再获取验证码");
            return false;
        }
        return true;
    }

    private boolean checkBitmapCode(){
        if(!checkPhone()){
            return false;
        }
        bitmapCode = et_bitmap_code.getText().toString().trim();
        if(TextUtils.isEmpty(bitmapCode)){
            showErrHint("请输入图片验证码");
            return false;
        }
        return true;
    }

    private boolean checkPhoneCode(){
        if(!checkPhone()){
            return false;
        }
        phoneCode = et_phone_code.getText().toString().trim();
        if(TextUtils.isEmpty(phoneCode)){
            showErrHint("请输入手机验证码");
            return false;
        }
        return true;
    }

    public void showErrHint(String msg) {
        // While the keyboard is open the message goes to a toast instead of the inline hint.
        if (isSoftShowing()) {
            ToastHelper.show(msg, 1);
        } else {
            // Removing the pending hide gives each message its own three seconds: a hint at 0 s
            // followed by another at 2 s stays until 5 s, not 3 s.
            tv_hint.removeCallbacks(hintRunnable);
            tv_hint.setText(msg);
            tv_hint.setVisibility(View.VISIBLE);
            tv_hint.postDelayed(hintRunnable, 3 * 1000);
        }
    }

    /**
     *
     * @param bindingWeiXinRequest 微信绑定需要传递的信息
     */
    public static void launch(Context context, BindingWeiXinRequest bindingWeiXinRequest) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        // The key must match the one read in initView.
        intent.putExtra("BINDING_WEIXIN_REQUEST", bindingWeiXinRequest);
        context.startActivity(intent);
    }

    @Override
    public void onBitmapCodeRequst(Bitmap bitmap) {
        iv_bitmap_code.setImageBitmap(bitmap);
    }

    @Override
    public void onAuthCodeRequst(boolean isSuccess, String msg) {
        // Re-enables the button disabled in reacquirePhoneCode, whether or not the request
        // succeeded.
        tv_phone_code.setClickable(true);
        if(isSuccess){
            showToast("获取验证码成功");
            // In binding mode the request is filled with the number checked before the code was
            // sent, so the later bindingWechat call carries it.
            if(bindingWeiXinRequest != null){
                //微信登录带入手机号
                bindingWeiXinRequest.setPhone(phone);
                bindingWeiXinRequest.setAreaCode("+86");
                bindingWeiXinRequest.setFlag("0");
                loginType = 2;
            }else {
                loginType = 1;
            }
            // The countdown starts at 60; handleMessage shows 60 down to 1 at one-second steps and
            // restores the button on the tick that finds 0.
            countdown = 60;
            mHandler.sendEmptyMessage(MSG_COUNTDOWN);
        }else {
            showErrHint(msg);
        }
    }

    private int countdown;
    private final int MSG_COUNTDOWN = 10;
    /**
     * Built with this activity as its callback on the main looper, where the activity is
     * constructed, so countdown ticks can update views directly.
     */
    private Handler mHandler = new Handler(this);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Enables the register button only when all three fields hold text; whitespace counts as text
     * here, although the checks trim it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        //注册
        if (TextUtils.isEmpty(et_phone.getText().toString()) ||
                TextUtils.isEmpty(et_bitmap_code.getText().toString()) ||
                TextUtils.isEmpty(et_phone_code.getText().toString())) {
            btn_register.setEnabled(false);
        } else {
            btn_register.setEnabled(true);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_COUNTDOWN) {
            if (countdown > 0) {
                String s = "";
                // Values below ten are zero-padded, so 9 shows as 09.
                if (countdown < 10) {
                    s = "0" + countdown;
                } else {
                    s = countdown + "";
                }
                if (tv_phone_code != null) {
                    tv_phone_code.setTextColor(getResources().getColor(R.color.color_F52414));
                    tv_phone_code.setEnabled(false);
                    tv_phone_code.setTextSize(18);
                    tv_phone_code.setText(s);
                }
                // Each tick schedules the next one a second later until countdown reaches 0.
                countdown--;
                mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
            } else {
                if (tv_phone_code != null) {
                    tv_phone_code.setTextColor(getResources().getColor(R.color.color_A8A8A8));
                    tv_phone_code.setEnabled(true);
                    tv_phone_code.setTextSize(12);
                    tv_phone_code.setText("重新获取");
                }
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }


    @Override
    public void finish() {
        super.finish();
        // Pending ticks and the hint's hiding are dropped so nothing updates the views once the
        // screen is closing (they are unbound when it is destroyed).
        mHandler.removeMessages(MSG_COUNTDOWN);
        tv_hint.removeCallbacks(hintRunnable);
        // Watchers come off so text changes after closing neither request a captcha nor toggle the
        // button.
        et_phone.removeTextChangedListener(mTextWatcher);
        et_phone.removeTextChangedListener(this);
        et_bitmap_code.removeTextChangedListener(this);
        et_phone_code.removeTextChangedListener(this);
    }
}
