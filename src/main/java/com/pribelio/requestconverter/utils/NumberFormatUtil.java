/*
 * Formats counts as short display strings scaled to units that suit the locale: 万/亿 for Simplified
 * Chinese, 萬/億 for other Chinese locales, and K/M/B otherwise. formatNumber reads the first system
 * locale, not the app's, and sends the count to the matching for* method. The hasUnit variants
 * differ only in leaving out the space before the unit and after small counts. Scaled values go
 * through DecimalFormat, which rounds HALF_EVEN and uses the default locale's decimal separator.
 */
package com.pribelio.requestconverter.utils;

import android.content.res.Resources;
import android.os.Build;

import java.text.DecimalFormat;
import java.util.Locale;

public class NumberFormatUtil {

    /**
     * Printed, followed by a space, for any count below 1, negatives included.
     */
    private static final int DEFAULT_COUNT = 0;
    /** 1000. */
    private static final double ONE_THOUSANDS_DOUBLE = 1000.0;
    /** 10000. */
    private static final double TEN_THOUSANDS_DOUBLE = 10000.0;
    /** 1,000,000. */
    private static final double ONE_MILLION_DOUBLE = 1000000.0;
    /** 100,000,000. */
    private static final double ONE_HUNDRED_MILLION_DOUBLE = 100000000.0;

    /** 1,000,000,000. */
    private static final double ONE_BILLION_DOUBLE = 1000000000.0;

    /** 1000. */
    private static final long ONE_THOUSANDS_LONG = 1000l;

    /** 10,000. */
    private static final long TEN_THOUSANDS_LONG = 10000l;

    /** 1,000,000. */
    private static final long ONE_MILLION_LONG = 1000000l;

    /** 100,000,000.*/
    private static final long ONE_HUNDRED_MILLION_LONG = 100000000l;

    /** 1,000,000,000. */
    private static final long ONE_BILLION_LONG = 1000000000l;

    /**
     * format number.
     * @param count count
     * @return String.
     */
    public static String formatNumber(long count) {

        // From API 24 the configuration holds a locale list whose first entry is the primary one;
        // older versions expose a single locale field.
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        if (null == locale) {
            return "";
        }
        // zh with country CN selects Simplified Chinese. Any other zh locale, such as zh-TW or
        // plain zh, selects Traditional Chinese.
        if ("zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry())) {
            return forSimplifiedChinese(count);
        } else if ("zh".equals(locale.getLanguage())) {
            return forTraditionalChinese(count);
        } else {
            return forOtherLanguages(count);
        }
    }

    /**
     * format number.
     *
     * @param count   count
     * @param hasUnit hasUnit
     * @return fornumber
     */
    public static String formatNumber(long count, boolean hasUnit) {
        // Without units this is exactly formatNumber(count). With units, the non-Chinese branch
        // still calls the plain forOtherLanguages, so only Chinese output changes.
        if (!hasUnit) {
            return formatNumber(count);
        }
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        if (null == locale) {
            return "";
        }
        if ("zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry())) {
            return forSimplifiedChinese(count, true);
        } else if ("zh".equals(locale.getLanguage())) {
            return forTraditionalChinese(count, true);
        } else {
            return forOtherLanguages(count);
        }
    }

    /**
     * for SimplifiedChinese.
     *
     * @param count count
     * @return forSimplifiedChinese
     */
    public static String forSimplifiedChinese(long count) {

        // Worked examples: 9999 gives "9999 " and 12345 is 1.2345 万, printed as "1.2 万". 5,000,000
        // drops the fraction and prints "500 万", while 123,456,789 is 1.23456789 亿 and prints "1.2
        // 亿". Rounding can carry over at a boundary: 999,999 is 99.9999 and prints "100 万".
        String forMatCount;
        if (count < 1) {
            forMatCount = DEFAULT_COUNT + " ";
        } else if (count < TEN_THOUSANDS_LONG) {
            forMatCount = String.valueOf(count) + " ";
        } else if (count < ONE_MILLION_LONG) {
            forMatCount = new DecimalFormat("#.#").format(count / TEN_THOUSANDS_DOUBLE) + " 万";
        } else if (count < ONE_HUNDRED_MILLION_LONG) {
            forMatCount = new DecimalFormat("#").format(count / TEN_THOUSANDS_DOUBLE) + " 万";
        } else {
            forMatCount = new DecimalFormat("#.#").format(count / ONE_HUNDRED_MILLION_DOUBLE) + " 亿";
        }
        return forMatCount;
    }

    /**
     * for SimplifiedChinese.
     *
     * @param count   count
     * @param hasUnit hasUnit
     * @return String
     */
    public static String forSimplifiedChinese(long count, boolean hasUnit) {
        if (!hasUnit) {
            return forSimplifiedChinese(count);
        }

        // Same thresholds as the one-argument version. For 1 to 9999 no trailing space is added,
        // while 0 and negatives still give "0 ".
        String forMatCount;
        if (count < 1) {
            forMatCount = DEFAULT_COUNT + " ";
        } else if (count < TEN_THOUSANDS_LONG) {
            forMatCount = String.valueOf(count);
        } else if (count < ONE_MILLION_LONG) {
            forMatCount = new DecimalFormat("#.#").format(count / TEN_THOUSANDS_DOUBLE) + "万";
        } else if (count < ONE_HUNDRED_MILLION_LONG) {
            forMatCount = new DecimalFormat("#").format(count / TEN_THOUSANDS_DOUBLE) + "万";
        } else {
            forMatCount = new DecimalFormat("#.#").format(count / ONE_HUNDRED_MILLION_DOUBLE) + "亿";
        }
        return forMatCount;
    }

    /**
     * for TraditionalChinese.
     *
     * @param count  count
     * @return count
     */
    public static String forTraditionalChinese(long count) {

        // Mirrors forSimplifiedChinese with the traditional characters 萬 and 億; for example,
        // 250,000 gives "25 萬".
        String forMatCount;
        if (count < 1) {
            forMatCount = DEFAULT_COUNT + " ";
        } else if (count < TEN_THOUSANDS_LONG) {
            forMatCount = String.valueOf(count) + " ";
        } else if (count < ONE_MILLION_LONG) {
            forMatCount = new DecimalFormat("#.#").format(count / TEN_THOUSANDS_DOUBLE) + " 萬";
        } else if (count < ONE_HUNDRED_MILLION_LONG) {
            forMatCount = new DecimalFormat("#").format(count / TEN_THOUSANDS_DOUBLE) + " 萬";
        } else {
            forMatCount = new DecimalFormat("#.#").format(count / ONE_HUNDRED_MILLION_DOUBLE) + " 億";
        }
        return forMatCount;
    }

    /**
     * for TraditionalChinese.
     *
     * @param count   count
     * @param hasUnit hasUnit
     * @return String
     */
    public static String forTraditionalChinese(long count, boolean hasUnit) {
        if (!hasUnit) {
            return forTraditionalChinese(count);
        }

        String forMatCount;
        if (count < 1) {
            forMatCount = DEFAULT_COUNT + " ";
        } else if (count < TEN_THOUSANDS_LONG) {
            forMatCount = String.valueOf(count);
        } else if (count < ONE_MILLION_LONG) {
            forMatCount = new DecimalFormat("#.#").format(count / TEN_THOUSANDS_DOUBLE) + "萬";
        } else if (count < ONE_HUNDRED_MILLION_LONG) {
            forMatCount = new DecimalFormat("#").format(count / TEN_THOUSANDS_DOUBLE) + "萬";
        } else {
            forMatCount = new DecimalFormat("#.#").format(count / ONE_HUNDRED_MILLION_DOUBLE) + "億";
        }
        return forMatCount;
    }

    /**
     * forOtherLanguages.
     *
     * @param count  count
     * @return String
     */
    public static String forOtherLanguages(long count) {

        // Western scale with thresholds at a thousand, a million and a billion. 999 gives "999 ",
        // 1500 gives "1.5 K", 2,500,000 gives "2.5 M", and 1,234,567,890 uses two decimals for
        // "1.23 B". 999,999 rounds up to "1000 K" rather than moving to M.
        String forMatCount;
        if (count < 1) {
            forMatCount = DEFAULT_COUNT + " ";
        } else if (count < ONE_THOUSANDS_LONG) {
            forMatCount = String.valueOf(count) + " ";
        } else if (count < ONE_MILLION_LONG) {
            forMatCount = new DecimalFormat("#.#").format(count / ONE_THOUSANDS_DOUBLE) + " K";
        } else if (count < ONE_BILLION_LONG) {
            forMatCount = new DecimalFormat("#.#").format(count / ONE_MILLION_DOUBLE) + " M";
        } else {
            forMatCount = new DecimalFormat("#.##").format(count / ONE_BILLION_DOUBLE) + " B";
        }
        return forMatCount;
    }

}
