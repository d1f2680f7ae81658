/*
 * Loads images into ImageViews through Glide, mostly from the server's file-view endpoint, with
 * the current user's token sent as a request header. One lazily created instance owns a shared
 * RequestOptions. The avatar methods overwrite its placeholder and error image, and later calls
 * that use it keep those images. The ID card methods and the four-argument download method build
 * their own options instead. addHeader turns a relative path into a header-carrying GlideUrl, and
 * checkUrl ensures a trailing slash.
 */
package com.lib.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.constant.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lib.common.R;

import java.io.File;

public class GlideUtil {

    /**
     * Both base URLs are built once, when the instance is created. The caller's path is appended
     * directly after "url=".
     */
    private String PIC_SERVER_URL = Constants.getServerUrl() + "/api-file/fileImage/view/?url=";
    private String PIC_DOWNLOAD_SERVER_URL = Constants.getServerUrl() + "/api-file/fileImage/download?url=";
    private String defTokenKey = "apiToken";
    /**
     * Shared by most display methods. The constructor sets its defaults and the avatar methods
     * change them.
     */
    private RequestOptions requestOptions = new RequestOptions();

    private GlideUtil() {
        // The return values are ignored because each call updates this same options object in
        // place.
        requestOptions.placeholder(R.mipmap.img_loader_err).skipMemoryCache(false).priority(Priority.NORMAL).error(R.mipmap.img_loader_err);
    }

    /**
     * The instance is created on the first ins() call, and JVM class initialisation makes that
     * happen once.
     */
    private static class GlideUtilHolder {
        private final static GlideUtil GLIDE_UTIL = new GlideUtil();
    }

    public static GlideUtil ins() {
        return GlideUtilHolder.GLIDE_UTIL;
    }

    /**
     * 用户头像配置成圆形
     */
    public void displayRoundPicture(Context context, String url, ImageView img) {
        // addHeader returns null when url is empty.
        GlideUrl glideUrl = GlideUtil.ins().addHeader(UserManage.getInstance().getToken(), url);
        // This changes the shared options, so a later displayRectanglePicture also shows the face
        // icon as its placeholder and error image.
        requestOptions.placeholder(R.mipmap.icon_default_face).error(R.mipmap.icon_default_face);
        Glide.with(context).load(glideUrl).apply(requestOptions).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(img);
    }

    /**
     * 用户头像配置成圆形
     */
    public void displayRoundPicture(Context context, String url, ImageView img, int defaultImg) {
        GlideUrl glideUrl = GlideUtil.ins().addHeader(UserManage.getInstance().getToken(), url);
        // As above, the caller's image stays in the shared options for later loads.
        requestOptions.placeholder(defaultImg).error(defaultImg);
        Glide.with(context).load(glideUrl).apply(requestOptions).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(img);
    }

    public void displayRoundPathPicture(Context context, Object url, ImageView img) {
        // The model is loaded as given, with no token header and no circle crop.
        Glide.with(context).load(url).apply(requestOptions).into(img);
    }

    /**
     * 用户头像配置成圆形
     */
    public void displayRoundPicture(Context context, int resSrc, ImageView img) {
        Glide.with(context).load(resSrc).apply(requestOptions).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(img);
    }

    /**
     * 显示矩形图片
     */
    public void displayRectanglePicture(Context context, String url, ImageView img) {
        GlideUrl glideUrl = GlideUtil.ins().addHeader(UserManage.getInstance().getToken(), url);
        Glide.with(context).load(glideUrl).apply(requestOptions).into(img);
    }

    /**
     * 显示正面身份证
     * */
   public void displayFrontIDcardImgRectanglePicture(Context context, String url, ImageView img) {
        GlideUrl glideUrl = GlideUtil.ins().addHeader(UserManage.getInstance().getToken(), url);
        // The local options shadow the field, so the ID card images never reach the shared
        // options. The memory cache is skipped and the disk cache keeps all data.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.skipMemoryCache(true).placeholder(R.mipmap.id_card_front).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.NORMAL).error(R.mipmap.id_card_front);
        Glide.with(context).load(glideUrl).apply(requestOptions).into(img);
    }

    /**
     * 显示反面身份证
     * */
   public void displayBackIDcardImgRectanglePicture(Context context, String url, ImageView img) {
        GlideUrl glideUrl = GlideUtil.ins().addHeader(UserManage.getInstance().getToken(), url);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.skipMemoryCache(true).placeholder(R.mipmap.id_card_verso).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.NORMAL).error(R.mipmap.id_card_verso);
        Glide.with(context).load(glideUrl).apply(requestOptions).into(img);
    }


    /**
     * 显示矩形图片
     */
    public void displayRectanglePictureBydownloadPath(Context context, String srcUrl, ImageView img) {
        // The URL is built inline, so no token header is sent.
        Glide.with(context).load(PIC_DOWNLOAD_SERVER_URL + srcUrl).apply(requestOptions).into(img);
    }

    /**
     * 显示矩形图片
     */
    public void displayRectanglePictureBydownloadPath(Context context, String srcUrl, ImageView img, int defSrc) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(defSrc).skipMemoryCache(false).priority(Priority.NORMAL).error(R.mipmap.img_loader_err);
        // srcUrl is loaded as given, without the download base. The error image stays fixed while
        // the placeholder comes from the caller.
        Glide.with(context).load(srcUrl).apply(requestOptions).into(img);
    }

    /**
     * 显示矩形图片
     */
    public void displayRectanglePictureBydownloadFile(Context context, File file, ImageView img) {
        // No options are applied, so there is no placeholder or error image.
        Glide.with(context).load(file).into(img);
    }

    public GlideUrl addHeader(String valueToken, String url) {
        return this.addHeader(defTokenKey, valueToken, url);
    }

    public GlideUrl addHeader(String key, String valueToken, String url) {
        GlideUrl glideUrl = null;
        // With key "apiToken" and url "a/b.jpg", the request goes to the view base plus "a/b.jpg"
        // with the header apiToken set to the token. An empty key or url yields null, and the
        // token itself is not checked.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(url)) {
            glideUrl = new GlideUrl(PIC_SERVER_URL + url, new LazyHeaders.Builder().addHeader(key, valueToken).build());
        }
        return glideUrl;
    }

    /**
     * 检查尾部/符号
     *
     * @param url
     * @return
     */
    public String checkUrl(String url) {
        try {
            String tmp = "/";
            String emStr = url.substring(url.length() - 1, url.length());
            if (emStr.equals(tmp)) {
                return url;
            } else {
                return url + tmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
