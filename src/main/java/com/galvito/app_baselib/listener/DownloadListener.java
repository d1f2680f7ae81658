/*
 * Callbacks for a download's start, integer progress, finish and failure message.
 */
package com.galvito.app_baselib.listener;

public interface DownloadListener {
    public void onFinishDownload();
    public void onFail(String errorInfo);
    public void onProgress(int progress);
    public void onStartDownload();
}
