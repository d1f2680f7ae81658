/*
 * Shows one member list screen, either family members or tenants, chosen by the integer extra
 * "view_account_type" from the launching intent. initView finds the title view and then sets up
 * the screen: it stores the type, sets the title and adds a MemberListFragment built with the same
 * type into R.id.vp_content. The add button later reuses the stored type to open AddMemberAct for
 * the matching kind.
 */
package com.galvito.module.room.activity.member;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galvito.app_baselib.base.BaseActivity;
import com.galvito.app_baselib.utils.statusbarutils.StatusBarUtil;
import com.galvito.module.room.R;
import com.galvito.module.room.fragment.MemberListFragment;

@Route(path = "/room/MemberManageActivity")
public class MemberManageActivity extends BaseActivity {

    TextView txtTitle;
    TextView btn_add_mender;

    /**
     * Copied from the intent in initTab: 1 selects family members, 2 selects tenants, and a
     * missing extra yields 0.
     */
    private int viewAccountType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_manage;
    }

    @Override
    protected void initView() {
        txtTitle = findViewById(R.id.txtTitle);
        initTab();
    }

    @Override
    protected void initData() {


    }


    public void onClick(View view) {
        if (view.getId() == R.id.lyTitleAndBackBtn) {
            finish();
        } else if (view.getId() == R.id.btn_add_mender) {
            // Any type other than 1, including 0, launches AddMemberAct with 2.
            if (viewAccountType == 1){
                AddMemberAct.launch(this, 1);

            }else {
                AddMemberAct.launch(this, 2);

            }
        }


    }

    private void initTab() {
        //设置状态栏颜色
        StatusBarUtil.setStatusBarColorAndBarLightMode(this, getResources().getColor(R.color.d43426), true);


        Intent intent = getIntent();
        // This must run after initView has found txtTitle, because both cases write to it. A value
        // other than 1 or 2 matches no case, so no fragment is added and the title stays as laid
        // out.
        viewAccountType = intent.getIntExtra("view_account_type", 0);
        // 1: family members, 2: tenants
        switch (viewAccountType) {
            case 1:
                 Fragment memberFragment = MemberListFragment.newInstance(1);
                txtTitle.setText("我的家人");
                // The tag check stops a recreated activity, whose fragment manager restores the
                // tagged fragment, from stacking a second list on top of it.
                if (getSupportFragmentManager().findFragmentByTag("member") == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.vp_content, memberFragment, "member").commit();
                }

                break;
            case 2:
                Fragment tenantFragment = MemberListFragment.newInstance(2);
                txtTitle.setText("我的租客");

                if (getSupportFragmentManager().findFragmentByTag("tenant") == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.vp_content, tenantFragment, "tenant").commit();
                }

                break;
        }


    }
}
