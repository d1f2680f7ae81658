/*
 * Hosts a MyAuthorizationFragment created with argument 1 under a fixed title. It also colours the
 * status bar and handles clicks on the back area and the add button.
 */
package com.galvito.module.authorization.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvito.app_baselib.base.BaseActivity;
import com.galvito.app_baselib.utils.statusbarutils.StatusBarUtil;
import com.galvito.module.authorization.R;
import com.galvito.module.authorization.fragment.MyAuthorizationFragment;

/**
 * 我的代理业主
 */
@Route(path = "/authorization/MyAuthorizationActivity")
public class MyAuthorizationActivity extends BaseActivity {

    TextView txtTitle;
    TextView btn_add;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_authorization;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarColorAndBarLightMode(this, getResources().getColor(R.color.d43426), true);
        initTab();
    }

    @Override
    protected void initData() {

    }

    /**
     * Matches clicks by view id: the back area closes the screen and btn_add opens
     * AddAuthorizationAct; any other id does nothing.
     */
    public void onClick(View view){
        if (view.getId() == R.id.lyTitleAndBackBtn){
            finish();
        } else if (view.getId() == R.id.btn_add){
            AddAuthorizationAct.launch(this);
        }
    }

    private void initTab() {
        txtTitle.setText("我的代理业主");
        // Checking the container first stops a recreated activity, whose fragment manager restores
        // the old fragment, from stacking a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_content, MyAuthorizationFragment.newInstance(1))
                    .commit();
        }
    }
}
