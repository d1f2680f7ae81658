/*
 * Reports a download's progress, its finished file, or the error that ended it.
 */
package com.galvito.app_baselib.http.download;

import java.io.File;

public interface DownloadCallBack {

    void onProgress(int percent, long total, long count);

    void onCompleted(File file);

    void onError(Throwable e);
}
