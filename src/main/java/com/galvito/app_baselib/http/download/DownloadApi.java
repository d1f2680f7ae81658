/*
 * Singleton wrapper that exposes a streaming GET download through a Retrofit service taken from
 * HttpUtils' shared proxy cache.
 */
package com.galvito.app_baselib.http.download;

import com.galvito.app_baselib.http.BaseHttpModel;
import com.galvito.app_baselib.http.HttpUtils;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class DownloadApi extends BaseHttpModel {

    public static DownloadApi getInstance() {
        return DownloadApiHolder.userApi;
    }

    private DownloadService service;

    /**
     * The service is fetched once here, and setService can later swap it.
     */
    private DownloadApi() {
        setService(initUserService());
    }

    private DownloadService initUserService() {
        return (DownloadService) HttpUtils.ins().getApiServer(DownloadService.class);
    }


    public void setService(DownloadService service) {
        this.service = service;
    }


    //设置为@Streaming 防止分块流太大，如果不加，将数据接收并拼装到 RAM 中
    public Observable<ResponseBody> download(String url) {
        // Returns the service's Observable as is, so nothing is requested until it is subscribed.
        return service.download(url);
    }


    //设置为@Streaming 防止分块流太大，如果不加，将数据接收并拼装到 RAM 中
    public interface DownloadService {
        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String url);
    }


    //静态内部类实现单例模式
    private static class DownloadApiHolder {
        private static DownloadApi userApi = new DownloadApi();
    }


}
