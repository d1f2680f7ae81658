/*
 * Checks the shape and the final check character of an 18-character ID number.
 */
package com.galvito.app_baselib.utils;

/**
 * 身份证号校验（18位，校验码按 GB 11643）
 */
public class IdCardCheckUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 号码不合法时返回 true
     */
    public static boolean isValidate(String idCard) {
        if (idCard == null || !idCard.matches("^\\d{17}[\\dXx]$")) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The first 17 digits are each multiplied by their weight and summed, and the sum modulo
        // 11 picks the expected last character. For example, a leading 1 and sixteen zeros give a
        // sum of 7, so the last character must be '5'.
        return Character.toUpperCase(idCard.charAt(17)) != CHECK_CODES[sum % 11];
    }
}
