/*
 * Fills a fixed three-item menu (visitor invitation, visiting info, visiting record) with an icon,
 * a title and an introduction text for each item, and opens the matching activity when an item is
 * clicked.
 */
package com.galvito.module.room.activity.visiting;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.view.View;
import android.widget.TextView;

import com.galvito.app_baselib.base.BaseActivity;
import com.galvito.module.room.R;
import com.lib.common.widget.TitleBar;

@Deprecated
@Route(path = "/room/VisitorManageActivity")
public class VisitorManageActivity extends BaseActivity {


    /**
     * Assigned by VisitorManageActivity_ViewBinding; it stays null until that binding has run, so
     * initView depends on it.
     */
    TitleBar mTitleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visitor_manage;
    }

    @Override
    protected void initView() {
        mTitleBar.initTitleBar(this,getString(R.string.visitor_manage));
        setViewValue();
    }

    @Override
    protected void initData() {

    }


    /**
     * Chooses the next screen by the clicked view's id; any id other than the three item
     * containers does nothing.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cl_visitor_invitation) {
            startActivity(VisitorInvitationActivit.class);
        } else if (id == R.id.cl_visiting_info) {
            startActivity(VisitingInfoActivity.class);
        }else if (id == R.id.cl_visiting_record) {
            startActivity(VisitingRecordActivity.class);
        }
    }

    /**
     * Each item container holds children with the same ids, so every lookup goes through its
     * container; a direct findViewById would return only the first match.
     */
    private void setViewValue() {
        // The TextView casts on the following lines throw ClassCastException if tv_tielt or
        // tv_introduction is some other view type.
        findViewById(R.id.cl_visitor_invitation).findViewById(R.id.iv_icon).setBackgroundResource(R.mipmap.icon_visitor_peer);
        ((TextView)findViewById(R.id.cl_visitor_invitation).findViewById(R.id.tv_tielt)).setText("访客邀请");
        ((TextView)findViewById(R.id.cl_visitor_invitation).findViewById(R.id.tv_introduction)).setText("通过访问码邀请家人及朋友拜访");


        findViewById(R.id.cl_visiting_info).findViewById(R.id.iv_icon).setBackgroundResource(R.mipmap.icon_visitor_message);
        ((TextView)findViewById(R.id.cl_visiting_info).findViewById(R.id.tv_tielt)).setText("来访信息");
        ((TextView)findViewById(R.id.cl_visiting_info).findViewById(R.id.tv_introduction)).setText("实时查看来访历史记录");

        findViewById(R.id.cl_visiting_record).findViewById(R.id.iv_icon).setBackgroundResource(R.mipmap.icon_visiting_record);
        ((TextView)findViewById(R.id.cl_visiting_record).findViewById(R.id.tv_tielt)).setText("访问记录");
        ((TextView)findViewById(R.id.cl_visiting_record).findViewById(R.id.tv_introduction)).setText("查看拜访人员历史记录");
    }


}
