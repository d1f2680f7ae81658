/*
 * Refreshes the token when created, then on resume routes to the launch-ads screen through ARouter
 * and closes itself.
 */
package com.galvito.module.main;

import android.app.Activity;
import android.os.Bundle;

import com.galvito.app_baselib.utils.TokenUtil;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 欢迎页
 */
public class WelcomeActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TokenUtil.INSTANCE.freshToken();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startActivity("/main/ads/LaunchAdsActivity");
    }

    private void startActivity(String activityPath) {
        ARouter.getInstance().build(activityPath).navigation(this);
        // Finishing right after navigation removes this screen from the back stack, so pressing
        // Back never returns here.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
