/*
 * Connects the identity-card view to IDCardModel. Request methods from the view are forwarded
 * unchanged to the model, and result methods called by the model are forwarded to the view.
 * createModel builds the model with this presenter, which is how the model's callbacks come back
 * here.
 */
package com.galvito.module.user.mvp.presenter;

import android.content.Context;

import com.galvito.app_baselib.entity.RecognizeResultInfo;
import com.galvito.app_baselib.mvp.contract.IBaseContract;
import com.galvito.module.user.entity.CardInfo;
import com.galvito.module.user.mvp.contract.IDCardContract;
import com.galvito.module.user.mvp.model.IDCardModel;

/**
 * 身份证实现类
 */
public class IDCardPresenter extends IDCardContract.IPresenter {

    public IDCardPresenter(Context context, IDCardContract.IView view) {
        super(context, view);
    }

    @Override
    protected IBaseContract.IModel createModel(Context context) {
        // The model keeps this presenter and casts it back to IDCardContract.IPresenter in its own
        // getPresenter().
        return new IDCardModel(context,this);
    }

    @Override
    protected IDCardContract.IModel getModel() {
        return (IDCardContract.IModel) super.getModel();
    }

    @Override
    protected IDCardContract.IView getView() {
        return (IDCardContract.IView) super.getView();
    }

    @Override
    public void returnIDCardPicMassage() {
        // This is reached after either upload succeeds: the two card photos or the recognised card
        // data.
        getView().returnIDCardPicMassage();
    }

    @Override
    public void onPostIDCardPicRequest(String frontPath, String versoPath) {
        getModel().onPostIDCardPicRequest(frontPath,versoPath);
    }

    @Override
    public void returnIDCardInfo(CardInfo info) {
        getView().returnIDCardInfo(info);
    }

    @Override
    public void getIDCardInfo() {
        getModel().getIDCardInfo();
    }

    @Override
    public void uploadIdCardPic(RecognizeResultInfo cardInfo) {
        getModel().uploadIdCardPic(cardInfo);
    }
}
