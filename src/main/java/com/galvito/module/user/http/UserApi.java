/*
 * Singleton gateway for the user endpoints. Each method builds a parameter map from its arguments,
 * passes it through the inherited appendTimestamp and getRequestBody, and returns the Observable
 * from the matching UserService call. The service is created once from HttpUtils when the
 * singleton is built, and every caller shares it until setService replaces it. Several methods
 * leave optional string arguments out of the map when they are null or empty.
 */
package com.galvito.module.user.http;

import android.text.TextUtils;

import com.galvito.app_baselib.entity.RecognizeResultInfo;
import com.galvito.app_baselib.entity.UserInfoEntity;
import com.galvito.app_baselib.http.BaseHttpModel;
import com.galvito.app_baselib.http.HttpUtils;
import com.galvito.app_baselib.http.ResultBody;
import com.galvito.module.user.entity.CardInfo;
import com.lib.common.utils.UserHelper;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class UserApi extends BaseHttpModel {
    private UserService service;

    public static UserApi getInstance() {
        return UserApiHolder.userApi;
    }

    /**
     * Holder idiom: the JVM initializes this class, and so builds the single UserApi, on the first
     * getInstance call, and class-initialization locking means concurrent first calls still see
     * one instance.
     */
    private static class UserApiHolder {
        private static UserApi userApi = new UserApi();
    }

    private UserApi() {
        setService(initUserService());
    }


    private UserService initUserService() {
        return HttpUtils.ins().getApiServer(UserService.class);
    }


    public UserService getService() {
        return service;
    }

    /**
     * Replaces the service for every later call on the shared instance.
     */
    public void setService(UserService service) {
        this.service = service;
    }

    public Observable<ResultBody<UserInfoEntity>> getUserInfo() {
        Map<String, Object> params = new HashMap<>();

        return service.getUserInfo(getRequestBody(appendTimestamp(params)));
    }

    public Observable<ResultBody<CardInfo>> getCardInfo() {
        Map<String, Object> params = new HashMap<>();
        return service.getCardInfo(getRequestBody(appendTimestamp(params)));
    }

    /**
     * Posts to the same endpoint as uploadIdCardInfo but sends only whichever image ids are
     * non-empty; when both are empty, the map reaches appendTimestamp empty.
     */
    public Observable<ResultBody> getIDCardPicBase64(String front_image_id, String back_image_id) {
        Map<String, Object> params = new HashMap<>();

        if (!TextUtils.isEmpty(front_image_id)) params.put("identity_front_image_id", front_image_id);
        if (!TextUtils.isEmpty(back_image_id)) params.put("identity_back_image_id", back_image_id);
        return service.postIDCardToServer(getRequestBody(appendTimestamp(params)));
    }


    /**
     * 上传身份证识别结果
     */
    public Observable<ResultBody> uploadIdCardInfo(RecognizeResultInfo recognizeResultInfo) {
        // This line is not inside a try, so a missing ID card result or card throws here before
        // any request is built.
        RecognizeResultInfo.IdCardBean info = recognizeResultInfo.getIdCardResult().getIdCard();
        Map<String, Object> params = new HashMap<>();
        params.put("address", info.getAddress());
        params.put("identity_front_image_id", recognizeResultInfo.getFront_image_id());
        params.put("identity_back_image_id", recognizeResultInfo.getBack_image_id());
        params.put("identity_card_num", info.getIdcode());
        params.put("name", info.getName());
        params.put("regist_institution", info.getIssue_org());

        // For example, 1990年1月2日 becomes 1990-1-2; a null birthday throws inside the try, so the
        // birthday key is simply left out.
        try {
            // “年月日”格式转为以“-”分隔的日期
            String birthday = info.getBirthday().replace("年", "-").replace("月", "-").replace("日", "");
            params.put("birthday", birthday);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception from UserHelper.getSexCode leaves the sex key out instead of stopping the
        // upload.
        try {
            String sex = UserHelper.getSexCode(info.getSex());
            params.put("sex", sex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 有效期以第一个“-”拆分为开始和结束日期
        String dateTime = info.getValid_date();
        // This runs before the try, so a null valid date throws here and is not caught.
        int index = dateTime.indexOf("-");
        try {
            // Only the first "-" splits the value: "2015.01.01-2025.01.01" gives start 2015.01.01
            // and end 2025.01.01, but "2015-01-01-2025-01-01" gives start 2015 and end
            // 01-01-2025-01-01. With no "-", index is -1, substring throws, and neither date is
            // sent.
            String startDate = dateTime.substring(0, index);
            params.put("valid_start_date", startDate);
            String endDate = dateTime.substring(index + 1, dateTime.length());
            params.put("valid_end_date", endDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return service.postIDCardToServer(getRequestBody(appendTimestamp(params)));
    }


    public Observable<ResultBody> outLogin() {
        Map<String, Object> params = new HashMap<>();
        return service.outLogin(getRequestBody(appendTimestamp(params)));
    }

    /**
     * Puts all five fields even when they are null or empty, unlike the methods that skip empty
     * values.
     */
    public Observable<ResultBody> updateUserInfo(UserInfoEntity info) {
        Map<String, Object> params = new HashMap<>();
        params.put("birthday", info.getBirthday());
        params.put("email", info.getEmail());
        params.put("name", info.getName());
        params.put("nickname", info.getNickname());
        params.put("sex", info.getSex());


        return service.updateUserInfo(getRequestBody(appendTimestamp(params)));
    }

    public Observable<ResultBody> uploadFaceAvatar(String base64String) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(base64String)) params.put("face_image_id", base64String);
        return service.updateFaceImage(getRequestBody(appendTimestamp(params)));
    }

    /**
     * The only method that skips appendTimestamp and getRequestBody: it sends a GET with fixed
     * query values and returns the raw body for the caller to parse.
     */
    public Observable<ResponseBody> detectedVersion() {
        return service.detectedVersion("android", "communitapp");
    }

    public Observable<ResultBody> updateHeadImage(String uri) {

        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(uri)) params.put("head_image_id", uri);

        return service.updateHeadImage(getRequestBody(appendTimestamp(params)));
    }

    /**
     * houseCode is always sent; uuid is sent only when it is non-empty.
     */
    public Observable<ResultBody<String>> queryHouseholdQrCode(String houseCode,String uuid) {
        Map<String , Object> params = new HashMap<>();
        params.put("houseCode",houseCode);
        if(!TextUtils.isEmpty(uuid)){
            params.put("uuid",uuid);
        }
        return service.getHouseholdQrCode(getRequestBody(appendTimestamp(params)));
    }

    public Observable<ResultBody<String>> genHouseholdQrCode(String houseCode,String accountType) {
        Map<String , Object> params = new HashMap<>();
        params.put("houseCode",houseCode);
        params.put("appType",accountType);
        return service.genHouseholdQrCode(getRequestBody(appendTimestamp(params)));
    }
    /**
     * Same as the two-argument form but also sends openId under the key uuid; with an empty
     * openId, the request matches the two-argument one.
     */
    public Observable<ResultBody<String>> genHouseholdQrCode(String houseCode,String accountType,String openId) {
        Map<String , Object> params = new HashMap<>();
        params.put("houseCode",houseCode);
        params.put("appType",accountType);
        if(!TextUtils.isEmpty(openId)){
            params.put("uuid",openId);
        }
        return service.genHouseholdQrCode(getRequestBody(appendTimestamp(params)));
    }


}
