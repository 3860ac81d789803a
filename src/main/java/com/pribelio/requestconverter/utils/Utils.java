/*
 * Holds closeSilently, for cleanup paths where a failure to close must not propagate.
 */
package com.pribelio.requestconverter.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small shared helpers.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Closes quietly; null is ignored and a failure is only logged.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            Debugger.w(TAG, "closeSilently: " + e);
        }
    }
}
