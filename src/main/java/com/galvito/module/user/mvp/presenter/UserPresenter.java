/*
 * Joins the user-profile view to UserModel in both directions. Each request method passes its
 * arguments unchanged to the model, and each callback from the model is passed unchanged to the
 * view. createModel makes the model with this presenter. The getModel and getView overrides narrow
 * the base types with casts, so the view given to the constructor must implement
 * IUserContract.IView.
 */
package com.galvito.module.user.mvp.presenter;

import android.content.Context;

import com.galvito.app_baselib.entity.UserInfoEntity;
import com.galvito.app_baselib.mvp.contract.IBaseContract;
import com.galvito.module.user.mvp.contract.IUserContract;
import com.galvito.module.user.mvp.model.UserModel;

/**
 * 用户信息类
 */
public class UserPresenter extends IUserContract.IPresenter {

    public UserPresenter(Context context, IUserContract.IView view) {
        super(context, view);
    }

    @Override
    protected IBaseContract.IModel createModel(Context context) {
        // Passing this lets UserModel send its results back through the callbacks below.
        return new UserModel(context,this);
    }

    @Override
    protected IUserContract.IModel getModel() {
        return (IUserContract.IModel) super.getModel();
    }

    @Override
    protected IUserContract.IView getView() {
        return (IUserContract.IView) super.getView();
    }

    @Override
    public void getUserInfo() {
        getModel().getUserInfo();
    }

    @Override
    public void onUserInfoRequest(UserInfoEntity entity) {
        getView().onUserInfoRequest(entity);
    }

    @Override
    public void outLogin() {
        getModel().outLogin();
    }

    @Override
    public void onOutLoginResponse() {
        getView().onOutLoginResponse();
    }

    @Override
    public void updateUserInfo(UserInfoEntity infoEntity) {
        getModel().updateUserInfo(infoEntity);
    }

    @Override
    public void onUpdateUserInfoResponse() {
        getView().onUpdateUserInfoResponse();
    }

    @Override
    public void updateFaceImage(String imgBase64) {
        getModel().updateFaceImage(imgBase64);
    }

    @Override
    public void onUpdateFaceImage() {
        getView().onUpdateFaceImage();
    }

    @Override
    public void updateHeadImage(String imgBase64) {
        getModel().updateHeadImage(imgBase64);
    }

    @Override
    public void onUpdateHeadImage() {
        getView().onUpdateHeadImage();
    }

}
