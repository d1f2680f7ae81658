/*
 * Fragment base that inflates the layout named by getContentViewResId and, once the view exists,
 * calls initView with it and then initData. requireView gives subclasses a non-null root view or
 * fails loudly.
 */
package com.galvito.app_baselib.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * 基础Fragment：加载布局后依次调用 initView、initData
 */
public abstract class BaseFragment extends RxFragment {

    protected abstract int getContentViewResId();

    protected abstract void initView(View view);

    protected abstract void initData();

    /**
     * onCreateView 返回的布局；在其之前或 onDestroyView 之后调用时抛出异常
     */
    @NonNull
    public final View requireView() {
        // getView is null before onCreateView returns and after the view is destroyed.
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getContentViewResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the view is attached to the fragment. initView comes first so
        // initData can rely on views that are already set up.
        initView(view);
        initData();
    }
}
