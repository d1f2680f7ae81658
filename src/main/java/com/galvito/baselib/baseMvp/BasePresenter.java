/*
 * Base presenter that wires a view to itself and, in destroy, releases whatever model a subclass
 * assigns to iModel.
 */
package com.galvito.baselib.baseMvp;

import android.content.Context;

public abstract class BasePresenter<T extends IBaseView, E extends IBaseModel> implements IBasePresenter {

    protected T iView;
    protected E iModel;
    protected Context mContext;

    public BasePresenter(Context context, T t) {
        mContext = context;
        iView = t;
        // Registers this presenter with the view during construction, before any subclass
        // constructor body has run.
        iView.setPresenter(this);
    }

    @Override
    public T getLifecycle() {
        return iView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void destroy() {
        if (iModel != null)
            iModel.destroy();
        mContext = null;
    }

}
