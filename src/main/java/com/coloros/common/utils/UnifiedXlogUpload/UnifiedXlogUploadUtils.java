/*
 * Gives a lazily created shared instance through double-checked locking; init, setUploadUrl,
 * start, stop and upload all have empty bodies, so each call returns without any effect.
 */
package com.coloros.common.utils.UnifiedXlogUpload;

import android.content.Context;

public class UnifiedXlogUploadUtils {

    private static volatile UnifiedXlogUploadUtils instance;

    public static UnifiedXlogUploadUtils getInstance() {
        if (instance == null) {
            synchronized (UnifiedXlogUploadUtils.class) {
                if (instance == null) {
                    instance = new UnifiedXlogUploadUtils();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {

    }

    public void setUploadUrl(String url) {

    }

    public void start() {

    }

    public void stop() {

    }

    public void upload() {

    }
}
