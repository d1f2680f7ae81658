/*
 * Builds HTTP request bodies for an RTC intercom service and passes each resulting call to runRx
 * along with the caller's success and error consumers. Every request takes its API token and API
 * server from the config supplied by the presenter. Channel-token requests and picture-id
 * downloads are sent as JSON from an entity object. Picture uploads are sent as a multipart form.
 * Each body is stamped with the current time in milliseconds when it is built.
 */
package com.galvito.rtcintercom.mvp.model;

import android.content.Context;

import com.galvito.rtcintercom.config.IRtcIntercomConfig;
import com.galvito.rtcintercom.entity.DownloadCallPicEntity;
import com.galvito.rtcintercom.entity.ResultRtcTokenEntity;
import com.galvito.rtcintercom.entity.RtcChannelTokenEntity;
import com.galvito.rtcintercom.http.ResultBody;
import com.galvito.rtcintercom.mvp.contract.IRtcContract;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileUtils;

import io.reactivex.functions.Consumer;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RtcHttpModel extends IRtcContract.IRtcModel {

    /**
     * Cached once in the constructor. It supplies the API server, token, app id and user identity
     * read by the request builders.
     */
    private IRtcIntercomConfig intercomConfig;

    public RtcHttpModel(Context context, IRtcContract.IRtcPresenter basePresenter) {
        super(context, basePresenter);
        // Only the reference is cached, so later requests see whatever this object's getters
        // return at call time.
        this.intercomConfig = basePresenter.getRtcIntercomConfig();
    }

    @Override
    public void createRtcChannelAndToken(int callMode,
                                         Consumer<? super ResultBody<ResultRtcTokenEntity>> onNext,
                                         Consumer<? super Throwable> onError) {
        // A null channel name is passed here, unlike getRtcChannelToken. With fastjson's default
        // settings, null fields are left out, so the JSON has no channelName key.
        RequestBody requestBody = createRtcChannelTokenEntity(callMode, null);
        runRx(intercomConfig.getRtcApiServer().createRtcChannelAndToken(requestBody), onNext, onError);

    }

    @Override
    public void getRtcChannelToken(int callMode,
                                   String callChannelName,
                                   Consumer<? super ResultBody<ResultRtcTokenEntity>> onNext,
                                   Consumer<? super Throwable> onError) {
        RequestBody requestBody = createRtcChannelTokenEntity(callMode, callChannelName);
        runRx(intercomConfig.getRtcApiServer().getRtcChannelToken(requestBody), onNext, onError);
    }

    /**
     * Shared by both token methods. It merges config values with the call mode and optional
     * channel name, then serializes the entity as application/json.
     */
    private RequestBody createRtcChannelTokenEntity(int callMode, String callChannelName) {
        RtcChannelTokenEntity rtcChannelTokenEntity = new RtcChannelTokenEntity();
        rtcChannelTokenEntity.setApiToken(intercomConfig.getApiToken());
        rtcChannelTokenEntity.setAppid(intercomConfig.getRtcAppId());
        rtcChannelTokenEntity.setCallMode(callMode);
        rtcChannelTokenEntity.setChannelName(callChannelName);
        rtcChannelTokenEntity.setTimestamp(System.currentTimeMillis());
        rtcChannelTokenEntity.setUserAccount(intercomConfig.getUid());
        rtcChannelTokenEntity.setUserType(intercomConfig.getUidType());
        // The entity's getters determine the JSON keys, so renaming them changes the payload the
        // server receives.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                JSON.toJSONString(rtcChannelTokenEntity));
        return requestBody;
    }


    /**
     * Text parts are always sent. The timestamp is sent as a decimal string of milliseconds,
     * because form parts take strings.
     */
    public RequestBody createUploadPicRequestBody(String channelName, String picFilePath) {
        MultipartBody.Builder builder=new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("apiToken",intercomConfig.getApiToken())
                .addFormDataPart("channelName",channelName)
                .addFormDataPart("timestamp",""+System.currentTimeMillis())
                .addFormDataPart("userAccount",intercomConfig.getUid());
        // The picture part is only attached when the path points to an existing file
        if(FileUtils.isFile(picFilePath)){
            // The part is named "picFile" and uses the file's own name. It is declared image/jpg
            // whatever the real format. OkHttp reads the file when the request is written, not
            // here.
            builder.addFormDataPart("picFile", FileUtils.getFileName(picFilePath),RequestBody.create(MediaType.parse("image/jpg"), new File(picFilePath)));
        }
        RequestBody requestBody = builder.build();
        return requestBody;
    }

    @Override
    public void uploadCallPic(String channelName, String picFilePath, Consumer<? super ResultBody<String>> onNext, Consumer<? super Throwable> onError) {
        // If the path is missing or not a file, the upload still goes out, but without a picture
        // part.
        RequestBody requestBody=createUploadPicRequestBody(channelName,picFilePath);
        runRx(intercomConfig.getRtcApiServer().uploadCallPic(requestBody), onNext, onError);
    }

    @Override
    public void downloadCallPicId(String channelName, String userAccount, Consumer<? super ResultBody<String>> onNext, Consumer<? super Throwable> onError) {
        // Unlike the other requests, the user account comes from the caller rather than the
        // configured uid, so it can name another participant.
        DownloadCallPicEntity downloadCallPicEntity=new DownloadCallPicEntity();
        downloadCallPicEntity.setApiToken(intercomConfig.getApiToken());
        downloadCallPicEntity.setUserAccount(userAccount);
        downloadCallPicEntity.setChannelName(channelName);
        downloadCallPicEntity.setTimestamp(System.currentTimeMillis());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                JSON.toJSONString(downloadCallPicEntity));
        runRx(intercomConfig.getRtcApiServer().downloadCallPic(requestBody), onNext, onError);
    }
}
