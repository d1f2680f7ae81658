/*
 * Shared base for the login screens: it creates the verification-code presenter, starts WeChat,
 * fingerprint and account logins, and handles the presenter's login result. WeChat login fetches
 * the user's profile through JShare. It keeps the parsed binding request and asks the presenter to
 * log in with its openid and unionid. If the result says the account is not bound, the phone
 * screen opens with that request. A successful login stores the user data, moves to password setup
 * or the main screen, and posts a login-state event that finishes every registered login screen,
 * this one included.
 */
package com.galvito.loginlib.activity;

import android.app.KeyguardManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import cn.jiguang.share.android.api.AuthListener;
import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.model.BaseResponseInfo;
import cn.jiguang.share.android.model.UserInfo;
import cn.jiguang.share.wechat.Wechat;

import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.entity.AccountTypeEvent;
import com.galvito.app_baselib.entity.LoginEntity;
import com.galvito.app_baselib.mvp.contract.IBaseContract;
import com.galvito.app_baselib.utils.SharedPreferencesUtils;
import com.galvito.baselib.util.GsonUtil;
import com.galvito.loginlib.R;
import com.galvito.loginlib.dialog.FingerprintLoginDialog;
import com.galvito.loginlib.entity.BindingWeiXinRequest;
import com.galvito.loginlib.mvp.contract.IVerificationCodeContract;
import com.galvito.loginlib.mvp.presenter.VerificationCodePresenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lib.common.base.BaseHttpActivity;
import com.lib.common.event.UpdataLoginStateEvent;
import com.lib.common.utils.DialogUtils;
import com.lib.common.utils.PhoneSettingGUIUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Subclasses supply the layout and the phone number recorded for a completed login; presenter
 * callbacks they do not need stay empty here.
 */
public abstract class BaseLoginActivity extends BaseHttpActivity implements IVerificationCodeContract.IView {

    /**
     * Assigned in createPresenter and returned by getPresenter, so both paths reach the same
     * instance.
     */
    protected VerificationCodePresenter mPresenter;
    /**
     * Profile parsed from the WeChat response in loginByWechat, which onLoginRequst passes to the
     * phone screen when the account turns out to be unbound.
     */
    private BindingWeiXinRequest bindingWeiXinRequest;

    @Override
    protected IBaseContract.IPresenter createPresenter() {
        // The activity is passed in both constructor slots, and the instance is kept in mPresenter
        // so subclasses can call it directly.
        mPresenter = new VerificationCodePresenter(this, this);
        return mPresenter;
    }

    @Override
    public VerificationCodePresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void initView() {
        // EventBus throws if one subscriber registers twice, so the check keeps a repeated
        // initView call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setStatusBarColorAndBarLightMode();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so a login-state event no longer reaches a screen
        // being destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {

    }

    public void loginByWechat() {
        // Asks JShare for the WeChat user profile; the answer arrives later in one of the three
        // listener methods.
        JShareInterface.getUserInfo(Wechat.Name, new AuthListener() {
            @Override
            public void onComplete(Platform platform, int action, BaseResponseInfo data) {
                // The stored WeChat authorization is removed as soon as a result arrives, whatever
                // the action was.
                JShareInterface.removeAuthorize(Wechat.Name, null);
                // 8: user info request
                if (action == 8) {
                    // Only a UserInfo payload is parsed; other response types end here with no
                    // feedback.
                    if (data instanceof UserInfo) {
                        // The work moves to the UI thread because it shows the loading dialog; the
                        // raw JSON is mapped into the request, which stays in the field for
                        // onLoginRequst.
                        runOnUiThread(() -> {
                            showLoadDialog();
                            bindingWeiXinRequest = GsonUtil.GsonToBean(data.getOriginData(), BindingWeiXinRequest.class);
                            mPresenter.loginByWechat(bindingWeiXinRequest.getOpenid(), bindingWeiXinRequest.getUnionid());
                        });

                    }
                }
            }

            @Override
            public void onError(Platform platform, int action, int errorCode, Throwable error) {
                String msg = null;
                // Action 1 and action 8 each pick a message; for any other action msg stays null
                // when it reaches the toast.
                switch (action) {
                    case 1:
                        msg = "微信授权失败";
                        break;
                    case 8:
                        msg = "获取微信个人信息失败";
                        break;
                }
                showToast(msg);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                String msg = null;
                switch (action) {
                    case 1:
                        showToast("微信授权取消");
                        break;
                    case 8:
                        msg = "取消获取个人信息";
                        break;
                }
                showToast(msg);
            }
         });
    }

    public void loginByFingerprint() {
        // The dialog opens only when supportFingerprint passes all its checks; passing true makes
        // it report the reason for a failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && supportFingerprint(true)) {
            FingerprintLoginDialog.newInstance().setOutCancel(false).show(getSupportFragmentManager());
        }
    }

    public void loginByAccount(String phone, String code) {
        // The loading dialog shown here is closed by onLoginRequst or onHttpFail when the
        // presenter answers.
        showLoadDialog();
        mPresenter.login(phone, code);
    }

    /**
     * Checks the OS version, the fingerprint service, the sensor, the keyguard service, a secure
     * lock screen and enrolled fingerprints in that order, returning false at the first failure;
     * isShowToast only decides whether that failure is shown.
     */
    public boolean supportFingerprint(boolean isShowToast) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (isShowToast)
                showToast("您的系统版本过低，不支持指纹功能");
            return false;
        } else {
            KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
            if (fingerprintManager == null) {
                if (isShowToast)
                    showToast("指纹管理初始化失败");
                return false;
            }

            if (!fingerprintManager.isHardwareDetected()) {
                if (isShowToast)
                    showToast("您的手机不支持指纹功能");
                return false;
            }

            if (keyguardManager == null) {
                if (isShowToast)
                    showToast("键盘管理初始化失败");
                return false;
            }
            // Lock-screen and enrollment failures show a dialog whose button opens the fingerprint
            // settings, instead of a toast.
            if (!keyguardManager.isKeyguardSecure()) {
                if (isShowToast) {
                    // Show a message that the user hasn't set up a lock screen.
                    DialogUtils.showSimpleDialog(BaseLoginActivity.this, getString(R.string.tips_goto_setting_fingerprint),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PhoneSettingGUIUtil.gotoSettingFingerprint(BaseLoginActivity.this);
                                }
                            });
                }
                return false;
            }

            if (!fingerprintManager.hasEnrolledFingerprints()) {
                if (isShowToast) {
                    DialogUtils.showSimpleDialog(BaseLoginActivity.this, getString(R.string.tips_setting_fingerprint),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PhoneSettingGUIUtil.gotoSettingFingerprint(BaseLoginActivity.this);
                                }
                            });
                }
                return false;
            }

            // Everything is ready for fingerprint authentication
            return true;
        }
    }

    @Override
    public void onAuthCodeRequst(boolean isSuccess, String msg) {

    }

    @Override
    public void onBitmapCodeRequst(Bitmap bitmap) {

    }

    /**
     * Phone number for the login that just completed; onLoginRequst stores it in UserManage and,
     * when it is not empty, in preferences.
     */
    protected abstract String getLoginPhone();

    @Override
    public void onLoginRequst(LoginEntity loginEntity) {
        // Closing the dialog comes first because both branches below leave the screen or show
        // another dialog.
        closeLoadDialog();
        // 0：未绑定手机号
        if (!TextUtils.isEmpty(loginEntity.getFlag()) && loginEntity.getFlag().equals("0")) {
            // Confirming passes the kept WeChat request to the phone screen so the binding can be
            // finished there.
            DialogUtils.showSimpleDialog(BaseLoginActivity.this, "您的微信账号未绑定美丽家园账号，需要绑定后才能使用，是否绑定？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PhoneLoginActivity.launch(BaseLoginActivity.this, bindingWeiXinRequest);
                        }
                    });
        } else {
            UserManage.getInstance().setLoginInfo(loginEntity);
            UserManage.getInstance().setLoginPhone(getLoginPhone());
            if (!TextUtils.isEmpty(getLoginPhone()))
                SharedPreferencesUtils.saveLoginPhone(getLoginPhone());

            if (!TextUtils.isEmpty(loginEntity.getRegisterFlag()) &&
                    loginEntity.getRegisterFlag().equals("0")) {//未设置密码
                SetPasswordActivity.launch(this, getLoginPhone(), "设置密码", 0);
            } else {
                ARouter.getInstance().build("/main/mainActivity")
                        .navigation(BaseLoginActivity.this);
            }
            // Posted in both branches; onEvent in every registered login screen finishes that
            // screen, this one included.
            EventBus.getDefault().post(new UpdataLoginStateEvent(0));
        }
    }

    @Override
    public void onAccountTypesRequst(List<AccountTypeEvent> entitys) {

    }

    @Override
    public void onHttpFail(String msg) {
        // Only the loading dialog is closed here; msg is not shown.
        closeLoadDialog();
    }

    @Override
    public void onUpdatePwdRequst() {

    }

    @Subscribe
    public void onEvent(UpdataLoginStateEvent event) {
        // State 0 is the value posted by onLoginRequst after a successful login.
        if (event.getState() == 0) {
            finish();
        }
    }

    @Override
    public boolean isSoftShowing() {
        //获取当屏幕内容的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Treats the keyboard as open when the visible area ends above two thirds of the decor
        // height: for a height of 1920 the limit is 1920 * 2 / 3 = 1280, so a visible bottom of
        // 1000 returns true and 1920 returns false.
        return screenHeight * 2 / 3 > rect.bottom;
    }
}
