/*
 * Turns network outcomes into failure messages for a presenter. Each failure callback first
 * forwards the raw event to the view and then goes through onHttpFail, which hands the message to
 * the view and shows it as a long toast. Throwables are sorted by type. HTTP errors go through
 * httpExceptionTips, which prefers the server's own description from the error body and otherwise
 * uses a string resource chosen by status code. The constructor obtains the model from the
 * abstract createModel, so every subclass supplies its model there.
 */
package com.galvito.app_baselib.mvp.presenter;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvito.app_baselib.R;
import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.http.ErrorResponse;
import com.galvito.app_baselib.http.ResultBody;
import com.galvito.app_baselib.http.ResultErrorException;
import com.galvito.app_baselib.mvp.contract.IBaseContract;
import com.galvito.app_baselib.utils.ContextHolder;
import com.galvito.baselib.util.GsonUtil;
import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.net.ConnectException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.Response;

public abstract class BaseHttpPresenter<T extends IBaseContract.IView, E extends IBaseContract.IModel>
        extends IBaseContract.IPresenter {

    private static final String TAG = "BaseHttpPresenter";

    public BaseHttpPresenter(Context context, IBaseContract.IView iView) {
        super(context, iView);
        // createModel runs inside the superclass constructor, so a subclass override runs before
        // that subclass's own field initializers. It should rely only on the context it is given.
        iModel = createModel(context);
    }

    protected IBaseContract.IModel getModel() {
        return (IBaseContract.IModel) iModel;
    }

    protected IBaseContract.IView getView() {
        return (IBaseContract.IView) iView;
    }

    @Override
    public void onHttpFailure(ResultBody resultBody) {
        // The view gets the raw ResultBody first; the description then goes through onHttpFail so
        // it is also shown as a toast.
        getView().onHttpFailure(resultBody);
        onHttpFail(resultBody.getDescription());
    }

    @Override
    public void onHttpThrowable(Throwable err) {
        getView().onHttpThrowable(err);
        // Two HttpException classes are checked: the RxJava2 adapter's type here, and
        // retrofit2.HttpException further down. Both pass their code and response to the same
        // httpExceptionTips.
        if (err instanceof HttpException) {
            HttpException httpException = (HttpException) err;
            httpExceptionTips(httpException.code(), httpException.response());
        } else if (err instanceof JsonParseException
                || err instanceof JSONException
                || err instanceof ParseException) {
            // Parse failures from Gson, org.json or android.net.ParseException all produce the
            // same JSON error string.
            onHttpFail(ContextHolder.getContext().getResources().getString(R.string.net_error_for_json));
        } else if (err instanceof ConnectException) {
            onHttpFail(ContextHolder.getContext().getResources().getString(R.string.net_error_for_connect_failed));
        } else if (err instanceof SSLHandshakeException) {
            onHttpFail(ContextHolder.getContext().getResources().getString(R.string.net_error_for_link_exception));
        } else if (err instanceof retrofit2.HttpException) {
            retrofit2.HttpException httpException = (retrofit2.HttpException) err;
            httpExceptionTips(httpException.code(), httpException.response());
        } else if (err instanceof ResultErrorException) {
            // The message of a ResultErrorException is parsed as ErrorResponse JSON, and its
            // message is what gets shown. An empty message falls back to the generic
            // link-exception string.
            String errorMes = err.getMessage();
            if (!TextUtils.isEmpty(errorMes)) {
                ErrorResponse error = GsonUtil.GsonToBean(errorMes, ErrorResponse.class);
                onHttpFail(error.getMessage());
            } else {
                onHttpFail(ContextHolder.getContext().getResources().getString(R.string.net_error_for_link_exception));
            }
        } else {
            // Any throwable type not matched above gets the generic link-exception string.
            onHttpFail(ContextHolder.getContext().getResources().getString(R.string.net_error_for_link_exception));
        }
    }
     private void httpExceptionTips(int code, Response response) {
                 String errorMsg = null;
                 // Any failure while reading or parsing the error body is swallowed, including a
                 // null body, an IO error or a parse error. errorMsg then stays null and the
                 // status-code table is used.
                 try {
                                 String responeBody = response.errorBody().string();
                                 ResultBody resultBody = GsonUtil.GsonToBean(responeBody, ResultBody.class);
                                 errorMsg = resultBody.getDescription();
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                 // For example, a 403 whose error body carries the description "x" shows "x",
                 // while a 403 with an unreadable body shows the access-denied string.
                 if (!TextUtils.isEmpty(errorMsg)) {
                                 onHttpFail(errorMsg);
                                 return;
                             }
                 switch (code) {
                                 case 401:
                                         onHttpFail(ContextHolder.getContext().getResources().getString(R.string.net_error_for_access_unauthorized));
                                          break;
                                  case 403:
                                          onHttpFail(ContextHolder.getContext().getResources().getString(R.string.net_error_for_access_denied));
                                          break;
                                  case 404:
                                          onHttpFail(ContextHolder.getContext().getResources().getString(R.string.net_error_for_not_find));
                                          break;
                                  case 408:
                                          onHttpFail(ContextHolder.getContext().getResources().getString(R.string.net_error_for_time_out));
                                          break;
                                  case 500:
                                          // A 500 is reported only for a logged-in user. Otherwise
                                          // onHttpFail is not called at all, so neither the view
                                          // nor a toast hears of it.
                                          if (UserManage.getInstance().isLogin()) {
                                                          onHttpFail(ContextHolder.getContext().getResources().getString(R.string.net_error_for_server_exception));
                                                      }
                                          break;
                                  case 503:
                                          onHttpFail(ContextHolder.getContext().getResources().getString(R.string.net_error_for_service_error));
                                          break;
                                  case 504:
                                          onHttpFail(ContextHolder.getContext().getResources().getString(R.string.net_error_for_time_out));
                                          break;
                                  default:
                                          // Codes without a case, such as 400 or 502, get the
                                          // generic link-exception string.
                                          onHttpFail(ContextHolder.getContext().getResources().getString(R.string.net_error_for_link_exception));
                                          break;
                              }
             }
    @Override
    public void onNoConnectNet() {
        getView().onNoConnectNet();
        // The no-network case uses a fixed literal message rather than a string resource.
        onHttpFail("网络不可用，请检查网络是否开启");
    }

    @Override
    public void onHttpFail(String msg) {
        // The view always receives the message, even when it is null or empty; only the toast
        // depends on its content.
        getView().onHttpFail(msg);
        if (!TextUtils.isEmpty(msg)) {
            // contains is case-sensitive, so a message with lowercase "token" reaches only the
            // view, while one containing "Token" is still toasted.
            if (!msg.contains("token"))
                Toast.makeText(ContextHolder.getContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 实例化MODEL
     * @param context
     * @return
     */
    protected abstract IBaseContract.IModel createModel(Context context);
}
