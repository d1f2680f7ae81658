/*
 * Lets the user type a password twice and sends it to the presenter's updatePwd for the phone
 * passed in the intent. The extras "phone", "title" and "type" are read in initView, so launch or
 * the router must set them. The answer arrives in onUpdatePwdRequst, which closes the loading
 * dialog, opens the main screen for type 0, and then finishes.
 */
package com.galvito.loginlib.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.loginlib.R;
import com.lib.common.widget.TitleBar;

/**
 * 设置密码：type 0 为新用户登录后设置（完成后进入首页），type 1 为设置中心进入（完成后返回）
 */
@Route(path = "/login/SetPasswordActivity")
public class SetPasswordActivity extends BaseLoginActivity {

    private String phone;
    private int type;
    private EditText et_password;
    private EditText et_confirm_password;

    /**
     * 参数名与设置中心 ARouter 跳转传的一致："phone"、"title"、"type"
     */
    public static void launch(Context context, String phone, String title, int type) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    protected void initView() {
        super.initView();
        phone = getIntent().getStringExtra("phone");
        // A missing type gives 0, the path that goes on to the main screen.
        type = getIntent().getIntExtra("type", 0);
        ((TitleBar) findViewById(R.id.mTitleBar)).initTitleBar(this, getIntent().getStringExtra("title"));
        et_password = findViewById(R.id.et_password);
        et_confirm_password = findViewById(R.id.et_confirm_password);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed first, so a password of only spaces counts as empty.
        String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        // Both sides are trimmed, so "abc " and "abc" match.
        if (!password.equals(et_confirm_password.getText().toString().trim())) {
            showToast("两次输入的密码不一致");
            return;
        }
        // The dialog stays open until onUpdatePwdRequst closes it.
        showLoadDialog();
        // 已登录，不带验证码（valid_flag "0"）
        mPresenter.updatePwd(phone, password, "");
    }

    @Override
    protected String getLoginPhone() {
        // Hands the base activity the phone from the intent; it is null before initView runs.
        return phone;
    }

    @Override
    public void onUpdatePwdRequst() {
        closeLoadDialog();
        showToast("设置密码成功");
        // Only type 0 opens the main screen, and both types close this screen.
        if (type == 0) {
            ARouter.getInstance().build("/main/mainActivity").navigation(this);
        }
        finish();
    }
}
