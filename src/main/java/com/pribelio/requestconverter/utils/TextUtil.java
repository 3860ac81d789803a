/*
 * Breaks text into lines that fit a pixel width, measured with a Paint at a given text size: split
 * breaks at any character, splitTextBySpace prefers word boundaries and falls back to split for
 * words that are too long, and splitText runs the word-level split on each newline-separated
 * paragraph. It also provides empty and integer checks, a helper that appends an InputFilter to an
 * EditText, a filter that rejects inserts containing listed punctuation, and a time truncation
 * helper.
 */
package com.pribelio.requestconverter.utils;

import android.graphics.Paint;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    /**
     * Millisecond spans; each product still fits in an int (the largest is 86,400,000) before it
     * is widened to long.
     */
    public static final long ONE_DAY = 24 * 3600 * 1000;
    public static final long ONE_HOUR = 3600 * 1000;
    public static final long ONE_MINUTE = 60 * 1000;

    // Separate the String s into the string arrayList with the maxWidth
    // Return the string arrayList after being separated.
    public static ArrayList<String> split(String s, int maxWidth, float textSize) {
        // Uses the same width for the first line and for every later line.
        Paint pt = new Paint();
        pt.setTextSize(textSize);
        return TextUtil.split(s, maxWidth, maxWidth, pt);
    }

    /**
     * The widths are the ceilings of the per-character widths. line only decides whether
     * firstLineWidth or maxWidth applies. An empty string returns an empty list.
     */
    public static ArrayList<String> split(String s, int firstLineWidth, int maxWidth, Paint pt) {
        int line = 0;
        int length = s.length();
        int count, startIndex;
        int width = 0;
        ArrayList<String> splitString = new ArrayList<String>();
        count = startIndex = 0;
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            float[] widths = new float[1];
            pt.getTextWidths(String.valueOf(c), widths);
            // The width is added before the newline check, but a newline resets it to 0 anyway.
            width += (int) Math.ceil(widths[0]);
            // A newline ends the current line without being included in it. A trailing newline
            // adds no empty entry, because the end-of-string check below is skipped.
            if (c =='\n') {
                line++;
                width = 0;
                splitString.add(s.substring(startIndex, i));
                startIndex = i + 1;
                continue;
            }
            // The i > startIndex test keeps at least one character per line, so a character wider
            // than the limit still forms its own line and the loop always advances.
            if (width > (line == 0 ? firstLineWidth : maxWidth) && i > startIndex) {
                width = 0;
                line++;
                count = i;
                splitString.add(s.substring(startIndex, count));
                startIndex = count;
                // Stepping back makes the loop measure the overflowing character again as the
                // first character of the new line. Example: "abcd" at 10 px each with limit 25
                // gives "ab" and then "cd".
                i--;
                continue;
            }
            // Flushes the remaining text once the last character has been measured and still fits.
            if (i == (length - 1)) {
                line++;
                splitString.add(s.substring(startIndex, length));
            }
        }
        return splitString;
    }

    public static ArrayList<String> splitText(String text, float textSize, float maxWidth) {
        float[] widths = new float[1];
        Paint pt = new Paint();
        pt.setTextSize(textSize);
        pt.getTextWidths(" ", widths);
        // Guards against a limit narrower than a single space, which the space-based splitting
        // could not handle.
        if (widths[0] > maxWidth) {
            throw new IllegalArgumentException("textSize > maxTextWidth, textSize is " + textSize
                    + " but maxTextWidth is " + maxWidth);
        }
        // String.split drops trailing empty strings, and empty paragraphs yield no lines, so blank
        // lines do not appear in the result.
        String[] paragraphs = text.split("\n");
        ArrayList<String> splitString = new ArrayList<String>();
        for (String paragraph : paragraphs) {
            splitString.addAll(splitTextBySpace(paragraph, textSize, maxWidth));
        }
        return splitString;
    }

    /**
     * spaceIndex holds the last space known to fit when spaceisExist is true, or the line start
     * otherwise. Each pass either widens the candidate line to the next space or emits a line and
     * moves startIndex forward.
     */
    public static ArrayList<String> splitTextBySpace(String s, float textSize, float maxWidth) {
        ArrayList<String> splitString = new ArrayList<String>();
        Paint pt = new Paint();
        pt.setTextSize(textSize);
        boolean spaceisExist = false;
        int spaceIndex = 0;
        int startIndex = 0;
        while (startIndex < s.length()) {
            int nextSpaceIndex = s.indexOf(' ', spaceIndex + 1);
            // No further space: the text left is either one word or the end of a line that already
            // has a space in it.
            if (nextSpaceIndex == -1) {
                if (!spaceisExist) {
                    List<String> pieces = TextUtil.split(s.substring(startIndex),
                            (int) maxWidth, textSize);
                    for (int j = 0; j < pieces.size(); j++) {
                        splitString.add(pieces.get(j));
                    }
                    startIndex = s.length();
                } else {
                    String rest = s.substring(startIndex, s.length());
                    // Example: "aa bb cc" at 10 px per character with a 55 px limit. "aa bb" fits,
                    // but the full 80 px rest does not, so "aa bb" is emitted and "cc" follows on
                    // the next pass.
                    if (pt.measureText(rest) > maxWidth) {
                        splitString.add(s.substring(startIndex, spaceIndex));
                        startIndex = spaceIndex + 1;
                    } else {
                        splitString.add(s.substring(startIndex, s.length()));
                        startIndex = s.length();
                    }
                }
                spaceisExist = false;
            } else {
                String candidate = s.substring(startIndex, nextSpaceIndex);
                // The text up to the next space does not fit. With no earlier fitting space it is
                // one long word, which is split by characters, and the space after it is skipped.
                if (pt.measureText(candidate) >= maxWidth) {
                    if (!spaceisExist) {
                        List<String> split = TextUtil.split(candidate, (int) maxWidth, textSize);
                        for (int j = 0; j < split.size(); j++) {
                            splitString.add(split.get(j));
                        }
                        startIndex = nextSpaceIndex + 1;
                    } else {
                        // Otherwise the line ends at the last space that fit, and that space is
                        // dropped.
                        splitString.add(s.substring(startIndex, spaceIndex));
                        startIndex = spaceIndex + 1;
                    }
                    spaceisExist = false;
                } else {
                    // The text up to this space still fits; remember the space and look further.
                    spaceisExist = true;
                    spaceIndex = nextSpaceIndex;
                    continue;
                }
            }
            // Restarts the space search from the new line start.
            spaceIndex = startIndex;
        }

        return splitString;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    // Determines whether the string is empty
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Accepts only values that parse as an int after trimming: " 42 " gives true, while "3.5" and
     * "3000000000" give false.
     */
    public static boolean isNumerical(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        try {
            Integer.valueOf(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Appends the filter after the existing ones and keeps them as they are.
     */
    public static void addInputFilter(EditText editText, InputFilter filter) {
        InputFilter[] oldFilters = editText.getFilters();
        InputFilter[] newFilters;
        int oldFiltersLength;
        if (oldFilters == null) {
            newFilters = new InputFilter[1];
            oldFiltersLength = 0;
        } else {
            oldFiltersLength = oldFilters.length;
            newFilters = new InputFilter[oldFiltersLength + 1];
        }
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFiltersLength);
        newFilters[oldFiltersLength] = filter;
        editText.setFilters(newFilters);
    }

    /**
     * Intercepting illegal characters
     */

    public static void addSearchInputFilter(EditText editText, final Toast toast) {

        // Character class of ASCII and full-width punctuation; a single match anywhere in the
        // inserted text is enough to reject it.
        InputFilter filter = new InputFilter() {
            Pattern mPat = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\]" +
                    ".<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                Matcher matcher = mPat.matcher(source);
                if (matcher.find()) {
                    if (toast != null) {
                        toast.show();
                    }
                    if (dest != null) {
                        // Returning the span of dest being replaced keeps the old text, so the
                        // whole insertion is discarded, not just the matching characters.
                        // Otherwise source is returned unchanged and the edit goes through.
                        source = dest.subSequence(dstart, dend);
                    }
                }
                return source;
            }

        };
        addInputFilter(editText, filter);
    }

    /**
     * The result is the input rounded down to a whole hour and then set to hour 0 of that day in
     * the default calendar.
     */
    public static long cleatHour(long mliles) {
        Calendar c = Calendar.getInstance();
        // Integer division drops any partial hour. Example: 5,400,000 ms (1.5 h) becomes 3,600,000
        // before the hour of day is set to 0.
        c.setTimeInMillis(mliles/ONE_HOUR * ONE_HOUR);

        c.set(Calendar.HOUR_OF_DAY, 0);
        return c.getTimeInMillis();
    }
}
