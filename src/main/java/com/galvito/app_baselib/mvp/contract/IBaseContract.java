/*
 * Ties together the view, presenter and model types of one MVP unit. The view and the presenter
 * both take the HTTP failure callbacks, and the presenter and the model share the IRequestHttp
 * marker. IRequestHttp and IRequestCallback declare no methods, so they only tag types.
 */
package com.galvito.app_baselib.mvp.contract;

import android.content.Context;

import com.galvito.app_baselib.http.IHttpFailCallback;
import com.galvito.baselib.baseMvp.BaseModel;
import com.galvito.baselib.baseMvp.BasePresenter;
import com.galvito.baselib.baseMvp.IBaseView;

public interface IBaseContract {
    interface IView extends IBaseView<IPresenter>, IRequestCallback, IHttpFailCallback {
    }

    abstract class IPresenter extends BasePresenter<IView, IModel> implements IRequestHttp, IRequestCallback, IHttpFailCallback {
        public IPresenter(Context context, IView view) {
            super(context, view);
        }
    }

    abstract class IModel extends BaseModel<IPresenter> implements IRequestHttp {
        public IModel(Context context, IPresenter presenter) {
            super(context, presenter);
        }
    }

    /**
     * MVP层的请求接口
     */
    interface IRequestHttp {

    }

    /**
     * Activity，Fragment请网络请求之后，再请求回来的操作
     */
    interface IRequestCallback {

    }
}
