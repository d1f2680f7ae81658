/*
 * Lists the logged-in user's account types in a pull-to-refresh list and stores the one the user
 * taps. After layout, initView starts a load through VerificationCodePresenter if a login UUID
 * exists. The result arrives in onAccountTypesRequst or onHttpFail, and both stop the refresh
 * spinner. Tapping an item saves it in UserManage, posts UpdataUserIdentityEvent on EventBus, and
 * closes the page. The other callbacks from the shared view contract do nothing here.
 */
package com.galvito.loginlib.activity;

import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.entity.AccountTypeEvent;
import com.galvito.app_baselib.entity.LoginEntity;
import com.galvito.app_baselib.listener.OnChildItemClickListener;
import com.galvito.app_baselib.mvp.contract.IBaseContract;
import com.galvito.loginlib.R;
import com.galvito.loginlib.adapter.AccountTypeAdapter;
import com.galvito.loginlib.mvp.contract.IVerificationCodeContract;
import com.galvito.loginlib.mvp.presenter.VerificationCodePresenter;
import com.lib.common.base.BaseHttpActivity;
import com.lib.common.event.UpdataUserIdentityEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择用户身份页面
 */

@Route(path = "/login/SelectAccountTypeActivity")
public class SelectAccountTypeActivity extends BaseHttpActivity implements IVerificationCodeContract.IView {
    /**
     * initView uses these views directly, so they have to be bound before it runs.
     */
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ImageView btn_back;
    private AccountTypeAdapter adapter;
    private VerificationCodePresenter mPresenter;

    @Override
    protected IBaseContract.IPresenter createPresenter() {
        // The same presenter is also kept as mPresenter because both refresh paths call
        // getAccountTypes on it.
        mPresenter=new VerificationCodePresenter(this,this);
        return mPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_account_type;
    }

    @Override
    protected void initView() {
        setStatusBarColorAndBarLightMode();
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AccountTypeAdapter<>(this);
        adapter.setOnItemClickListener(new OnChildItemClickListener() {
            @Override
            public void onChildItemClick(int childPosition, View childView) {
                // The adapter is raw-typed, so the item must be cast. childPosition is expected to
                // index the adapter's current items.
                UserManage.getInstance().setAccountTypeInfo((AccountTypeEvent)adapter.getItems().get(childPosition));
                EventBus.getDefault().post(new UpdataUserIdentityEvent());
                finish();
            }
        });
        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a login UUID there is nothing to query, so the spinner started by the
                // swipe gesture is turned off at once.
                if(!TextUtils.isEmpty(UserManage.getInstance().getLoginUuid())) {
                    mPresenter.getAccountTypes(UserManage.getInstance().getLoginUuid());
                }else{
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Posting to the view's queue makes setRefreshing(true) run after layout, so the spinner
        // actually appears. With no UUID, no spinner starts and the list stays empty.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(UserManage.getInstance().getLoginUuid())) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    mPresenter.getAccountTypes(UserManage.getInstance().getLoginUuid());
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onAuthCodeRequst(boolean isSuccess, String msg) {

    }

    @Override
    public void onBitmapCodeRequst(Bitmap bitmap) {

    }

    @Override
    public void onLoginRequst(LoginEntity loginEntity) {

    }

    @Override
    public void onUpdatePwdRequst() {

    }

    @Override
    public void onAccountTypesRequst(List<AccountTypeEvent> entitys) {
        // Called after either a pull or the automatic first load; the list contents are replaced
        // with the returned entities.
        mSwipeRefreshLayout.setRefreshing(false);
        adapter.setData(entitys);
    }

    @Override
    public void onHttpFail(String msg) {
        // The failure path must also stop the spinner, or it would keep spinning after a failed
        // request.
        super.onHttpFail(msg);
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
