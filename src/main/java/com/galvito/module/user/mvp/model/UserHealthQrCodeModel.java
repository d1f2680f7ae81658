/*
 * Fetches a household's QR code and, when none exists yet, lets the presenter start generating
 * one. getUserHealthCode queries first. A successful reply with a null result calls noQrCode on
 * the presenter, which calls back into genUserHealthQrCode here. A non-null result is passed on as
 * the code. Failed replies go to onHttpFailure, and thrown errors go to throwableConsumer().
 */
package com.galvito.module.user.mvp.model;

import android.content.Context;

import com.galvito.app_baselib.http.ResultBody;
import com.galvito.module.user.http.UserApi;
import com.galvito.module.user.mvp.contract.IUserHealthQrCodeContract;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class UserHealthQrCodeModel extends IUserHealthQrCodeContract.IModel {


    public UserHealthQrCodeModel(Context context, IUserHealthQrCodeContract.IPresenter presenter) {
        super(context, presenter);
    }

    @Override
    protected IUserHealthQrCodeContract.IPresenter getPresenter() {
        return (IUserHealthQrCodeContract.IPresenter) super.getPresenter();
    }

    @Override
    public void getUserHealthCode(String houseCode, String accountType) {
        Observable<ResultBody<String>> observable = UserApi.getInstance().queryHouseholdQrCode(houseCode, accountType);
        runRx(observable, new Consumer<ResultBody<String>>() {
            @Override
            public void accept(ResultBody<String> resultBody) throws Exception {
                if (resultBody.isSuccessful()){
                    // A successful reply without a result means the household has no code yet.
                    // This branch starts generation through the presenter.
                    if (resultBody.getResult() == null){
                        getPresenter().noQrCode();
                    }else {
                        getPresenter().ongetUserHealthQrCode(resultBody.getResult());
                    }

                }else {
                    getPresenter().onHttpFailure(resultBody);
                }
            }
        },throwableConsumer());
    }

    @Override
    public void genUserHealthQrCode(String houseCode, String accountType) {
        Observable<ResultBody<String>> observable = UserApi.getInstance().genHouseholdQrCode(houseCode, accountType);
        runRx(observable, new Consumer<ResultBody<String>>() {
            @Override
            public void accept(ResultBody<String> resultBody) throws Exception {
                if (resultBody.isSuccessful()){
                    // If the generate call succeeds but returns a null result, nothing reaches the
                    // presenter, so the view gets neither a code nor a failure.
                    if (resultBody.getResult() != null)
                        getPresenter().ongetUserHealthQrCode(resultBody.getResult());


                }else {
                    getPresenter().onHttpFailure(resultBody);
                }
            }
        },throwableConsumer());
    }
}
