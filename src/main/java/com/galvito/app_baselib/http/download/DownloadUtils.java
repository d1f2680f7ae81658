/*
 * Streams an HTTP response body into a file and reports progress and the outcome on the Android
 * main thread. downloadFile subscribes the observable on the io scheduler, where writeFile copies
 * the body into dir/fileName in 8 KB chunks and posts each progress step to the main thread as it
 * goes. The finished File, or any exception thrown while reading or writing, then reaches
 * onCompleted or onError on the main thread.
 */
package com.galvito.app_baselib.http.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * 下载工具：在 io 线程把响应写入 dir/fileName，进度与结果回到主线程
 */
public class DownloadUtils {

    public static void downloadFile(Observable<ResponseBody> observable, final String dir, final String fileName,
                                    final DownloadCallBack callBack) {
        observable.subscribeOn(Schedulers.io())
                .map(body -> writeFile(body, new File(dir, fileName), callBack))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callBack::onCompleted, callBack::onError);
    }

    private static File writeFile(ResponseBody body, File file, DownloadCallBack callBack) throws Exception {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // OkHttp reports -1 when the length is unknown. In that case, and for an empty body, the
        // total > 0 check below skips progress entirely, but the file is still written.
        long total = body.contentLength();
        long count = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                count += read;
                if (total > 0) {
                    // Multiplying before dividing keeps the long precise: 4096 of 16384 bytes
                    // gives 409600 / 16384 = 25. current copies count because the posted lambda
                    // needs an effectively final value.
                    final int percent = (int) (count * 100 / total);
                    final long current = count;
                    AndroidSchedulers.mainThread().scheduleDirect(() -> callBack.onProgress(percent, total, current));
                }
            }
        }
        return file;
    }
}
