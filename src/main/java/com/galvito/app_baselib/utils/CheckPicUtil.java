/*
 * Sends face or ID-card photos to one server endpoint for recognition and reports the outcome
 * through ICheckResult on the main thread. Each public check method calls checks (with file paths)
 * or checksHasFront (with a ready Base64 front image). These build a map of Base64 images through
 * createMap and bitmapToBase64 on the RxJava io scheduler, then execute the Retrofit call
 * synchronously inside a map step. A parsed RecognizeResultInfo goes to checkSucceed. Every
 * failure sets the shared errorMsg field, which the main-thread consumers pass to checkFailure.
 * errorMsg belongs to the singleton and is reset at the start of each check, so all checks write
 * the same field.
 */
package com.galvito.app_baselib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.galvito.app_baselib.entity.RecognizeResultInfo;
import com.galvito.app_baselib.http.BaseHttpModel;
import com.galvito.app_baselib.http.HttpUtils;
import com.galvito.app_baselib.http.ResultBody;
import com.galvito.baselib.util.ImageUtil;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.RequestBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import top.zibin.luban.Luban;

public class CheckPicUtil {
    /**
     * Type codes, which createMap matches as the literals 1, 2 and 3.
     */
    private final int face_image_id = 1; //正面
    private final int identity_front_image_id = 2; //证件正面
    private final int identity_back_image_id = 3;  //证件反面

    /**
     * Retrofit service for RoomService, created once because the class is a singleton.
     */
    private final RoomService apiServer;
    /**
     * Written on the io thread inside map and read on the main thread by the consumers.
     */
    String errorMsg = "";

    /**
     * Holder-class singleton: the instance is created on the first ins() call, and class
     * initialization guarantees this happens only once.
     */
    public static CheckPicUtil ins() {
        return CheckPicUtil.CheckPicUtilHodler.CHECK_PIC_UTIL;
    }

    //单例模式
    private static class CheckPicUtilHodler {
        private static final CheckPicUtil CHECK_PIC_UTIL = new CheckPicUtil();
    }

    private CheckPicUtil() {
        apiServer = HttpUtils.ins().getApiServer(RoomService.class);
    }

    public void checkIDCard(String path, final ICheckResult iCheckResult) throws IOException, JSONException {
        // The front of an ID card is sent as identity_front_image_id with type 2. The method
        // returns at once and the result arrives later through the callback.
        checks(path, null, identity_front_image_id, iCheckResult);
    }

    //检测身份证反面
    public void checkIDCardBack(String front_image, String back_image, final ICheckResult iCheckResult) throws IOException, JSONException {
        // front_image is an optional file path. When it encodes successfully it is sent next to
        // the back image, and the request carries type 2 (see createMap case 3).
        checks(front_image, back_image, identity_back_image_id, iCheckResult);
    }

    //检测身份证反面
    public void checkIDCardBackHasFront(String base64Front, String back_image, final ICheckResult iCheckResult) throws IOException, JSONException {
        // Like checkIDCardBack, but the front is already a Base64 string and is sent unchanged.
        checksHasFront(base64Front, back_image, identity_back_image_id, iCheckResult);
    }

    public void checkFace(String path, final ICheckResult iCheckResult) throws IOException, JSONException {
        // Face check with type 1. Landscape photos are rotated to portrait before encoding.
        checks(path, null, face_image_id, iCheckResult);
    }


    private void checks(final String path, final String idcard_back_image, final int type, final ICheckResult iCheckResult) throws IOException, JSONException {
        // Reset so a stale message from an earlier check is not reported.
        errorMsg = "";
        Observable.just(type)
                .subscribeOn(Schedulers.io())
                .map(new Function<Integer, RecognizeResultInfo>() {
                    @Override
                    public RecognizeResultInfo apply(Integer integer) throws Exception {
                        Map<String, Object> map;
                        // For the back side, createMap puts the back image under
                        // identity_back_image_id, and the front image, if it encodes, is added
                        // under identity_front_image_id.
                        if (type == identity_back_image_id) {
                            map = createMap(idcard_back_image, type);
                            if (!TextUtils.isEmpty(path)) {
                                String frontBitmapBase64 = bitmapToBase64(path, false);
                                if (!TextUtils.isEmpty(frontBitmapBase64)) {
                                    map.put("identity_front_image_id", frontBitmapBase64);
                                }
                            }
                        } else {
                            map = createMap(path, type);
                        }
                        // The map, with a timestamp appended by BaseHttpModel, becomes the request
                        // body.
                        Call<ResultBody> call = apiServer.checkPic(BaseHttpModel.getRequestBody(BaseHttpModel.appendTimestamp(map)));

                        // This is a blocking call, acceptable only because map runs on the io
                        // scheduler. An IOException here goes to the error consumer with errorMsg
                        // still empty.
                        Response<ResultBody> execute = call.execute();

                        if (execute != null && execute.isSuccessful()) {
                            if (execute.body().getResult() != null) {
                                // The result object is re-serialized with fastjson and parsed
                                // again to turn it into RecognizeResultInfo.
                                String jsonString = com.alibaba.fastjson.JSON.toJSONString(execute.body().getResult());

                                RecognizeResultInfo userFaceInfo = com.alibaba.fastjson.JSON.parseObject(jsonString, RecognizeResultInfo.class);
                                String resultOK = "1"; //请求成功
                                if (type == identity_front_image_id || type == identity_back_image_id) {
                                    // Flag "1" means success. For ID cards, the result field is
                                    // itself a JSON string, which is parsed into IdCardResult; the
                                    // file path is then attached.
                                    if (userFaceInfo.getFlag().equals(resultOK)) {
                                        RecognizeResultInfo.IdCardResult idCardResult =
                                                com.alibaba.fastjson.JSON.parseObject(userFaceInfo.getResult(),
                                                        RecognizeResultInfo.IdCardResult.class);
                                        userFaceInfo.setIdCardResult(idCardResult);
                                        userFaceInfo.setIdCardPicPath(path);
                                        return userFaceInfo;
                                    } else {
                                        // A front card with flag "2" gets the expired message. Any
                                        // other flag that is not "1", including "2" on a back
                                        // image, gets the generic retake message.
                                        if (type == identity_front_image_id && userFaceInfo.getFlag().equalsIgnoreCase("2")) {
                                            errorMsg = "身份证已过期，请重新上传";
                                        } else {
                                            errorMsg = "相片验证失败，请重新拍摄上传";
                                        }
                                    }
                                } else {
                                    if (userFaceInfo.getFlag().equals(resultOK)) {
                                        return userFaceInfo;
                                    } else {
                                        // For a face check, a flag other than "1" reports the
                                        // server's description.
                                        errorMsg = execute.body().getDescription();
                                    }
                                }
                            } else {
                                errorMsg = execute.body().getDescription();
                            }
                        } else {
                            // A 401 gives a fixed retry message and triggers a token refresh. The
                            // check itself is not retried, so the caller has to run it again.
                            if (execute.code() == 401) {
                                errorMsg = "上传失败,请重试";
                                TokenUtil.INSTANCE.freshToken();
                            } else {
                                // On an unsuccessful response the server's envelope is in the
                                // error body, not in body().
                                errorMsg = com.alibaba.fastjson.JSON.parseObject(execute.errorBody().string(), ResultBody.class).getDescription();
                            }
                        }
                        // RxJava2's map rejects null and raises an error, so the error consumer
                        // delivers errorMsg once, on the main thread.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RecognizeResultInfo>() {
                    @Override
                    public void accept(RecognizeResultInfo recognizeResultInfo) throws Exception {
                        if (recognizeResultInfo != null) {
                            if (iCheckResult != null) {
                                iCheckResult.checkSucceed(recognizeResultInfo);
                            }
                        } else {
                            if (iCheckResult != null) {
                                // The main-thread consumer forwards errorMsg when the value it
                                // receives is null.
                                iCheckResult.checkFailure(errorMsg);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (iCheckResult != null) {
                            // This consumer handles the null return from map as well as anything
                            // thrown there: IO errors, an unparseable error body, or a missing
                            // flag. In the thrown cases errorMsg may still be empty.
                            iCheckResult.checkFailure(errorMsg);
                        }
                    }
                });
    }

    /**
     * Same flow as checks, except that the front image is already Base64 and is inserted as is.
     * The public caller passes only type 3.
     */
    private void checksHasFront(final String base64Front, final String idcard_back_image, final int type, final ICheckResult iCheckResult) throws IOException, JSONException {
        errorMsg = "";
        Observable.just(type)
                .subscribeOn(Schedulers.io())
                .map(new Function<Integer, RecognizeResultInfo>() {
                    @Override
                    public RecognizeResultInfo apply(Integer integer) throws Exception {
                        Map<String, Object> map;
                        if (type == identity_back_image_id) {
                             map = createMap(idcard_back_image, type);
                            // The front string is added only when it is non-empty, because
                            // ConcurrentHashMap rejects null values.
                            if (!TextUtils.isEmpty(base64Front) && !TextUtils.isEmpty(base64Front)) {
                                map.put("identity_front_image_id", base64Front);
                            }
                        } else {
                            map = createMap(base64Front, type);
                        }
                        Call<ResultBody> call = apiServer.checkPic(BaseHttpModel.getRequestBody(BaseHttpModel.appendTimestamp(map)));

                        Response<ResultBody> execute = call.execute();

                        if (execute != null && execute.isSuccessful()) {
                            if (execute.body().getResult() != null) {
                                String jsonString = com.alibaba.fastjson.JSON.toJSONString(execute.body().getResult());

                                RecognizeResultInfo userFaceInfo = com.alibaba.fastjson.JSON.parseObject(jsonString, RecognizeResultInfo.class);
                                String resultOK = "1"; //请求成功
                                if (type == identity_front_image_id || type == identity_back_image_id) {
                                    if (userFaceInfo.getFlag().equals(resultOK)) {
                                        RecognizeResultInfo.IdCardResult idCardResult =
                                                com.alibaba.fastjson.JSON.parseObject(userFaceInfo.getResult(),
                                                        RecognizeResultInfo.IdCardResult.class);
                                        userFaceInfo.setIdCardResult(idCardResult);
                                        // Here the "pic path" receives the Base64 front string
                                        // rather than a file path.
                                        userFaceInfo.setIdCardPicPath(base64Front);
                                        return userFaceInfo;
                                    } else {
                                        if (type == identity_front_image_id && userFaceInfo.getFlag().equalsIgnoreCase("2")) {
                                            errorMsg = "身份证已过期，请重新上传";
                                        } else {
                                            errorMsg = "相片验证失败，请重新拍摄上传";
                                        }
                                    }
                                } else {
                                    if (userFaceInfo.getFlag().equals(resultOK)) {
                                        return userFaceInfo;
                                    } else {
                                        errorMsg = execute.body().getDescription();
                                    }
                                }
                            } else {
                                errorMsg = execute.body().getDescription();
                            }
                        } else {
                            if (execute.code() == 401) {
                                errorMsg = "上传失败,请重试";
                                // Same 401 handling as checks: a fixed message and a token
                                // refresh, with no retry.
                                TokenUtil.INSTANCE.freshToken();
                            } else {
                                errorMsg = com.alibaba.fastjson.JSON.parseObject(execute.errorBody().string(), ResultBody.class).getDescription();
                            }
                        }
                        // A null return ends in the error consumer, which delivers the errorMsg
                        // set above.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RecognizeResultInfo>() {
                    @Override
                    public void accept(RecognizeResultInfo recognizeResultInfo) throws Exception {
                        if (recognizeResultInfo != null) {
                            if (iCheckResult != null) {
                                iCheckResult.checkSucceed(recognizeResultInfo);
                            }
                        } else {
                            if (iCheckResult != null) {
                                iCheckResult.checkFailure(errorMsg);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (iCheckResult != null) {
                            // Covers both the null return and exceptions thrown inside map.
                            iCheckResult.checkFailure(errorMsg);
                        }
                    }
                });
    }


    /**
     * @param paths
     * @param type  1 正面人脸核身，2 证件正面核身，3 证件反面核身
     * @return
     */
    private Map<String, Object> createMap(String paths, int type) {
        // ConcurrentHashMap rejects null values, which is why each encoded image is put only when
        // it is non-empty. "type" is set for cases 1 to 3, and an unknown type returns an empty
        // map.
        Map<String, Object> objectMap = new ConcurrentHashMap<>();
        switch (type) {
            case 1:
                String faceBitmapBase64 = bitmapToBase64(paths, true);
                if (!TextUtils.isEmpty(faceBitmapBase64)) {
                    objectMap.put("face_image_id", faceBitmapBase64);
                }
                objectMap.put("type", type);
                break;
            case 2:
                String frontBitmapBase64 = bitmapToBase64(paths, false);
                if (!TextUtils.isEmpty(frontBitmapBase64)) {
                    objectMap.put("identity_front_image_id", frontBitmapBase64);
                }
                objectMap.put("type", type);
                break;
            case 3:
                String backBitmapBase64 = bitmapToBase64(paths, false);
                if (!TextUtils.isEmpty(backBitmapBase64)) {
                    objectMap.put("identity_back_image_id", backBitmapBase64);
                }
                // The back image is sent with type 2, not 3. For example, checkIDCardBack sends
                // identity_back_image_id, type 2 and, optionally, identity_front_image_id.
                objectMap.put("type", 2);
                break;
            default:
                break;
        }

        return objectMap;
    }

    /**
     * 字符串转bitmap
     *
     * @param string
     * @return
     */
    public static Bitmap stringtoBitmap(String string) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Invalid Base64 throws IllegalArgumentException, which is caught below and yields
            // null. decodeByteArray also returns null for bytes it cannot decode.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 压缩图片并转为Base64字符串
     * @param paths
     * @return
     */
    public static String bitmapToBase64(String paths, boolean isFace) {
        // Returns null when the path is not an image, or when compression or decoding fails.
        String string = null;
        Bitmap bitmap;
        try {
            if (ImageUtils.isImage(paths)) {
                // Luban's get(path) compresses synchronously, so this must run off the main
                // thread; checks calls it from the io scheduler. The result is then decoded
                // through ImageUtil with the bounds 480 and 640.
                File file = Luban.with(ContextHolder.getContext())
                        .ignoreBy(800 * 1024)
                        .load(paths)
                        .get(paths);
                bitmap = ImageUtil.decodeFile(file.getAbsolutePath(), 480, 640);
                // Face photos wider than they are tall are rotated 90 degrees around their centre,
                // so a 640x480 bitmap becomes 480x640.
                if (isFace && bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
                    bitmap = ImageUtils.rotate(bitmap, 90, (float)bitmap.getWidth() / 2, (float)bitmap.getHeight() / 2);
                }
                if (bitmap != null) {
                    // The size is only logged and does not affect the output.
                    int bitmapSize = getBitmapSize(bitmap);
                    KLog.i("----bitmapSize>>>>>" + bitmapSize);

                    // The JPEG is written at quality 100, so any size reduction comes only from
                    // the steps above.
                    byte[] bytes = ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 100);
                    string = EncodeUtils.base64Encode2String(bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string;
    }


    /**
     * 获取bitmap大小
     * @param bitmap
     * @return
     */
    private static int getBitmapSize(Bitmap bitmap) {
        // On API 19 and above this returns the allocated byte count. Earlier versions use rowBytes
        // times height, so a 480x640 ARGB_8888 bitmap gives 1920 * 640 = 1,228,800.
        if (Build.VERSION.SDK_INT >= 19) {  //API 19
            return bitmap.getAllocationByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();    //earlier version
    }

    /**
     * All three check kinds post to this one endpoint, and the "type" field in the body tells them
     * apart.
     */
    public interface RoomService {
        @POST("/api-pre/user/sendSaveIdcardImag")
        Call<ResultBody> checkPic(@Body RequestBody requestBody);
    }

    /**
     * Both callbacks run on the main thread. A null listener is accepted, in which case the result
     * is dropped.
     */
    public interface ICheckResult {
        void checkSucceed(RecognizeResultInfo recognizeResultInfo);

        void checkFailure(String msg);
    }

}
