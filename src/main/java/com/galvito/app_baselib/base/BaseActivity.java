/*
 * Base screen that inflates the subclass layout, binds its views with ButterKnife and then hands
 * over to initView and initData. The binding is released in onDestroy. It extends
 * RxAppCompatActivity so subclasses can tie Rx streams to its lifecycle.
 */
package com.galvito.app_baselib.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 基础Activity：设置布局、绑定视图，再依次调用 initView、initData
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding must follow setContentView, because ButterKnife looks up views in the inflated
        // layout. initView runs before initData, so data loading can use the bound views.
        unbinder = ButterKnife.bind(this);
        initView();
        initData();
    }

    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate did not reach the bind call.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
