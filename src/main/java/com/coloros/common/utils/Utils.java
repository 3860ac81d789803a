package com.coloros.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.Closeable;

/**
 * General helpers, including a table-driven 64-bit CRC.
 */
public class Utils {
    private static long[] crcTable = new long[256];

    private static final boolean isDebugBuild =
            Build.TYPE.equals("eng") || Build.TYPE.equals("userdebug");

    static {
        // Each entry is the byte value shifted right eight times, XORing the constant whenever the
        // dropped bit is 1. Entry 0 stays 0.
        long e;
        for (int i = 0; i < 256; i++) {
            e = i;
            for (int j = 0; j < 8; j++)
                e = (e & 1) != 0 ? (e >> 1) ^ -7661587058870466123L : e >> 1;
            crcTable[i] = e;
        }
    }

    /**
     * init the module for utils.
     *
     * @param context the app context
     */
    public static void initModules(Context context) {
        ContextUtil.init(context);
        FileUtil.setAppContext(context);
        SystemUtils.initialize(context);
    }

    public static boolean isEqual(Object a, Object b) {
        // Null-safe: two nulls are equal, and a null never equals a non-null.
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Compute the 64-bit CRC values.
     *
     * <p>The string is translated into UTF-16LE bytes, two bytes per char with the low byte
     * stored first, and the CRC starts from the initial value '-1'.
     *
     * @param s the input string, and will get the crc64 for string
     * @return the crc64 value
     */
    public static final long getCrc64(String s) {
        // Null or empty input gives 0. computeCrc64 on an empty array would give -1.
        long crc = 0L;
        if (s != null && s.length() != 0) {
            crc = computeCrc64(stringToBytes16(s));
        }
        return crc;
    }

    /**
     * Starts at -1 with no final inversion; a null array throws.
     */
    public static final long computeCrc64(byte[] bytes) {
        long crc = -1L;
        int i;
        int j;
        j = bytes.length;
        for (i = 0; i < j; i += 1) {
            // The int cast and & 0xFF pick the low byte of crc XOR the input byte, so negative
            // bytes still index 0..255.
            crc = crc >> 8 ^ crcTable[((int) crc ^ bytes[i]) & 0xFF];
        }
        return crc;
    }

    public static byte[] stringToBytes16(String s) {
        // Two bytes per UTF-16 unit, low byte first: 'A' (0x0041) becomes {0x41, 0x00}. A
        // surrogate pair yields four bytes.
        byte b[] = new byte[s.length() * 2];
        int i = 0;
        for (char c : s.toCharArray()) {
            b[i++] = (byte) (c & 0x0ff);
            b[i++] = (byte) (c >> 8);
        }
        return b;
    }

    /**
     * close the closeable quietly.
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is ignored, and close failures are logged rather than thrown.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            Log.w("Utils", "close fail", t);
        }
    }

    /**
     * close the parcel fileDescriptor.
     */
    public static void closeQuietly(ParcelFileDescriptor pfd) {
        try {
            if (null != pfd) {
                pfd.close();
            }
        } catch (Throwable t) {
            Log.w("Utils", "fail to close", t);
        }
    }

    /**
     * close the cursor.
     */
    public static void closeQuietly(Cursor cursor) {
        try {
            if (null != cursor) {
                cursor.close();
            }
        } catch (Throwable t) {
            Log.w("Utils", "fail to close", t);
        }
    }

    /**
     * set the debug enable; currently has no effect.
     *
     * @param enabled true to enable the debug log.
     */
    public static void setDebugEnabled(boolean enabled) {
    }

    /**
     * the judgement for current thread is main thread for UI or not.
     */
    public static boolean isMainThread() {
        Looper looper = Looper.getMainLooper();
        Thread mainThread = looper.getThread();
        if (mainThread == Thread.currentThread()) {
            return true;
        }
        return false;
    }

    /**
     * Morph the int Array to string.
     */
    public static String intArrayToString(int[] intArray) {
        // Null and empty both give "" rather than "[]"; {1, 2} gives "[1, 2]".
        if (intArray == null || intArray.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < intArray.length; i++) {
            builder.append(intArray[i]);
            if (i != intArray.length - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * check out the storage permission.
     *
     * @param context the context
     * @return true if the read external storage permission is granted, other wise false.
     */
    public static boolean checkStoragePermission(Context context) {
        if (context == null) {
            return false;
        }
        context = context.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        boolean hasPermission = pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        Debugger.logDebug("Utils", "checkoutStoragePermission, hasPermission: " + hasPermission);
        return hasPermission;
    }

    /**
     * string to int.
     */
    public static Integer stringToInteger(String s) {
        // Null or unparsable input gives null, e.g. "12a", " 5" (no trimming) or "2147483648"
        // (overflow). "+5" parses to 5.
        if (s == null) {
            return null;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            Debugger.logError("Utils", "stringToInt error " + s);
        }
        return null;
    }

    /**
     * return given string or empty string.
     *
     * @param s the string
     * @return "" if s is null, else given string.
     */
    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
