/*
 * Base for screens that work through a presenter. onCreate makes the presenter before the base
 * class sets up the screen. A modal progress dialog is created on first use and reused for every
 * request. The failure hooks do nothing except onHttpFail, which closes the dialog, so subclasses
 * override them. onDestroy closes the dialog and ends the presenter before the base teardown.
 */
package com.lib.common.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.galvito.app_baselib.base.BaseActivity;
import com.galvito.app_baselib.http.ResultBody;
import com.galvito.app_baselib.mvp.contract.IBaseContract;
import com.galvito.app_baselib.utils.StatusBarUtil;

/**
 * 带网络请求的基础Activity：先创建 presenter，再设置布局并初始化视图和数据
 */
public abstract class BaseHttpActivity extends BaseActivity implements IBaseContract.IView {

    /**
     * 拍照需要的权限
     */
    public static final String[] MULTI_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    protected IBaseContract.IPresenter presenter;
    private ProgressDialog loadDialog;

    protected abstract IBaseContract.IPresenter createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This order matters, because setup that runs inside super.onCreate may already reach the
        // presenter.
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    public IBaseContract.IPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(IBaseContract.IPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 软键盘是否弹出
     */
    public boolean isSoftShowing() {
        int screenHeight = getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The keyboard counts as shown when more than a third of the window lies below the visible
        // frame. Example: height 1920 with visible bottom 1100 gives 820 > 640, so the result is
        // true.
        return screenHeight - rect.bottom > screenHeight / 3;
    }

    protected void setStatusBarColorAndBarLightMode() {
        StatusBarUtil.setStatusBarColorAndBarLightMode(this, ContextCompat.getColor(this, android.R.color.white), true);
    }

    protected void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    public void showLoadDialog() {
        showLoadDialog(null);
    }

    protected void showLoadDialog(String msg) {
        if (loadDialog == null) {
            loadDialog = new ProgressDialog(this);
            // Not cancelable, so Back does not dismiss it; closeLoadDialog has to be called.
            loadDialog.setCancelable(false);
        }
        // A null message clears any earlier text. Calling this while the dialog is already shown
        // only changes its message.
        loadDialog.setMessage(msg);
        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    protected void closeLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    @Override
    public void onHttpFail(String msg) {
        // Only this hook closes the dialog; after the other three, the dialog stays open unless a
        // subclass closes it.
        closeLoadDialog();
    }

    @Override
    public void onHttpFailure(ResultBody resultBody) {
    }

    @Override
    public void onHttpThrowable(Throwable throwable) {
    }

    @Override
    public void onNoConnectNet() {
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the window still exists, and then the presenter is ended.
        closeLoadDialog();
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }
}
