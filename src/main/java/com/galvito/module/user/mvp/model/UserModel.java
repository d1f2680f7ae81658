/*
 * Runs the user-profile requests: fetching and updating profile data, logging out, and uploading
 * face and head images. Each call pairs a UserApi observable with a success consumer in runRx. A
 * reply whose isSuccessful() is true calls the matching presenter callback, any other reply goes
 * to onHttpFailure, and thrown errors go to throwableConsumer(). Only the two image uploads first
 * move to an io thread bound to the view's lifecycle, where the request is built from the Base64
 * string before it is given to runRx.
 */
package com.galvito.module.user.mvp.model;

import android.content.Context;

import com.galvito.app_baselib.entity.UserInfoEntity;
import com.galvito.app_baselib.http.ResultBody;
import com.galvito.app_baselib.mvp.contract.IBaseContract;
import com.galvito.module.user.http.UserApi;
import com.galvito.module.user.mvp.contract.IUserContract;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 用户信息类
 */
public class UserModel extends IUserContract.IModel {
    public UserModel(Context context, IUserContract.IPresenter presenter) {
        super(context, presenter);
    }

    @Override
    protected IUserContract.IPresenter getPresenter() {
        return (IUserContract.IPresenter) super.getPresenter();
    }

    @Override
    public void getUserInfo() {
        Observable<ResultBody<UserInfoEntity>> observable = UserApi.getInstance().getUserInfo() ;
        runRx(observable, new Consumer<ResultBody<UserInfoEntity>>() {
            @Override
            public void accept(ResultBody<UserInfoEntity> resultBody) throws Exception {
                if (resultBody.isSuccessful()){
                    // The profile is passed on exactly as returned, null included, and the
                    // presenter hands it straight to the view.
                    getPresenter().onUserInfoRequest(resultBody.getResult());
                }else {
                    getPresenter().onHttpFailure(resultBody);
                }
            }
        },throwableConsumer());
    }

    @Override
    public void outLogin() {
        Observable<ResultBody> observable = UserApi.getInstance().outLogin() ;
        runRx(observable, new Consumer<ResultBody>() {
            @Override
            public void accept(ResultBody resultBody) throws Exception {
                if (resultBody.isSuccessful()){
                    // The view's onOutLoginResponse runs only when the server reports success. A
                    // rejected logout goes to onHttpFailure instead.
                    getPresenter().onOutLoginResponse();
                }else {
                    getPresenter().onHttpFailure(resultBody);
                }
            }
        },throwableConsumer());
    }

    @Override
    public void updateUserInfo(UserInfoEntity infoEntity) {
        // A successful update returns no data here; the presenter only receives
        // onUpdateUserInfoResponse().
        Observable<ResultBody> observable = UserApi.getInstance().updateUserInfo(infoEntity) ;
        runRx(observable, new Consumer<ResultBody>() {
            @Override
            public void accept(ResultBody resultBody) throws Exception {
                if (resultBody.isSuccessful()){
                    getPresenter().onUpdateUserInfoResponse();
                }else {
                    getPresenter().onHttpFailure(resultBody);
                }
            }
        },throwableConsumer());
    }

    @Override
    public void updateFaceImage(String imgBase64) {
        // The Base64 image is the single emitted item, and map receives it again through its own
        // parameter of the same name. getLifecycle() must return an IBaseContract.IView, or the
        // cast throws. observeOn(Schedulers.io()) moves map and the subscriber onto an io thread,
        // so building the request from a possibly large string stays off the caller's thread.
        Observable.just(imgBase64).compose(((IBaseContract.IView)getPresenter().getLifecycle()).bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Function<String, Observable<ResultBody>>() {
                    @Override
                    public Observable<ResultBody> apply(String imgBase64) throws Exception {
                        return UserApi.getInstance().uploadFaceAvatar(imgBase64) ;
                    }
                }).subscribe(new Consumer<Observable<ResultBody>>() {
            @Override
            public void accept(Observable<ResultBody> resultBodyObservable) throws Exception {
                // The inner request is handed to runRx as a value, not flattened. Its replies and
                // errors are therefore handled by the consumers given to runRx.
                runRx(resultBodyObservable, new Consumer<ResultBody>() {
                    @Override
                    public void accept(ResultBody resultBody) throws Exception {
                        if (resultBody.isSuccessful()){
                            getPresenter().onUpdateFaceImage();
                        }else {
                            getPresenter().onHttpFailure(resultBody);
                        }
                    }
                },throwableConsumer());
            }
        });
    }

    @Override
    public void updateHeadImage(String imgBase64) {
        // This pipeline matches updateFaceImage except for the UserApi call and the
        // onUpdateHeadImage callback. A change to one upload path usually needs the same change
        // here.
        Observable.just(imgBase64).compose(((IBaseContract.IView)getPresenter().getLifecycle()).bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Function<String, Observable<ResultBody>>() {
                    @Override
                    public Observable<ResultBody> apply(String imgBase64) throws Exception {
                        return UserApi.getInstance().updateHeadImage(imgBase64) ;
                    }
                }).subscribe(new Consumer<Observable<ResultBody>>() {
            @Override
            public void accept(Observable<ResultBody> resultBodyObservable) throws Exception {
                runRx(resultBodyObservable, new Consumer<ResultBody>() {
                    @Override
                    public void accept(ResultBody resultBody) throws Exception {
                        if (resultBody.isSuccessful()){
                            getPresenter().onUpdateHeadImage();
                        }else {
                            getPresenter().onHttpFailure(resultBody);
                        }
                    }
                },throwableConsumer());
            }
        });
    }
}
