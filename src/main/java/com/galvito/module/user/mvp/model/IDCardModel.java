/*
 * Sends identity-card requests for the presenter and passes each reply back to it. Every request
 * goes through runRx with a success consumer and throwableConsumer(). A reply whose isSuccessful()
 * is true calls a result method on the presenter, and any other reply goes to onHttpFailure. The
 * two upload methods first move to an RxJava io thread, bound to the view's lifecycle, and build
 * the request observable there before handing it to runRx. The card-info query builds and runs its
 * request directly on the calling thread.
 */
package com.galvito.module.user.mvp.model;

import android.content.Context;

import com.galvito.app_baselib.entity.RecognizeResultInfo;
import com.galvito.app_baselib.http.ResultBody;
import com.galvito.app_baselib.mvp.contract.IBaseContract;
import com.galvito.module.user.entity.CardInfo;
import com.galvito.module.user.http.UserApi;
import com.galvito.module.user.mvp.contract.IDCardContract;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 身份证实现类
 */
public class IDCardModel extends IDCardContract.IModel {

    public IDCardModel(Context context, IDCardContract.IPresenter presenter) {
        super(context, presenter);
    }

    @Override
    protected IDCardContract.IPresenter getPresenter() {
        return (IDCardContract.IPresenter) super.getPresenter();
    }

    @Override
    public void onPostIDCardPicRequest(String frontPath, String versoPath) {
        // The empty string only triggers the chain, and map ignores it. getLifecycle() must return
        // an IBaseContract.IView, or the cast throws ClassCastException; that view supplies the
        // bindToLifecycle transformer. observeOn(Schedulers.io()) makes map and the subscriber run
        // on an io thread, so building the request for the two card photos happens off the
        // caller's thread.
        Observable.just("").compose(((IBaseContract.IView)getPresenter().getLifecycle()).bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Function<String, Observable<ResultBody>>() {
                    @Override
                    public Observable<ResultBody> apply(String path) throws Exception {
                        // map returns the request observable itself instead of flattening it. The
                        // subscriber receives it as a plain value and passes it to runRx.
                        return UserApi.getInstance().getIDCardPicBase64(frontPath,versoPath) ;
                    }
                }).subscribe(new Consumer<Observable<ResultBody>>() {
            @Override
            public void accept(Observable<ResultBody> resultBodyObservable) throws Exception {
                runRx(resultBodyObservable, new Consumer<ResultBody>() {
                    @Override
                    public void accept(ResultBody resultBody) throws Exception {
                        if (resultBody.isSuccessful()){
                            // A successful photo upload here and a successful card-data upload in
                            // uploadIdCardPic both report through returnIDCardPicMassage, so the
                            // callback alone does not say which upload finished.
                            getPresenter().returnIDCardPicMassage();
                        }else {
                            getPresenter().onHttpFailure(resultBody);
                        }
                    }
                },throwableConsumer());
            }
        }) ;
    }

    @Override
    public void getIDCardInfo() {
        // This request is built on the calling thread and goes straight to runRx, with no
        // lifecycle binding and no io hop.
        Observable<ResultBody<CardInfo>> observable = UserApi.getInstance().getCardInfo() ;
        runRx(observable, new Consumer<ResultBody<CardInfo>>() {
            @Override
            public void accept(ResultBody<CardInfo> resultBody) throws Exception {
                if (resultBody.isSuccessful()&&resultBody.isSuccessful()){
                    // The result is forwarded without a null check.
                    getPresenter().returnIDCardInfo(resultBody.getResult());
                }else {
                    getPresenter().onHttpFailure(resultBody);
                }
            }
        },throwableConsumer());
    }

    @Override
    public void uploadIdCardPic(RecognizeResultInfo cardInfo) {
        // This uses the same trigger-and-map pattern as onPostIDCardPicRequest, here carrying the
        // recognised card data. The outer subscribe also takes throwableConsumer(), so an
        // exception thrown while building the request in map is reported there.
        Observable.just("").compose(((IBaseContract.IView)getPresenter().getLifecycle()).bindToLifecycle()).observeOn(Schedulers.io())
                .map(new Function<String, Observable<ResultBody>>() {
                    @Override
                    public Observable<ResultBody> apply(String path) throws Exception {
                        return UserApi.getInstance().uploadIdCardInfo(cardInfo) ;
                    }
                }).subscribe(new Consumer<Observable<ResultBody>>() {
            @Override
            public void accept(Observable<ResultBody> resultBodyObservable) throws Exception {
                runRx(resultBodyObservable, new Consumer<ResultBody>() {
                    @Override
                    public void accept(ResultBody resultBody) throws Exception {
                        if (resultBody.isSuccessful()){
                            getPresenter().returnIDCardPicMassage();
                        }else {
                            getPresenter().onHttpFailure(resultBody);
                        }
                    }
                },throwableConsumer());
            }
        },throwableConsumer()) ;
    }
}
