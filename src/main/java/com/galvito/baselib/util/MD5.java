/*
 * Hex MD5 digests of a string's UTF-8 bytes, either the full 32 characters or the middle 16.
 */
package com.galvito.baselib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

    /**
     * 32位小写MD5
     */
    public static String encrypt(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives a value from 0 to 255 and %02x pads it to two digits. For example,
                // byte -1 gives "ff" and 10 gives "0a", so 16 bytes always make 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * len 为 16 时取32位MD5的中间16位
     */
    public static String encrypt(String str, int len) {
        String md5 = encrypt(str);
        // Characters 8 through 23 are kept. Any len other than 16 returns all 32 characters.
        return len == 16 ? md5.substring(8, 24) : md5;
    }
}
