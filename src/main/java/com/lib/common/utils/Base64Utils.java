/*
 * Compresses a bitmap to JPEG at full quality in memory, then encodes it as Base64 with NO_WRAP,
 * which gives a single line with no line breaks.
 */
package com.lib.common.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转Base64
 */
public class Base64Utils {

    /**
     * bitmap转为base64（JPEG，质量100）
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
