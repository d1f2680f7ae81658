/*
 * Turns a file or content Uri into a file path.
 */
package com.galvito.app_baselib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 转文件路径
 */
public class UrlPathUtil {

    public static String getRealPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file Uri already carries its path.
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Other Uris are queried for the media DATA column and the first row's value is returned.
        // getColumnIndexOrThrow throws if the provider lacks that column, and an empty result
        // gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }
}
