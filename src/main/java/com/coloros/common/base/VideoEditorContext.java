/*
 * Gives editor code a context, a thread pool, a content resolver and resources; BaseApplication
 * implements it.
 */
package com.coloros.common.base;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;

import com.coloros.common.thread.ThreadPool;

public interface VideoEditorContext {
    Context getContext();
    ThreadPool getThreadPool();
    ContentResolver getContentResolver();
    Resources getResources();
}
