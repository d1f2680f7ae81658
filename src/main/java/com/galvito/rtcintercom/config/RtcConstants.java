/*
 * Shared codes for the intercom: intent actions, result codes, hang-up reasons, picture flags,
 * call states and masks, call modes, device types and command ids. Each SendCmdId value has a
 * ResultCmdId partner that is exactly 1000 higher, for example a call sent as 50001 is answered as
 * 51001, and a server call sent as 60001 is answered as 61001.
 */
package com.galvito.rtcintercom.config;

public interface RtcConstants {
    String ACTION_START_RTC_CALL_BY_USER = "action_start_rtc_call_by_user";
    String ACTION_START_RTC_CALL_FROM_NOTITY = "action_start_rtc_call_from_notity";
    String TAG_RTC_REV_EXT_CMD = "tag_rtc_rev_ext_cmd";

    interface ResultCode {
        //成功
        int RESULT_OK = 200;
        //占线
        int RESULT_BUSY = 400;
        //门牌没人在线，无人接听
        int RESULT_ROOM_NO_USER = 403;
    }

    /**
     * These values are not a contiguous range (1 to 4, then 100, 101 and 110), so compare them by
     * constant, not by range.
     */
    interface HangUpType {
        //非可视对讲超时挂断
        int TYPE_NO_INTERCOM_TIMEOUT_HANG_UP = 100;
        //可视对讲超时挂断
        int TYPE_INTERCOM_TIMEOUT_HANG_UP = 101;
        //非可视对讲和开锁挂断
        int TYPE_NO_INTERCOM_AND_OPEN_LOCK_HANG_UP = 2;
        //可视对讲和开锁挂断
        int TYPE_INTERCOM_AND_OPEN_LOCK_HANG_UP = 3;
        //超时挂断
        int TYPE_TIMEOUT_HANG_UP = 4;
        //主动挂断
        int TYPE_USER_HANG_UP = 1;
        //非手机设备占线挂断
        int TYPE_ROOM_INTERCOM_MUTEX_HANG_UP = 110;
    }

    /**
     * This flag uses 1 and 2, not 0 and 1, so 0 means neither state.
     */
    interface HasCallPic {
        //包含抓拍图片
        int HAS_CALL_PIC = 1;
        //不包含抓拍图片
        int NO_HAS_CALL_PIC = 2;
    }

    /**
     * The non-initial states 1, 2 and 4 are distinct bits, so they can be combined.
     */
    interface RtcState {
        //初始化，未呼叫状态
        int STATE_INIT = 0;
        //呼叫中状态
        int STATE_CALLING = 1;
        //对讲状态
        int STATE_INTERCOMING = 2;
        //开锁状态
        int STATE_OPEN_LOCK = 4;
    }

    /**
     * Each mask is an OR of RtcState bits: 3 = 1|2 (calling plus intercom), 5 = 1|4 (calling plus
     * open lock), and 7 = 1|2|4.
     */
    interface MaskRtcState {
        //拨打
        int MASK_CALLING = 1;
        //对讲
        int MASK_INTERCOMING = 3;
        //无对讲和开锁
        int MASK_NO_INTERCOM_AND_OPEN_LOCK = 5;
        //可视对讲和开锁
        int MASK_INTERCOM_AND_OPEN_LOCK = 7;
    }

    /**
     * verifyRevRtcCall accepts modes 1, 3 and 4 only when toUid matches, and accepts mode 2
     * unconditionally.
     */
    interface CallMode {
        //直接呼叫
        int MODE_CALL_PHONE_NUM = 1;
        //监视器呼叫主屏
        int MODE_CALL_ROOM_ID = 2;
        //主屏呼叫手机
        int MODE_CALL_MONITOR_ROOM = 3;
        //手机向房间主屏发起对讲请求（呼叫发起的）
        int MODE_MONITOR_ROOM_WATCH = 4;
    }

    /**
     * uidType 设备身份: 1, 表示门口机设备； 2， 表示监视器设备（房间主屏）；
     */
    interface UidType {
        /**
         * These match the 1 to 3 listed beside RtcLoginEntity.uidType.
         */
        int TYPE_DOOR_DEVICE = 1;
        int TYPE_MONITOR_ROOM = 2;
        //手机用户
        int TYPE_PHONE_USER = 3;
    }

    /**
     * Ids that come back as results; each is its SendCmdId counterpart plus 1000.
     */
    interface ResultCmdId {
        //登录
        int CMD_ID_RTC_LOGIN = 51000;
        //呼叫
        int CMD_ID_RTC_CALL = 51001;
        //对讲
        int CMD_ID_RTC_INTERCOM = 51002;
        //挂断
        int CMD_ID_RTC_HANG_UP = 51003;
        //4g服务器对讲
        int CMD_ID_RTC_SERVER_CALL = 61001;
        //4g服务器发送抓拍证件完成
        int CMD_ID_RTC_CALL_PIC_UPLOAD_OK = 61002;
        //4g服务器主动挂断
        int CMD_ID_RTC_SERVER_HANG_UP = 61004;
        //开门
        int CMD_ID_RTC_OPEN_LOCK = 51005;
        //心跳
        int CMD_ID_RTC_HEARTBEAT = 51099;
    }

    /**
     * Ids for outgoing commands; the 6xxxx ids are the server-side variants of the 5xxxx ones.
     */
    interface SendCmdId {
        //登录
        int CMD_ID_RTC_LOGIN = 50000;
        //呼叫
        int CMD_ID_RTC_CALL = 50001;
        //对讲
        int CMD_ID_RTC_INTERCOM = 50002;
        //挂断
        int CMD_ID_RTC_HANG_UP = 50003;
        //4g服务器对讲
        int CMD_ID_RTC_SERVER_CALL = 60001;
        //4g服务器发送抓拍证件完成
        int CMD_ID_RTC_CALL_PIC_UPLOAD_OK = 60002;
        //4g服务器主动挂断
        int CMD_ID_RTC_SERVER_HANG_UP = 60004;
        //开门
        int CMD_ID_RTC_OPEN_LOCK = 50005;
        //心跳
        int CMD_ID_RTC_HEARTBEAT = 50099;
    }

    interface EventbusTag {
    }
}
