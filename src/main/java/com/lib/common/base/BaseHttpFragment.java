/*
 * Fragment counterpart of BaseHttpActivity. The presenter is made in onViewCreated and destroyed
 * in onDestroyView, so it follows the view rather than the fragment, and a fragment that gets a
 * new view also gets a new presenter. The toast and dialog helpers do nothing while the fragment
 * is detached.
 */
package com.lib.common.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.galvito.app_baselib.base.BaseFragment;
import com.galvito.app_baselib.http.ResultBody;
import com.galvito.app_baselib.mvp.contract.IBaseContract;

/**
 * 带网络请求的基础Fragment：先创建 presenter，再初始化视图和数据
 */
public abstract class BaseHttpFragment extends BaseFragment implements IBaseContract.IView {

    protected IBaseContract.IPresenter presenter;
    private ProgressDialog loadDialog;

    protected abstract IBaseContract.IPresenter createPresenter();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Made before super.onViewCreated so that setup run from the base class can already use
        // it.
        presenter = createPresenter();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setPresenter(IBaseContract.IPresenter presenter) {
        this.presenter = presenter;
    }

    protected void showToast(String msg) {
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(getContext(), cls));
    }

    protected void showLoadDialog() {
        // With no activity the fragment is detached, and nothing is shown.
        if (getActivity() == null) {
            return;
        }
        // Created once and reused. This version has no message parameter, so the dialog never
        // shows text.
        if (loadDialog == null) {
            loadDialog = new ProgressDialog(getActivity());
            loadDialog.setCancelable(false);
        }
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
    public void onDestroyView() {
        // This can run several times for one fragment instance, each time its view is torn down,
        // so both the dialog and the presenter end with the view.
        closeLoadDialog();
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroyView();
    }
}
