/*
 * Shortens large counts for display based on the first system locale. Simplified Chinese (zh with
 * country CN) uses the wan/yi units, any other zh locale uses the traditional unit characters, and
 * every other language uses K, M and B. formatCount and formatCompact only pick a formatter, while
 * the format methods hold the thresholds. The NoSpace variants drop the space before the unit when
 * compact output is requested.
 */
package com.coloros.common.utils;

import android.content.res.Resources;
import android.os.Build;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字格式化工具类
 */
public class NumberFormatUtil {

    /**
     * 中文（简体中文）采用：“万”、“亿”；
     * 其他中文采用“萬”、“億”；
     * 其他语言采用：“K”、“M”、“B”
     */
    public static String formatCount(long num) {
        // Resources.getSystem reflects the device setting, not an app-specific locale. Before API
        // 24 only the single legacy locale field exists.
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        if (locale != null) {
            // zh with another country, such as zh-TW, takes the traditional branch.
            if ("zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry())) {
                return formatChineseWanYi(num);
            } else if ("zh".equals(locale.getLanguage())) {
                return formatTraditionalWanYi(num);
            } else {
                return formatEnglishUnits(num);
            }
        }
        return "";
    }

    /**
     * @param num  数字
     * @param isCompact true为紧凑样式，中文去掉空格，例如中文的10999适配后显示为1.1万
     * @return 适配后的字符串
     */
    public static String formatCompact(long num, boolean isCompact) {
        if (!isCompact) {
            return formatCount(num);
        } else {
            Locale locale = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                locale = Resources.getSystem().getConfiguration().locale;
            }
            if (locale != null) {
                if ("zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry())) {
                    return formatChineseWanYiNoSpace(num, true);
                } else if ("zh".equals(locale.getLanguage())) {
                    return formatTraditionalWanYiNoSpace(num, true);
                } else {
                    // The K/M/B units keep their space even in compact mode.
                    return formatEnglishUnits(num);
                }
            }
            return "";
        }
    }

    public static String formatChineseWanYi(long num) {
        // Thresholds: under 1 gives "0 " and under 10000 gives the plain number. Under a million
        // it shows tenths of wan, so 12345 gives "1.2 万". Under a hundred million it shows whole
        // wan, so 2345678 gives "235 万". Above that it shows tenths of yi, so 150000000 gives "1.5
        // 亿".
        if (num < 1) {
            return String.valueOf(0) + " ";
        } else if (num < 10000) {
            return String.valueOf(num) + " ";
        } else if (num < 1000000) {
            // DecimalFormat rounds half-even by default and drops a trailing .0, so 20000 gives "2
            // 万". The decimal separator follows the default locale.
            DecimalFormat df = new DecimalFormat("#.#");
            String decimalFormat = df.format((double) num / 10000);
            return decimalFormat + " " + "\u4E07";  // "万"
        } else if (num < 100000000) {
            DecimalFormat df = new DecimalFormat("#");
            String decimalFormat = df.format((double) num / 10000);
            return decimalFormat + " " + "\u4E07";  // "万"
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            String decimalFormat = df.format((double) num / 100000000);
            return decimalFormat + " " + "\u4EBF";  // "亿"
        }
    }

    public static String formatChineseWanYiNoSpace(long num, boolean isCompact) {
        if (!isCompact) {
            return formatChineseWanYi(num);
        } else {
            if (num < 1) {
                return String.valueOf(0) + " ";
            } else if (num < 10000) {
                // The compact form also drops the trailing space here, so 999 gives "999" and
                // 25000 gives "2.5万".
                return String.valueOf(num);
            } else if (num < 1000000) {
                DecimalFormat df = new DecimalFormat("#.#");
                String decimalFormat = df.format((double) num / 10000);
                return decimalFormat + "\u4E07";  // "万"
            } else if (num < 100000000) {
                DecimalFormat df = new DecimalFormat("#");
                String decimalFormat = df.format((double) num / 10000);
                return decimalFormat + "\u4E07";  // "万"
            } else {
                DecimalFormat df = new DecimalFormat("#.#");
                String decimalFormat = df.format((double) num / 100000000);
                return decimalFormat + "\u4EBF";  // "亿"
            }
        }
    }

    /**
     * Same thresholds and rounding as formatChineseWanYi, using the traditional unit characters.
     */
    public static String formatTraditionalWanYi(long num) {
        if (num < 1) {
            return String.valueOf(0) + " ";
        } else if (num < 10000) {
            return String.valueOf(num) + " ";
        } else if (num < 1000000) {
            DecimalFormat df = new DecimalFormat("#.#");
            String decimalFormat =df.format((double) num / 10000);
            return decimalFormat + " " + "\u842C";  // "萬"
        } else if (num < 100000000) {
            DecimalFormat df = new DecimalFormat("#");
            String decimalFormat = df.format((double) num / 10000);
            return decimalFormat + " " + "\u842C";  // "萬"
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            String decimalFormat = df.format((double) num / 100000000);
            return decimalFormat + " " + "\u5104";  // "億"
        }
    }

    /**
     * Same behaviour as formatChineseWanYiNoSpace, using the traditional unit characters.
     */
    public static String formatTraditionalWanYiNoSpace(long num, boolean isCompact) {
        if (!isCompact) {
            return formatTraditionalWanYi(num);
        } else {
            if (num < 1) {
                return String.valueOf(0) + " ";
            } else if (num < 10000) {
                return String.valueOf(num);
            } else if (num < 1000000) {
                DecimalFormat df = new DecimalFormat("#.#");
                String decimalFormat = df.format((double) num / 10000);
                return decimalFormat + "\u842C";  // "萬"
            } else if (num < 100000000) {
                DecimalFormat df = new DecimalFormat("#");
                String decimalFormat = df.format((double) num / 10000);
                return decimalFormat + "\u842C";  // "萬"
            } else {
                DecimalFormat df = new DecimalFormat("#.#");
                String decimalFormat = df.format((double) num / 100000000);
                return decimalFormat + "\u5104";  // "億"
            }
        }
    }

    /**
     * Steps of a thousand: 1500 gives "1.5 K" and 2500000 gives "2.5 M". From a billion on, two
     * decimals are kept, so 1234567890 gives "1.23 B".
     */
    public static String formatEnglishUnits(long num) {
        if (num < 1) {
            return String.valueOf(0) + " ";
        } else if (num < 1000) {
            return String.valueOf(num) + " ";
        } else if (num < 1000000) {
            DecimalFormat df = new DecimalFormat("#.#");
            String decimalFormat = df.format((double) num / 1000);
            return decimalFormat + " " + "K";
        } else if (num < 1000000000) {
            DecimalFormat df = new DecimalFormat("#.#");
            String decimalFormat = df.format((double) num / 1000000);
            return decimalFormat + " " + "M";
        } else {
            DecimalFormat df = new DecimalFormat("#.##");
            String decimalFormat = df.format((double) num / 1000000000);
            return decimalFormat + " " + "B";
        }
    }

    public static boolean isNumeric(String str) {
        // The pattern must match the whole string, so only ASCII digits pass; "-12" and "1.5" give
        // false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
}
