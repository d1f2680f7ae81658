/*
 * Presenter contract: it exposes its view as the lifecycle source, loads initial data and releases
 * resources.
 */
package com.galvito.baselib.baseMvp;

public interface IBasePresenter<T extends IBaseView,E extends IBaseModel> {
    public T getLifecycle();
    /**
     * 初始化视图数据
     */
    void initData();
    /**
     * 销毁
     */
    void destroy();
}
