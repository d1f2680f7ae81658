/*
 * Runs the checks needed before a feature is used. Each check reads UserManage and returns true
 * when its condition holds; otherwise it opens the page that fixes the condition through ARouter
 * and returns false, so the caller can stop.
 */
package com.lib.common.utils

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.galvito.app_baselib.UserManage

/**
 * 使用功能前的用户状态检查：未满足时打开对应的页面并返回 false
 */
class UserHelper {

    companion object {

        /**
         * 已登录返回 true；未登录时打开登录方式选择页
         */
        @JvmStatic
        fun isLogin(activity: Activity?): Boolean {
            // isLogin takes a nullable activity, unlike the other checks, and passes it to
            // navigation as is.
            if (UserManage.getInstance().isLogin) {
                return true
            }
            ARouter.getInstance().build("/login/select_login_type").navigation(activity)
            return false
        }

        /**
         * 已有身份（住户类型）返回 true；否则打开身份认证页
         */
        @JvmStatic
        fun isHasAccountTypeAuth(activity: Activity): Boolean {
            if (UserManage.getInstance().isAccountTypeNotEmpty) {
                return true
            }
            ARouter.getInstance().build("/room/AuthorizeActivity").navigation(activity)
            return false
        }

        /**
         * 已上传身份证并有人脸照片返回 true；没有身份证时打开身份证上传页，没有人脸照片时回调 onError
         */
        @JvmStatic
        fun isOcrAuth(activity: Activity, callback: CheckFaceCallback): Boolean {
            // The ID card check runs first and may already have opened the upload page. A missing
            // face image leads to onError only when an ID card exists, and in that case nothing is
            // opened.
            if (!isOcrAuthWithoutFace(activity)) {
                return false
            }
            if (UserManage.getInstance().isFaceImgEmpty()) {
                callback.onError()
                return false
            }
            return true
        }

        /**
         * 已上传身份证返回 true；否则打开身份证上传页
         */
        @JvmStatic
        fun isOcrAuthWithoutFace(activity: Activity): Boolean {
            if (UserManage.getInstance().isIdcardNotEmpty()) {
                return true
            }
            ARouter.getInstance().build("/user/IDCardUploadActivity").withInt("PIC_TYPE", 0).navigation(activity)
            return false
        }

        /**
         * 性别转编码：男 1，女 2，其他 0
         */
        @JvmStatic
        fun getSexCode(sex: String): String {
            // Only an exact match counts: "男" gives "1", "女" gives "2", and any other text gives
            // "0".
            return when (sex) {
                "男" -> "1"
                "女" -> "2"
                else -> "0"
            }
        }

        interface CheckFaceCallback {
            fun onError()
        }
    }
}
