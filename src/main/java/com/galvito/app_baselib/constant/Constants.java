/*
 * Holds app-wide keys, request codes, SMS and token settings, plus the server addresses. An
 * address resolves in a fixed priority: the app.server system property, then isDebug for the test
 * hosts, then isSH choosing production over pre-release. Static fields initialise top to bottom
 * when the class loads, while the flags still hold their defaults, and setEnvironment later
 * changes the flags and recomputes the three public URL fields; the getters re-read the flags on
 * each call, but the other fixed strings keep their load-time values.
 */
package com.galvito.app_baselib.constant;

public class Constants {
    //init
    public static final int DEBUG_ENVIRONMENTCODE = 40961;
    public static final int PRE_ENVIRONMENTCODE = 40962;
    public static final int PRO_ENVIRONMENTCODE = 40963;
    /**
     * With these defaults every address resolves to production until setEnvironment runs; the
     * debug case sets only isDebug and leaves isSH as it was.
     */
    public static boolean isDebug = false; //测试环境
    public static boolean isSH = true; // 正式环境

    /**
     * Call this at startup so that the URLs follow the environment. The agreement, privacy and
     * download URLs below are rebuilt here from the new flags.
     */
    public static  final void setEnvironment(int environmentCode){
        // An unmatched code changes no flag, but the URL fields are still rebuilt from the current
        // flags, so an unknown code passed after the PRE code keeps the pre-release addresses.
        switch (environmentCode){
            case DEBUG_ENVIRONMENTCODE:
                isDebug = true;
                break;
            case PRE_ENVIRONMENTCODE:
                isDebug = false;
                isSH = false;
                break;
            case PRO_ENVIRONMENTCODE:
                isDebug = false;
                isSH = true;
                break;
        }
        SERVICE_AGREEMENT_URL = getH5Url() + "/fk/treaty.html";
        PRIVACY_PROTOCOL_URL = getH5Url() + "/fk/conceal.html";
        APP_DOWNLOAD_URL = getServerUrl() + "/appManager";
    }

    /*登录方式*/
    public static final int LOGIN_TYPE_CODE = 1; //登录类型

    public static final String PRE_TEST_PHONE = "19900000000"; //预发布环境测试手机号

    /*管理*/
    public static final class MemberManagerActivityViewType {
        public static final String VIEW_ACCOUNT_TYPE = "view_account_type"; //页面
        public static final int MEMBER = 1; //跳转成员账号
        public static final int TENANT = 2; //跳转租户账号
    }

    /*操作手册*/
    public static final String INSTRUCTIONS_URL = "https://prod.server.example/h5_html/operationManual.html";

    /*java 相关跳转相关参数*/
    public static final class IntentKey {
        public static final String DOOR_LIST = "door_list";//门禁有效期、权限
        public static final String IS_ADD = "is_add"; //添加 true;修改 false
        public static final String REAL_NAME = "real_name"; //用户名字
        public static final String ISAPPROVE = "isapprove"; //权限成功失败标记
        public static final String IS_APPLYOWNER = "is_applyowner";//租户：true；家庭成员：false
        public static final String FROME_APPLY_TYPE = "frome_apply_type";


        public static final String FACE_IMAGE_ID = "faceImageId";//身份认证查询需要修改对应的图片id
        public static final String RECOGNIZERESULTINFO = "recognizeresultinfo";//识别的信息，用于申请租客认证时回显的数据

        public static final String IDCARD_INFO = "idcardinfo";//上传身份证识别信息，用于返回上一页面使用

        public static final String IDCARDINFO = "uploadIDCardReturnEvent";//上传身份证识别信息
        public static final String TACK_PHOTO_TASK_TYPE = "tack_photo_task_type"; //拍照类型（头像、人脸、人像面、国徽面）
        public static final int PIC_TYPE_FACE = 1; //拍照活体识别

    }

    public static final class BuglyCons{
        public static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
        public static final String PHONE = "phone";
    }

    public static final String SMS_CODE_TITLE = "【美丽家园】";
    public static final int SMS_CODE_LENGTH = 4;
    /*刷新token time*/
    public static final long TOKEN_FRESH_TIME = 172800; //两天自动刷新token
    public static final long FRESH_TOKEN_INVALIDE = 60; //刷新token限制时间
    public static final String TAG_FRESH_TOKEN = "tag_fresh_token";

    /**
     * System property "app.server" (e.g. http://127.0.0.1:18080, or http://127.0.0.1:18080,1884)
     * points the server, H5, face/ID and MQTT (its host; the port after the comma, else 1883)
     * addresses at that machine; unset, the fixed addresses here stay in use. Read once, when this
     * class loads.
     */
    private static final String[] APP_SETTING = System.getProperty("app.server", "").split(",");
    /**
     * An unset property gives "".split(",") = [""], so APP_SERVER is null; only the first two
     * comma parts are read, and a second part that is not a number makes parseInt throw while the
     * class loads.
     */
    public static final String APP_SERVER = APP_SETTING[0].isEmpty() ? null : APP_SETTING[0];
    public static final int APP_MQTT_PORT = APP_SETTING.length > 1 ? Integer.parseInt(APP_SETTING[1].trim()) : 1883;

    //服务器地址
    private static final String SERVER_URL_SH = "https://prod.server.example"; //正式环境外网
    private static final String SERVER_H5_URL_SH = SERVER_URL_SH + "/visitor";
    /**
     * Computed once during class loading, when isDebug is false and isSH true, so it holds the
     * production page or, with app.server set, that host's page; setEnvironment never changes it.
     */
    private static final String HTML5_URL_SH = getServerUrl() + "/visitor/fk/index.html?recordId=";  //开门记录的H5链接

    private static final String SERVER_URL = "https://pre.server.example:8081";
    private static final String SERVER_H5_URL = SERVER_URL + "/visitor";
    private static final String HTML5_URL = "https://pre.server.example:8082/fk/index.html?recordId=";
    private static final String TEST_SERVER_URL = "http://192.168.0.82:8093";
    private static final String TEST_SERVER_H5_URL = "http://192.168.0.82:9000";
    private static final String TEST_HTML5_URL = "http://192.168.0.82:9000/fk/index.html?recordId=";


    /**
     * isDebug wins even when isSH is true; e.g. after setEnvironment(PRE_ENVIRONMENTCODE) with no
     * property this returns SERVER_URL, and after the debug code TEST_SERVER_URL.
     */
    public static String getServerUrl(){
        if(APP_SERVER != null) return APP_SERVER;
        if(isDebug){
            return TEST_SERVER_URL;
        }
        if(isSH){
            return SERVER_URL_SH;
        }
        return SERVER_URL;
    }

    /**
     * The app.server branch adds "/visitor" like the production and pre-release H5 bases, whereas
     * the test H5 base is a separate host and port with no suffix.
     */
    public static String getH5Url(){
        if(APP_SERVER != null) return APP_SERVER + "/visitor";
        if(isDebug){
            return TEST_SERVER_H5_URL;
        }

        if(isSH){
            return SERVER_H5_URL_SH;
        }
        return SERVER_H5_URL;
    }

    public static String getHtml5Url(){
        if(APP_SERVER != null) return APP_SERVER + "/visitor/fk/index.html?recordId=";
        if(isDebug){
            return TEST_HTML5_URL;
        }
        if(isSH){
            return HTML5_URL_SH;
        }
        return HTML5_URL;
    }



    //服务协议
    public static String SERVICE_AGREEMENT_URL = getH5Url() + "/fk/treaty.html"; //服务协议

    //隐私政策
    public static String PRIVACY_PROTOCOL_URL = getH5Url() + "/fk/conceal.html"; //隐私政策

    //软件更新地址
    public static String APP_DOWNLOAD_URL = getServerUrl() + "/appManager";

    //活体检测和身份证识别
    public static String KEY_BitmapPath = "bitmapPath";

    public static String KEY_BitmapCode = "code";

    /**
     * Mutable field: the static block below swaps both face addresses to APP_SERVER paths when the
     * property is set, and setEnvironment never touches them.
     */
    public static String KEY_IDCardUrl = "http://203.0.113.18:20008/face/idcard"; //可更改！

    public static String KEY_FACEDETECT_URL = "http://203.0.113.18:20008/face/detect"; //可更改！
    static { if (APP_SERVER != null) { KEY_IDCardUrl = APP_SERVER + "/face/idcard"; KEY_FACEDETECT_URL = APP_SERVER + "/face/detect"; } }
    //拍照界面回调码
    public static int FACE_REQUEST_CODE = 100;
    public static int FACE_CAREME_REQUEST_CODE = 101;

    public static int FRONT_REQUEST_CODE = 200;
    public static int VERSO_REQUEST_CODE = 201;

    //动态权限申请requestCode
    public static int TAG_PERMISSION_PHOTOGRAPH = 301;
    /**
     * Permission codes sit in the 300s, apart from the 100s and 200s used for the photo screen
     * results, so the two groups never share a value.
     */
    public static int TAG_PERMISSION_SELECT_BITMAP = 302;
    public static int TAG_PERMISSION_SWITCH_CAMERA = 303;
}
