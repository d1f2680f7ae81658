/*
 * Entry screen for choosing a login method: WeChat, phone, an existing account, or fingerprint
 * straight away when enabled. BaseLoginActivity supplies the login calls. onClick dispatches on
 * the tapped view's id, and any id not listed does nothing. getLoginPhone returns an empty string
 * here.
 */
package com.galvito.loginlib.activity;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvito.app_baselib.constant.Constants;
import com.galvito.app_baselib.utils.SharedPreferencesUtils;
import com.galvito.loginlib.R;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lib.common.activity.WebViewActivity;

@Route(path = "/login/select_login_type")
public class SelectLoginModelActivity extends BaseLoginActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_login;
    }

    @Override
    protected void initView() {
        super.initView();
        // Fingerprint login (the Settings switch) signs in the phone saved at the last login.
        if (SharedPreferencesUtils.isOpenFingerprintLogin() && !TextUtils.isEmpty(SharedPreferencesUtils.getLoginPhone())) {
            loginByFingerprint();
        }
    }

    @Override
    protected void initData() {
        int tv_has_account=R.id.tv_has_account;
    }

    @Override
    protected String getLoginPhone() {
        return "";
    }

    public void onClick(View view){
        // tv_has_account goes through the ARouter route "/login/phone_login", while btn_phone
        // starts PhoneLoginActivity directly.
        if(view.getId()== R.id.tv_has_account){
            ARouter.getInstance().build("/login/phone_login").navigation(this);
        }else if(view.getId()==R.id.btn_weixin){
            loginByWechat();
        }else if (view.getId()==R.id.btn_phone){
            startActivity(PhoneLoginActivity.class);
        }else if (view.getId()==R.id.tv_service_tips){
            // Both agreement links open in WebViewActivity, titled with the matching string
            // resource.
            WebViewActivity.launch(this, Constants.SERVICE_AGREEMENT_URL,getString(R.string.service_agreement));
        }else if (view.getId()==R.id.tv_privacy_tips){
            WebViewActivity.launch(this,Constants.PRIVACY_PROTOCOL_URL,getString(R.string.privacy_agreement));
        }else if (view.getId()==R.id.btn_back){
            finish();
        }

    }

}
