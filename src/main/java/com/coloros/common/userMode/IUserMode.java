/*
 * Contract for querying, entering and leaving a user mode, with an RxJava Single check per context
 * and view name.
 */
package com.coloros.common.userMode;

import android.content.Context;

import io.reactivex.Single;

public interface IUserMode {
    boolean isUserModeEnabled();

    void enterUserMode();

    void exitUserMode();

    boolean isUserModeSupported();

    boolean isUserModeLocked();

    Single<Boolean> checkUserModeAsync(Context context, String viewName);
}
