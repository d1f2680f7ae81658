/*
 * Passes QR-code requests from the view to UserHealthQrCodeModel and passes the code back to the
 * view. When the model finds no code, noQrCode asks the model to generate one from the stored room
 * and account type.
 */
package com.galvito.module.user.mvp.presenter;

import android.content.Context;

import com.galvito.app_baselib.UserManage;
import com.galvito.module.user.mvp.contract.IUserHealthQrCodeContract;
import com.galvito.module.user.mvp.model.UserHealthQrCodeModel;

public class UserHealthQrCodePresenter extends IUserHealthQrCodeContract.IPresenter {
    public UserHealthQrCodePresenter(Context context, IUserHealthQrCodeContract.IView view) {
        super(context, view);
    }

    @Override
    protected IUserHealthQrCodeContract.IModel createModel(Context context) {
        return new UserHealthQrCodeModel(context,this);
    }

    @Override
    protected IUserHealthQrCodeContract.IModel getModel() {
        return (IUserHealthQrCodeContract.IModel) super.getModel();
    }

    @Override
    protected IUserHealthQrCodeContract.IView getView() {
        return (IUserHealthQrCodeContract.IView) super.getView();
    }

    @Override
    public void getUserHealthCode(String doorNumber, String accountType) {
        getModel().getUserHealthCode(doorNumber,accountType);
    }

    @Override
    public void ongetUserHealthQrCode(String qrCodeUrl) {
        getView().ongetUserHealthQrCode(qrCodeUrl);
    }

    @Override
    public void noQrCode() {
        // Generation uses the room id and account type held by UserManage, not the values first
        // passed to getUserHealthCode. If the caller queried a different household, the generated
        // code is for the stored one.
        String houseCode = UserManage.getInstance().getRoomInfo().getRoom_id();
        // String concatenation turns the account type into text, so a numeric type 2 is sent as
        // "2".
        String accountType = UserManage.getInstance().getAccountTypeInfo().getAccountType()+"";
        getModel().genUserHealthQrCode(houseCode,accountType);
    }

    @Override
    public void genUserHealthQrCode(String houseCode, String accountType) {

    }
}
