/*
 * Adapts the app's own network layer to the update library's HttpManager. asyncPost fetches the
 * version data through MainApi on an IO thread. It then delivers the raw body string, or the error
 * message, to the callback on the main thread. download starts a DownloadUtils file download and
 * forwards its progress, finished file and errors to the library's FileCallback.
 */
package com.galvito.module.main;

import com.galvito.app_baselib.http.download.DownloadApi;
import com.galvito.app_baselib.http.download.DownloadCallBack;
import com.galvito.app_baselib.http.download.DownloadUtils;
import com.galvito.module.main.http.MainApi;
import com.vector.update_app.HttpManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import okhttp3.ResponseBody;

public class UpdateHttpUtil implements HttpManager {
    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        MainApi.getInstance().detectedVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody resultBody) throws Exception {
                        // string() reads the whole body once and closes it, so the body cannot be
                        // read again afterwards.
                        callBack.onResponse(resultBody.string());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callBack.onError(throwable.getMessage());
                    }
                });

    }

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        // Called before the download starts, so the callback sees onBefore ahead of any progress.
        callback.onBefore();
        DownloadUtils.downloadFile(DownloadApi.getInstance().download(url), path, fileName, new DownloadCallBack() {
            @Override
            public void onProgress(int progress, long total, long speed) {
                // Speed is dropped, because the library callback takes only progress and total.
                callback.onProgress(progress, total);
            }


            @Override
            public void onCompleted(File file) {
                callback.onResponse(file);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e.getMessage());
            }

        });

    }
}
