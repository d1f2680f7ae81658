/*
 * Base for MVP models: it holds the owning presenter and a Context, and runRx routes RxJava work
 * so that each subscription goes into one CompositeDisposable, which destroy clears along with the
 * references.
 */
package com.galvito.baselib.baseMvp;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseModel<T extends IBasePresenter> implements IBaseModel {

    protected T presenter;
    protected Context mContext;

    private CompositeDisposable compositeDisposable;

    public BaseModel(Context context, T t) {
        mContext = context;
        presenter = t;
        compositeDisposable = new CompositeDisposable();
    }


    /**
     * Subscribes on the io scheduler and delivers each item or error to the consumers on the
     * Android main thread; a null Observable is ignored.
     */
    protected <K> void runRx(Observable<K> disposable, Consumer<? super K> consumer, Consumer<? super Throwable> error) {
        if (disposable != null) {
            Disposable disposable1 = disposable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer, error);
            compositeDisposable.add(disposable1);
        }
    }

    @Override
    public void destroy() {
        // clear disposes pending subscriptions but, unlike dispose, leaves the container usable if
        // runRx is called again.
        compositeDisposable.clear();
        presenter = null;
        mContext = null;
    }

}
