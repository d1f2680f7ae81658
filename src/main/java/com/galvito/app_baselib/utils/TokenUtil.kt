/*
 * Refreshes the login token at most once per FRESH_TOKEN_INVALIDE seconds and only while the user
 * is logged in. It posts the current token with a timestamp and stores the returned login info in
 * UserManage.
 */
package com.galvito.app_baselib.utils

import com.galvito.app_baselib.UserManage
import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.entity.LoginEntity
import com.galvito.app_baselib.http.BaseHttpModel
import com.galvito.app_baselib.http.HttpUtils
import com.galvito.app_baselib.http.ResultBody
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * description ：刷新token，FRESH_TOKEN_INVALIDE 秒内只刷新一次
 */
object TokenUtil {

    private var lastFreshTime = 0L

    fun freshToken() {
        val now = System.currentTimeMillis()
        // The window is in seconds and is scaled to milliseconds. If the window is N seconds, a
        // call less than N × 1000 ms after the last recorded start returns early.
        if (!UserManage.getInstance().isLogin || now - lastFreshTime < Constants.FRESH_TOKEN_INVALIDE * 1000) {
            return
        }
        // The time is recorded before the request, so a failed refresh also blocks retries until
        // the window passes.
        lastFreshTime = now
        val param: MutableMap<String, Any> = HashMap()
        param["token"] = UserManage.getInstance().token ?: ""
        HttpUtils.ins().getApiServer(TokenService::class.java)
            .freshToken(BaseHttpModel.getRequestBody(BaseHttpModel.appendTimestamp(param)))
            .subscribeOn(Schedulers.io())
            .subscribe({ resultBody ->
                if (resultBody.isSuccessful && resultBody.result != null) {
                    // Runs on the io thread, since there is no observeOn. Only a successful
                    // response with a result replaces the stored login info, and errors are only
                    // printed.
                    UserManage.getInstance().loginInfo = resultBody.result
                }
            }, { it.printStackTrace() })
    }

    interface TokenService {
        @POST("/sys/user/refreshToken")
        fun freshToken(@Body requestBody: RequestBody?): Observable<ResultBody<LoginEntity>>
    }
}
