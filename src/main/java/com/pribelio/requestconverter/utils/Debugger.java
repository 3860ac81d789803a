/*
 * Wraps android.util.Log with fixed or property-driven switches and adds debug dump and timing
 * helpers. A static block fixes every log flag once at class load, reading the XML, statistics,
 * performance and hypnus switches from system properties and building the bitmap dump folder under
 * external storage. v, d and i always log, while w, e and vPerformance check their flag first. The
 * dump helpers write bitmaps, strings and cursor rows to files or the log, and static timer fields
 * let callers measure elapsed time across calls.
 */
package com.pribelio.requestconverter.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class Debugger {
    public static final boolean DEBUG;
    private static final boolean LOGD;
    private static final boolean LOGI;
    private static final boolean LOGV;
    private static final boolean LOGW;
    private static final boolean LOGE;
    private static final String TAG = "Debugger";
    private static final boolean TRACE_DEBUG;
    private static final boolean LOGXML;
    private static final boolean LOGPERF;
    public static final boolean HYPNUS_ON;
    public static final String BITMAP_DUMP_PATH;
    public static final String BITMAP_DUMP_FOLDER = "/.DebuggerIssue/";
    public static final boolean IS_BITMAP_DEBUG = true;
    /**
     * volatile so a start set on one thread is seen by update on another.
     */
    private static volatile long sStartTime, sCurTime;
    public static final int QUALITY_MAX = 100;
    public static final int QUALITY_MIDDLE = 80;
    static {
        DEBUG = true;
        LOGD = true;
        LOGI = true;
        LOGV = true;
        TRACE_DEBUG = false;
        LOGW = true;
        LOGE = true;
        // These switches default to false when the property is unset; the hypnus switch below
        // defaults to true.
        LOGXML = SystemProperties.getBoolean("debug.videoeditor.log.vdumpxml", false);
        LOGSTATICS = SystemProperties.getBoolean("debug.videoeditor.log.vstatics", false);
        LOGPERF = SystemProperties.getBoolean("debug.videoeditor.log.vperformance", false);

        HYPNUS_ON = SystemProperties.getBoolean("videoeditor.hypnus.on", true);
        // Fixed at class load; dumpBitmap and removeDumpBitmapCache both use this same folder.
        BITMAP_DUMP_PATH = Environment.getExternalStorageDirectory().toString() + BITMAP_DUMP_FOLDER;
    }

    /**
     * check the debug
     */
    public static boolean isDebug() {
        // Reads the property on every call and ignores DEBUG, so the answer can change at runtime.
        return SystemProperties.getBoolean("persist.sys.assert.panic", false);
    }

    /**
     * Concatenates String
     *
     * @param strings
     *            which would be concatenated
     * @return the concatenated string
     */
    private static String convertToString(String... strings) {
        StringBuilder result = new StringBuilder();
        int length = strings.length;
        for (int i = 0; i < length; i++) {
            result.append(strings[i]);
        }
        return result.toString();
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        Log.v(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        // LOGW and LOGE are set true in the static block, so these checks always pass; setting
        // either false silences that level.
        if (LOGW) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (LOGW) {
            Log.w(tag, msg, tr);
        }
    }

    public static void w(String tag, Throwable tr) {
        if (LOGW) {
            Log.w(tag, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (LOGE) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOGE) {
            Log.e(tag, msg, tr);
        }
    }

    public static void vPerformance(String tag, String msg) {
        // Logs at verbose level only when the performance property was true at class load.
        if (LOGPERF) {
            Log.v(tag, msg);
        }
    }

    public static String getTimeStr(long startTime) {
        // A start of 1000 with the clock at 1250 gives "250ms".
        return (System.currentTimeMillis() - startTime) + "ms";
    }

    public static long getTime(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    public static String formatCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Uses the default time zone; Calendar months are zero-based, hence the +1, and no field
        // is zero-padded, so 9:05:03 prints as 9:5:3 after the raw millisecond value.
        return "(" + time + " = " + calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1)
                + "/" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + ")";

    }

    public static void logCalendar(String tag, long time) {
        d(tag, formatCalendar(time));
    }

    public static void logCalendar(String tag, String preInfo, long time) {
        d(tag, preInfo + " : " + formatCalendar(time));
    }

    public static void dumpBitmap(Bitmap bitmap, String bitmapName) {
        File dumpPathFile = null;
        FileOutputStream fos = null;
        try {
            bitmapName += ".jpg";
            File bitmapFilePath = new File(BITMAP_DUMP_PATH);
            if (!(bitmapFilePath.exists())) {
                Log.i(TAG, "<dumpBitmap> create galleryIssueFilePath");
                // mkdir creates only the last folder level; if it fails only an error is logged,
                // and the open below then raises an IOException handled by the catch.
                boolean created = bitmapFilePath.mkdir();
                if (!created) {
                    Log.e(TAG, "<dumpBitmap> failed to mkdir!");
                }
            }
            dumpPathFile = new File(BITMAP_DUMP_PATH, bitmapName);
            fos = new FileOutputStream(dumpPathFile.getFile());
            // Always written as JPEG at quality 80, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_MIDDLE, fos);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "<dumpBitmap> IOException", e.getCause());
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "<dumpBitmap> close FileOutputStream", e.getCause());
            }
        }
    }

    public static void dumpString(String content, String dumpPath, String dumpName) {
        BufferedWriter bw = null;
        try {
            File path = new File(dumpPath);
            if (!path.exists()) {
                boolean mkdir = path.mkdir();
                d(TAG, "dumpString, mkdir result: " + mkdir);
            }
            File dumpFile = new File(dumpPath + File.separator + dumpName);
            // Deleting and recreating the file, plus opening with append off, leaves only this
            // content after each call.
            if (dumpFile.exists()) {
                dumpFile.delete();
            }
            dumpFile.createNewFile();
            bw = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(dumpFile.getAbsolutePath(), false),
                    StandardCharsets.UTF_8
            ));

            bw.write(content);
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Covers failures before the close inside the try; closing an already closed
            // BufferedWriter has no effect.
            if (null != bw) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static long update() {
        sCurTime = System.currentTimeMillis();
        // Milliseconds since the last startTime; before any startTime the base is 0, so the result
        // is the current epoch time.
        return sCurTime - sStartTime;
    }

    public static long startTime() {
        sStartTime = System.currentTimeMillis();
        return sStartTime;
    }

    public static void outputBitmap(Bitmap bitmap, String postFix) {
        FileOutputStream stream = null;
        try {
            // The name joins postFix and the bitmap's toString; the test2 folder is not created
            // here, so if it is missing the open fails and the exception is only printed.
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test2/" + postFix + "_" + bitmap + ".png";
            File outFile = new File(fileName);
            stream = new FileOutputStream(outFile.getFile());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reached whether or not the stream was opened, so stream may still be null here.
            Utils.closeSilently(stream);
        }
    }

    public static void outputBitmap(Bitmap bitmap, int index) {
        // The index becomes the postFix, so index 3 writes a file starting with "3_".
        outputBitmap(bitmap, index + "");
    }

    public static void removeDumpBitmapCache() {
        // The whole dump folder, unwrapped to java.io.File, is handed to FileUtil.deleteFile.
        FileUtil.deleteFile(new File(BITMAP_DUMP_PATH).getFile());
    }

    public static void dumpCursor(Cursor cursor) {
        dumpCursor("dumpCursor", cursor);
    }

    public static void dumpCursor(String tag, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        d(tag, "start dumpCursor " + cursor);
        int columnCount = cursor.getColumnCount();
        int position = cursor.getPosition();
        // A position of -1 means the cursor sits before its first row, so only column names are
        // logged; otherwise the current row's values are logged as strings and the cursor is not
        // moved.
        if (position == -1) {
            for (int i = 0; i < columnCount; i++) {
                d(tag, "key = " + cursor.getColumnName(i));
            }
        } else {
            for (int i = 0; i < columnCount; i++) {
                d(tag, "key = [" + cursor.getColumnName(i) + "], value = [" + cursor.getString(i) + "]");
            }
        }
        d(tag, "end dumpCursor " + cursor);
    }

    public static void traceBegin(String sectionName) {
    }

    public static void traceEnd() {
    }

    /**
     * Set at class load and changed only by setTime; unrelated to the elapsed-time getTime(long)
     * overload.
     */
    private static long sTime = System.currentTimeMillis();

    public static long getTime() {
        return sTime;
    }

    public static void setTime(long time) {
        sTime = time;
    }

    private static final boolean LOGSTATICS;

    public static void printStack(Exception e) {
        // Nothing is printed in the EU flavor reported by SystemUtils, and a null exception is
        // ignored.
        if (SystemUtils.isEuFlavor()) {
            return;
        }
        if (e != null) {
            e.printStackTrace();
        }
    }

}
