/*
 * Caches the signed-in user's login data, account type and room in memory and stores each as JSON
 * in SharedPreferences through GsonUtil. loginInfo is read back from storage the first time it is
 * needed, and token, loginUuid and isLogin are all worked out from it. Account type and room are
 * only loaded once loginUuid is non-empty, and they are saved under that uuid. Setting any stored
 * value to null also removes it from storage. userInfo and loginPhone live only in memory, and one
 * shared instance is reached through instance or getInstance.
 */
package com.galvito.app_baselib

import android.text.TextUtils
import com.galvito.app_baselib.constant.Constants
import com.galvito.app_baselib.entity.AccountTypeEvent
import com.galvito.app_baselib.entity.LoginEntity
import com.galvito.app_baselib.entity.RoomInfoEntity
import com.galvito.app_baselib.entity.UserInfoEntity
import com.galvito.app_baselib.utils.SharedPreferencesUtils
import com.galvito.baselib.util.GsonUtil

/**
 * description ：用户信息缓存
 */
class UserManage {
    var loginInfo: LoginEntity? = null
        get() {
            // A null field means nothing is cached yet, so the stored JSON is parsed. If parsing
            // throws, the field stays null and the next read tries again.
            if (field == null) {
                try {
                    field = GsonUtil.GsonToBean(SharedPreferencesUtils.getUserLoginInfo(), LoginEntity::class.java)
                } catch (e: Exception) {
                    // 解析失败时保持为空
                }

            }
            return field
        }
        set(loginInfo) {
            // The memory copy is updated first, then storage is written, or its key is removed
            // when the value is null.
            field = loginInfo
            if (loginInfo != null) {
                SharedPreferencesUtils.saveUserLoginInfo(GsonUtil.GsonString(loginInfo))
            } else {
                SharedPreferencesUtils.clear("KEY_USER_LOGIN_INFO")
            }
        }

    /**
     * The backing field is never read, so an assigned value has no effect. The result is the token
     * from loginInfo, or "" when there is no login info or its token is empty.
     */
    var token: String? = null
        get() = if (loginInfo != null && !TextUtils.isEmpty(loginInfo?.token)) loginInfo?.token else ""

    /**
     * Like token, this always reads through loginInfo, so it is "" when logged out and never null.
     */
    @get:JvmName("loginUuidValue")
    var loginUuid: String? = null
        get() = if (loginInfo != null && !TextUtils.isEmpty(loginInfo?.uuid)) loginInfo?.uuid else ""

    @get:JvmName("loginPhoneValue")
    var loginPhone: String = ""
        get() {
            // A phone set directly wins. If none is set, userInfo.phone is used, and "" is
            // returned when neither has a value.
            if (TextUtils.isEmpty(field)) {
                if (userInfo != null && !TextUtils.isEmpty(userInfo?.phone))
                    userInfo?.phone?.let { return it }
            }
            return field
        }

    @get:JvmName("accountTypeInfoValue")
    @set:JvmName("accountTypeInfoValue")
    var accountTypeInfo: AccountTypeEvent? = null
        get() {
            // Loading waits until a login exists because the storage entry is looked up by
            // loginUuid.
            if (field == null && isLogin) {
                field = GsonUtil.GsonToBean(SharedPreferencesUtils.getAccountType(loginUuid), AccountTypeEvent::class.java)
            }
            return field
        }
        set(accountTypeInfo) {
            field = accountTypeInfo
            if (accountTypeInfo != null) {
                SharedPreferencesUtils.saveAccountType(GsonUtil.GsonString(accountTypeInfo), loginUuid)
            } else {
                if (loginUuid == null) {
                    return
                }
                SharedPreferencesUtils.clear("KEY_ACCOUNT_TYPE" + loginUuid)
            }
        }

    fun clearAccountTypeInfo() {
        TODO("not implemented")
    }

    @get:JvmName("roomInfoValue")
    @set:JvmName("roomInfoValue")
    var roomInfo: RoomInfoEntity? = null
        get() {
            // As with accountTypeInfo, this only loads lazily when logged in and the cache is
            // empty.
            if (field == null && isLogin) {
                field = GsonUtil.GsonToBean(SharedPreferencesUtils.getRoom(loginUuid), RoomInfoEntity::class.java)
            }
            return field

        }
        set(roomInfo) {
            field = roomInfo
            if (roomInfo != null) {
                SharedPreferencesUtils.saveRoom(GsonUtil.GsonString(roomInfo), loginUuid)
            } else {
                if (loginUuid == null) {
                    return
                }
                SharedPreferencesUtils.clear("KEY_ROOM" + loginUuid)
            }
        }

    @get:JvmName("userInfoValue")
    var userInfo: UserInfoEntity? = null

    fun isHeadImgEmpty(): Boolean {
        // This is true only for an empty-string head_pic. A null head_pic compares null to 0 and
        // gives false.
        return userInfo != null && userInfo?.head_pic?.length == 0
    }

    fun isIdcardNotEmpty(): Boolean {
        // This checks only that the front ID image id is non-null, so an empty id still counts as
        // present.
        return userInfo != null && userInfo?.identity_front_image_id != null
    }

    fun isFaceImgEmpty(): Boolean {
        // Like isHeadImgEmpty, a null face_image_id yields false and only an empty string yields
        // true.
        return userInfo != null && userInfo?.face_image_id?.length == 0
    }

    @get:JvmName("isAccountTypeNotEmptyValue")
    val isAccountTypeNotEmpty: Boolean
        get() = accountTypeInfo != null && !TextUtils.isEmpty(accountTypeInfo?.bindUuid)

    @get:JvmName("isRoomNotEmptyValue")
    val isRoomNotEmpty: Boolean
        get() = roomInfo != null && !TextUtils.isEmpty(roomInfo?.room_id)

    //是否已登录
    @get:JvmName("isLoginValue")
    val isLogin: Boolean
        get() = !TextUtils.isEmpty(loginUuid)

    //退出登录
    fun outLogin() {
        // userInfo is cleared last because its phone is still needed below to decide whether to
        // switch back to the production environment.
        loginInfo = null
        loginPhone = ""
        accountTypeInfo = null
        roomInfo = null
        if (userInfo?.phone == Constants.PRE_TEST_PHONE) {
            Constants.setEnvironment(Constants.PRO_ENVIRONMENTCODE)
        }
        userInfo = null
    }

    /**
     * This is true only when a room is loaded and its isApprove is exactly "Y". No room, or any
     * other value, gives false.
     */
    fun needVerify(): Boolean = if (roomInfo?.isApprove == "Y") true else false

    // Kotlin 调用方也使用 Java 形式的访问方法
    fun getLoginUuid() = loginUuid
    /**
     * These explicit get/set/is functions take the plain Java names. That is why the properties
     * above rename their generated accessors with JvmName, which avoids clashing JVM signatures.
     */
    fun getLoginPhone() = loginPhone
    fun getAccountTypeInfo() = accountTypeInfo
    fun setAccountTypeInfo(accountTypeInfo: AccountTypeEvent?) { this.accountTypeInfo = accountTypeInfo }
    fun getRoomInfo() = roomInfo
    fun setRoomInfo(roomInfo: RoomInfoEntity?) { this.roomInfo = roomInfo }
    fun getUserInfo() = userInfo
    fun isAccountTypeNotEmpty() = isAccountTypeNotEmpty
    fun isRoomNotEmpty() = isRoomNotEmpty
    fun isLogin() = isLogin
    /**
     * This property version renames its getter so it does not collide with the isHeadImgEmpty()
     * function it calls.
     */
    val isHeadImgEmpty: Boolean
        @JvmName("isHeadImgEmptyValue") get() = isHeadImgEmpty()

    /**
     * The holder object is created when it is first used, so the single UserManage is built only
     * when first asked for.
     */
    private object UserManageHolder {
        var userManage = UserManage()
    }

    companion object {

        /**
         * instance and getInstance() both return the same holder object.
         */
        @JvmField
        val instance: UserManage = UserManageHolder.userManage

        @JvmStatic
        fun getInstance(): UserManage {
            return UserManageHolder.userManage
        }
    }
}
