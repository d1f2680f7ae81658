/*
 * Reads a contact's display name and number from a picked contacts Uri.
 */
package com.galvito.app_baselib.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * 应用工具类
 */
public class AppUtil {

    /**
     * 解析通讯录选择的结果：[0] 姓名，[1] 号码；失败时返回 null
     */
    public static String[] getPhoneContacts(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // The cursor is closed by try-with-resources. Only the first row is read, and indexes 0
        // and 1 follow the projection order. A null cursor or an empty result falls through to
        // null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new String[]{cursor.getString(0), cursor.getString(1)};
            }
        }
        return null;
    }
}
