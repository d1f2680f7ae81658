/*
 * Groups the view, model and presenter contracts of the RTC call flow in one interface. The
 * presenter sits in the middle: the view and the model are both typed with IRtcPresenter, and the
 * presenter is typed with both of them. The view receives decoded server events and command
 * results as plain values or entities. The model exposes asynchronous requests that report back
 * through a pair of RxJava Consumers. Types nested in an interface are implicitly public and
 * static, so implementations refer to them as IRtcContract.IRtcModel and so on.
 */
package com.galvito.rtcintercom.mvp.contract;

import android.content.Context;

import com.galvito.baselib.baseMvp.BaseModel;
import com.galvito.baselib.baseMvp.BasePresenter;
import com.galvito.baselib.baseMvp.IBaseView;
import com.galvito.rtcintercom.config.IRtcIntercomConfig;
import com.galvito.rtcintercom.entity.ResultRtcTokenEntity;
import com.galvito.rtcintercom.entity.RtcCallEntity;
import com.galvito.rtcintercom.http.ResultBody;

import io.reactivex.functions.Consumer;

public interface IRtcContract {

    /**
     * Implementations receive one callback per server event or command result. Where only a few
     * fields matter, such as code and message or picId, these are passed instead of an entity.
     */
    interface IActivityView extends IBaseView<IRtcPresenter> {

        /**
         * 来电通知
         */
        void onRevRtcCall(RtcCallEntity rtcCallEntity);

        /**
         * 收到服务器下发的通话挂断
         */
        void onRevRtcHangUp(int code, String messsage);

        /**
         * 超时挂断
         */
        void onRtcTimeoutHangUp();

        /**
         * 收到扩展指令
         * @param cmd 指令Id
         * @param body 消息内容
         */
        void onRevExtCmd(int cmd, String body);

        /**
         * 对端已摘机上传完
         */
        void onRevRtcIntercom();

        /**
         * 管理机开门后成功的回复
         */
        void onRevRtcOpenLock();

        /**
         * 管理机呼叫推流已经经过平台转发（需固件给管理机发送）后回调
         */
        void onRevResultCallState(boolean success, int code, String message);

        /**
         * 管理机获取设备房间号成功后回调
         */
        void onRevRtcCallRoomId(RtcCallEntity rtcCallEntity);

        /**
         * 管理机获取设备手机号成功后回调
         */
        void onRevRtcCallPhoneId(RtcCallEntity rtcCallEntity);

        /**
         * 管理机获取设备管理机id成功后回调
         */
        void onRevRtcCallMonitorRoom(RtcCallEntity rtcCallEntity);

        /**
         * 管理机通话上传截屏成功的的回复
         */
        void onRevRtcCallPicUploadOk(String picId);

        /**
         * 观察管理机
         */
        void onRevRtcMonitorRoomWatch(RtcCallEntity entity);

        /**
         * 刷新URL
         */
        void onRefreshToken(String apiToken, String rtmUrl, String wssUrl);

        /**
         * 收到指令结果信息
         * @param cmdId 51000~61003 指令Id
         */
        void onRevResultCmd(int cmdId, int code, String message);
    }

    /**
     * Each request takes an onSuccess Consumer that receives a ResultBody, wrapping either a token
     * entity or a String, and an onError Consumer that receives the Throwable. The constructor
     * passes the Context and the owning presenter up to BaseModel.
     */
    abstract class IRtcModel extends BaseModel<IRtcPresenter> {

        public IRtcModel(Context context, IRtcPresenter iRtcPresenter) {
            super(context, iRtcPresenter);
        }

        /**
         * 获取声网频道token
         * @param channelType 1-语音通话 2-视频通话 3-管理机
         */
        public abstract void getRtcChannelToken(int channelType,
                                                String channelName,
                                                Consumer<? super ResultBody<ResultRtcTokenEntity>> onSuccess,
                                                Consumer<? super Throwable> onError);
        /**
         * 创建语音频道与token
         * @param channelType 1-语音通话 2-视频通话
         */
        public abstract void createRtcChannelAndToken(int channelType,
                                                      Consumer<? super ResultBody<ResultRtcTokenEntity>> onSuccess,
                                                      Consumer<? super Throwable> onError);

        /**
         * 上传通话截屏
         * @param uploadedCallid 呼叫id
         * @param filePath 文件路径
         */
        public abstract void uploadCallPic(String uploadedCallid,
                                           String filePath,
                                           Consumer<? super ResultBody<String>> onSuccess,
                                           Consumer<? super Throwable> onError);

        /**
         * 下载ossId
         * @param downloadedCallUserId 视频参与方Id（occupantId）
         */
        public abstract void downloadCallPicId(String downloadedCallUserId,
                                               String downloadedOssId,
                                               Consumer<? super ResultBody<String>> onSuccess,
                                               Consumer<? super Throwable> onError);
    }

    /**
     * Actions the view asks for, namely hang-up, open lock, calls by room, phone or manager room,
     * and intercom mode, go through these abstract methods, each returning an int for the request.
     * getRtcIntercomConfig gives implementations the project-specific settings.
     */
    abstract class IRtcPresenter extends BasePresenter<IActivityView, IRtcModel> {

        /**
         * Takes the view at construction and passes it, along with the Context, to BasePresenter.
         */
        public IRtcPresenter(Context context, IActivityView iActitvityView) {
            super(context, iActitvityView);
        }

        /**
         * 获取RTC SDK 的配置，适应各种项目业务
         */
        public abstract IRtcIntercomConfig getRtcIntercomConfig();

        /**
         * 发送挂断信息
         * @param cmd 挂断的原因
         * @return 返回本次请求消息
         */
        public abstract int sendRtcHangUp(int cmd);

        /**
         * 管理机开门
         * @return 返回本次请求消息
         */
        public abstract int sendRtcOpenLock();

        /**
         * 管理机呼叫房间号，info:"1-1-01123”，isVideoMode：是否视频模式
         * @return 返回本次请求消息
         */
        public abstract int startRtcCallUserRoomId(String info, boolean isVideoMode);

        /**
         * 管理机呼叫电话号，info:手机号，isVideoMode：是否视频模式
         * @return 返回本次请求消息
         */
        public abstract int startRtcCallPhone(String info, String unitId, boolean isVideoMode);

        /**
         * 拨打管理中心电话号，请通过目标管理机的Id "管理机Id" -》 "rtcRoom@管理机Id"
         * @return 返回本次请求消息
         */
        public abstract int startRtcCallManagerRoom(String info, boolean isVideoMode);

        /**
         * 开启Intercom对讲模式
         * @return 返回本次请求消息
         */
        public abstract int startRtcIntercom();
    }
}
