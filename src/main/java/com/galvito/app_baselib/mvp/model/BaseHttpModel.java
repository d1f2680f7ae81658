/*
 * Runs a model's Rx requests: it checks connectivity, ties the stream to the view's lifecycle,
 * subscribes on the IO scheduler and delivers results on the Android main thread, with errors
 * routed to the presenter.
 */
package com.galvito.app_baselib.mvp.model;

import android.content.Context;

import com.galvito.app_baselib.mvp.contract.IBaseContract;
import com.blankj.utilcode.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BaseHttpModel<T extends IBaseContract.IPresenter> extends IBaseContract.IModel{


    public BaseHttpModel(Context context, IBaseContract.IPresenter presenter) {
        super(context, presenter);
    }

    protected IBaseContract.IPresenter getPresenter() {
        return (IBaseContract.IPresenter) this.presenter;
    }

    @Override
    public <K> void runRx(Observable<K> observable, Consumer<? super K> consumer,
                          Consumer<? super Throwable> errorConsumer) {

        // Without a connection the presenter is told and nothing subscribes, so neither consumer
        // is called.
        if (!NetworkUtils.isConnected()){
            getPresenter().onNoConnectNet();
            return;
        }

        // A null observable is skipped without any callback.
        if (observable != null) {
            // The presenter's getLifecycle() must return the IView, or this cast throws.
            observable
                    .compose(((IBaseContract.IView) getPresenter().getLifecycle()).bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer, errorConsumer);
        }
    }


    public Consumer<Throwable> throwableConsumer(){
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Passes every stream error to the presenter's onHttpThrowable, so this consumer
                // can serve as runRx's errorConsumer.
                getPresenter().onHttpThrowable(throwable);
            }
        };
    }

}
