/*
 * View contract: it receives its presenter and supplies an RxLifecycle transformer that binds
 * streams to the view's lifecycle.
 */
package com.galvito.baselib.baseMvp;

import com.trello.rxlifecycle2.LifecycleTransformer;

public interface IBaseView<T extends IBasePresenter> {

    void setPresenter(T presenter);

    <K> LifecycleTransformer<K> bindToLifecycle();
}
