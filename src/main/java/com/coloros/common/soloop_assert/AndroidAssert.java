/*
 * Logs a call made on the main thread, with a stack trace, without stopping the call.
 */
package com.coloros.common.soloop_assert;

import android.os.Looper;

import com.coloros.common.utils.Debugger;

/**
 * Checks of the thread a call runs on. A breach is logged with its stack, as a release build's
 * assertion; the call goes on.
 */
public final class AndroidAssert {
    private static final String TAG = "AndroidAssert";

    private AndroidAssert() {
    }

    public static void assertNotMainThread() {
        // On a thread without a Looper, myLooper is null, which never equals the main looper, so
        // such threads pass the check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Debugger.logErrorWithThrowable(TAG, "called on the main thread",
                    new IllegalStateException("must not be called on the main thread"));
        }
    }
}
