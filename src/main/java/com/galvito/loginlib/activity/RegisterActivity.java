/*
 * Registration screen; only supplies its layout and a null login phone to BaseLoginActivity.
 */
package com.galvito.loginlib.activity;

import com.galvito.loginlib.R;

public class RegisterActivity extends BaseLoginActivity {

    @Override
    protected int getLayoutId() {
        int tv_has_account=R.id.tv_has_account;
        return R.layout.activity_register;
    }

    @Override
    protected String getLoginPhone() {
        return null;
    }
}
