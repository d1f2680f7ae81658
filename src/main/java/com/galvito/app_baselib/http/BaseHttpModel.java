/*
 * Static helpers that turn request parameters into OkHttp bodies and add shared fields to
 * parameter maps. A caller fills a map and passes it through one of the append methods, which add
 * app type, package name, timestamp and session fields read from the UserManage singleton.
 * getRequestBody then serializes the map into a JSON body. File uploads go through
 * getRequestFileBody instead, which builds a multipart form with a "message" part holding a JSON
 * string and up to two image parts.
 */
package com.galvito.app_baselib.http;

import android.text.TextUtils;

import com.galvito.app_baselib.UserManage;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class BaseHttpModel {
    public static final int APP_ANDROID_TYPE = 1;//1：android


    /**
     * 参数格式化方法，参数为整个json
     *
     * @return
     */
    public static RequestBody getRequestBody(Map<String, Object> map) {
        // A null or empty map gives null rather than an empty "{}" body, so callers must handle a
        // null body.
        if (map == null || map.size() <= 0) {
            return null;
        }
        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        return body;
    }

    /**
     * 图片类请求带参数
     *
     * @param faceBitmapPath
     * @param idCardBitmapPath
     */
    protected static RequestBody getRequestFileBody(String faceBitmapPath, String idCardBitmapPath, String json) {
        // Returns null only when neither path names an existing file; if just one does, the other
        // still becomes a File and is simply left out of the form.
        if (!FileUtils.isFile(faceBitmapPath) && !FileUtils.isFile(idCardBitmapPath)) {
            return null;
        }

        // A null path becomes an empty path so a File can still be built; its name is then empty,
        // which keeps the PNG default type and fails the isFile checks below.
        File faceBitmap = new File(faceBitmapPath == null ? "" : faceBitmapPath);
        File idCardBitmap = new File(idCardBitmapPath == null ? "" : idCardBitmapPath);

        return newMultiparBoby(faceBitmap, idCardBitmap, json);
    }

    public static MultipartBody newMultiparBoby(File faceBitmap, File idCardBitmap, String json) {
        // Each media type is guessed from the text after the last dot of the file name, e.g.
        // "face.jpg" gives "image/jpg"; a name with no dot gives "image/" plus the whole name.
        String faceImageType = "image/PNG";
        String idCardImageType = "image/PNG";

        // A name made only of dots splits into an empty array and throws here; the catch keeps the
        // remaining defaults, and if the face name failed the id-card guess is skipped too.
        try {
            if (!TextUtils.isEmpty(faceBitmap.getName())) {
                String[] split = faceBitmap.getName().split("\\.");
                faceImageType = "image/" + split[split.length - 1];
            }
            if (!TextUtils.isEmpty(idCardBitmap.getName())) {
                String[] split = idCardBitmap.getName().split("\\.");
                idCardImageType = "image/" + split[split.length - 1];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("message", json);

        // Each image part uses the file name as both the form field name and the filename, so two
        // files with the same name give two parts with the same field name.
        if (faceBitmap.isFile()) {
            builder.addFormDataPart(faceBitmap.getName(), faceBitmap.getName(), RequestBody.create(MediaType.parse(faceImageType), faceBitmap));
        }
        if (idCardBitmap.isFile()) {
            builder.addFormDataPart(idCardBitmap.getName(), idCardBitmap.getName(), RequestBody.create(MediaType.parse(idCardImageType), idCardBitmap));
        }


        MultipartBody  req =builder.build();
        return  req;
    }


    /**
     * 公共参数添加
     * @param map
     * @return
     */
    public static Map<String, Object> appendTimestamp(Map<String, Object> map) {
        // Changes and returns the caller's own map, so a null map throws; the fixed fields always
        // overwrite, and the timestamp is epoch milliseconds as a string.
        map.put("app_type", APP_ANDROID_TYPE);
        map.put("packageName", AppUtils.getAppPackageName());
        map.put("timestamp", System.currentTimeMillis() + "");
        if (!TextUtils.isEmpty(UserManage.getInstance().getLoginUuid())) {
            map.put("login_uuid", UserManage.getInstance().getLoginUuid());
        }
        // Caller-supplied "uuid" and "accountType" values are kept here, while "roomId" is always
        // overwritten whenever a room is set.
        if (UserManage.getInstance().isAccountTypeNotEmpty() && !map.containsKey("uuid")) {
            map.put("uuid", UserManage.getInstance().getAccountTypeInfo().getBindUuid());
        }

        if(UserManage.getInstance().isAccountTypeNotEmpty() && !map.containsKey("accountType")){
            map.put("accountType",UserManage.getInstance().getAccountTypeInfo().getAccountType());
        }

        if(UserManage.getInstance().isRoomNotEmpty()){
            map.put("roomId",UserManage.getInstance().getRoomInfo().getRoom_id());
        }
        return map;
    }


    /**
     * 查询房间列表时使用
     * @param map
     * @return
     */
    public static Map<String, Object> appendAllRoomTimestamp(Map<String, Object> map) {
        // Adds the same fields as appendTimestamp except "roomId", and replaces any caller "uuid"
        // with the bound one when account info exists.
        map.put("app_type", APP_ANDROID_TYPE);
        map.put("packageName", AppUtils.getAppPackageName());
        map.put("timestamp", System.currentTimeMillis() + "");
        if (!TextUtils.isEmpty(UserManage.getInstance().getLoginUuid())) {
            map.put("login_uuid", UserManage.getInstance().getLoginUuid());
        }
        if (UserManage.getInstance().isAccountTypeNotEmpty()) {
            map.put("uuid", UserManage.getInstance().getAccountTypeInfo().getBindUuid());
        }

        if(UserManage.getInstance().isAccountTypeNotEmpty() && !map.containsKey("accountType")){
            map.put("accountType",UserManage.getInstance().getAccountTypeInfo().getAccountType());
        }

        return map;
    }


    /**
     * 查询门禁列表
     * @param map
     * @return
     */
    public static Map<String, Object> appendDoorListTimestamp(Map<String, Object> map) {
        // Adds the same fields, under the same conditions, as appendAllRoomTimestamp.
        map.put("app_type", APP_ANDROID_TYPE);
        map.put("packageName", AppUtils.getAppPackageName());
        map.put("timestamp", System.currentTimeMillis() + "");
        if (!TextUtils.isEmpty(UserManage.getInstance().getLoginUuid())) {
            map.put("login_uuid", UserManage.getInstance().getLoginUuid());
        }
        if (UserManage.getInstance().isAccountTypeNotEmpty()) {
            map.put("uuid", UserManage.getInstance().getAccountTypeInfo().getBindUuid());
        }

        if(UserManage.getInstance().isAccountTypeNotEmpty() && !map.containsKey("accountType")){
            map.put("accountType",UserManage.getInstance().getAccountTypeInfo().getAccountType());
        }


        return map;
    }
}
