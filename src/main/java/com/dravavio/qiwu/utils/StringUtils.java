/*
 * Checks text by Unicode character class.
 */
package com.dravavio.qiwu.utils;

import java.util.regex.Pattern;

// 字符串工具
public final class StringUtils {

    /**
     * \p{P} is the Unicode punctuation category. With + and matches() the whole string must be
     * marks, so "" and "好。" are both false.
     */
    private static final Pattern PUNCTUATION = Pattern.compile("\\p{P}+");

    /**
     * True when the text is made of punctuation marks only, Chinese or Western, e.g. "。" or "?".
     */
    public static boolean isPunctuation(String s) {
        return s != null && PUNCTUATION.matcher(s).matches();
    }
}
