/*
 * Holds static helpers and shared state for the gallery screens. init stores the application
 * context for later calls that receive no context. The typefaces are built on first use and then
 * cached. The day-key format is made fresh for each caller. Random picks draw from one shared
 * Random.
 */
package com.coloros.videoeditor.gallery.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers shared by the gallery screens: the date text of the timeline, the day-key format of the
 * album loaders, the typefaces of the media cells and random picks.
 */
public class GalleryUtils {

    private static final String DAY_KEY_PATTERN = "yyyy-MM-dd";
    private static final Random RANDOM = new Random();
    /**
     * Set by init. formatDate falls back on it when given a null context, so init must run before
     * that use.
     */
    private static Context appContext;
    private static Typeface typeface;
    private static Typeface numberTypeface;

    private GalleryUtils() {
    }

    public static void init(Application application) {
        appContext = application;
    }

    /** The date of a media as the timeline shows it, in the user's locale (e.g. "March 5, 2020"). */
    public static String formatDate(Context context, long millis) {
        Context ctx = context != null ? context : appContext;
        // These flags give a date with its year and no time of day.
        return DateUtils.formatDateTime(ctx, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /** A new day-key format ("yyyy-MM-dd"); SimpleDateFormat is not thread-safe, so each owner has its own. */
    public static DateFormat createDateFormat() {
        // Locale.US keeps the digits and separators in ASCII whatever the user's locale, so keys
        // compare as plain strings.
        return new SimpleDateFormat(DAY_KEY_PATTERN, Locale.US);
    }

    public static DateFormat getDateFormat() {
        // Returns a new instance on every call, just like createDateFormat.
        return createDateFormat();
    }

    /** The typeface of the texts on media cells. */
    public static Typeface getTypeface(Context context) {
        // Created on the first call and reused afterwards.
        if (typeface == null) {
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return typeface;
    }

    /** The typeface of the digits (durations) on media cells. */
    public static Typeface getNumberTypeface(Context context) {
        if (numberTypeface == null) {
            numberTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return numberTypeface;
    }

    /**
     * Picks count distinct numbers from [min, max], in ascending order. Returns null when the range
     * holds fewer than count numbers.
     */
    public static int[] pickRandomNumbers(int min, int max, int count) {
        // range counts both ends. For example, min 5 and max 9 give a range of 5.
        int range = max - min + 1;
        if (count <= 0 || range < count) {
            return null;
        }
        int[] result = new int[count];
        boolean[] taken = new boolean[range];
        int picked = 0;
        // Draws repeatedly and keeps only unseen values. When count is close to range, the last
        // few picks need many draws.
        while (picked < count) {
            int value = RANDOM.nextInt(range);
            if (!taken[value]) {
                taken[value] = true;
                picked++;
            }
        }
        int index = 0;
        // Scanning the flags in order yields ascending output. For example, with min 5, flags 1
        // and 3 set give {6, 8}.
        for (int i = 0; i < range; i++) {
            if (taken[i]) {
                result[index++] = min + i;
            }
        }
        return result;
    }
}
