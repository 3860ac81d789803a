/*
 * Counts words with one precompiled pattern, where every match found while scanning the text
 * counts as one word.
 */
package com.coloros.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text counting by regular expressions.
 */
public final class RegexUtil {
    /** A Chinese (CJK) character counts as one word, and so does each run of other letters or digits. */
    private static final Pattern WORD = Pattern.compile("[\\u4e00-\\u9fa5]|[\\p{L}\\p{N}&&[^\\u4e00-\\u9fa5]]+");

    private RegexUtil() {
    }

    public static int getWordCount(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        int count = 0;
        Matcher matcher = WORD.matcher(text);
        // Characters outside both classes, such as spaces and punctuation, separate words but are
        // never counted. For example, "hi 你好!" gives 3.
        while (matcher.find()) {
            count++;
        }
        return count;
    }
}
