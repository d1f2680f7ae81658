/*
 * Converts Chinese text to lowercase pinyin without tone marks using pinyin4j, either as full
 * syllables or as first letters. Each char is looked up on its own, and the first reading is used
 * when a character has several. Characters with no reading are copied unchanged, and null input
 * gives an empty string.
 */
package com.lib.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PingYinUtils {

    /**
     * Building a new format on each call keeps the public methods free of shared mutable state.
     */
    private static HanyuPinyinOutputFormat format() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        return format;
    }

    /**
     * 汉字转全拼，其他字符原样保留
     */
    public static String getPingYin(String src) {
        StringBuilder sb = new StringBuilder();
        if (src == null) {
            return sb.toString();
        }
        HanyuPinyinOutputFormat format = format();
        for (char c : src.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                // Syllables are joined with no separator, so "北京A" becomes "beijingA".
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 汉字转每个字的拼音首字母，其他字符原样保留
     */
    public static String converterToFirstSpell(String src) {
        StringBuilder sb = new StringBuilder();
        if (src == null) {
            return sb.toString();
        }
        HanyuPinyinOutputFormat format = format();
        for (char c : src.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                // Only the first letter of the first reading is kept, so "北京A" becomes "bjA".
                sb.append(pinyins[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
