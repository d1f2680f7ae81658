/*
 * Asks the Android media scanner to index one file path, with no MIME type or completion callback.
 */
package com.galvito.baselib.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 存储卡工具类
 */
public class SDCardUtils {

    /**
     * 通知媒体库扫描新文件，使其出现在相册中
     */
    public static void refreshScanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
