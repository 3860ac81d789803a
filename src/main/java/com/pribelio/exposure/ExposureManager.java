/*
 * Queues exposure pages on a dedicated handler thread and decides per page whether its exposures
 * are uploaded now or cached. A send schedules a message, identified by the page's hashCode, after
 * the page's delay and replaces any pending message with that hashCode, so repeated sends within
 * the delay collapse into one. When the message runs, the page becomes an upload bean. An
 * immediate page is uploaded and subtracted from the cache; otherwise it is merged into the cache
 * until uploadCachedExposure is called for its page key.
 */
package com.pribelio.exposure;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.pribelio.exposure.bean.ExposureUploadBean;

/**
 * 曝光上报管理，未立即上报的数据会先缓存。操作顺序：
 * {@linkplain #sendExposure(ExposurePage) } -> {@linkplain #handleMessage(Message)} -> {@linkplain ExposureUploader#upload(ExposureUploadBean)}
 */
public class ExposureManager extends Handler {

    private volatile static ExposureManager instance;

    private Context context;

    private ExposureManager(Context context, Looper looper) {
        super(looper);
        // Only the application context is kept by this long-lived singleton.
        this.context = context.getApplicationContext();
    }

    public static ExposureManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ExposureManager.class) {
                if (instance == null) {
                    // The thread is started before getLooper is called, and the context of the
                    // first call is the one kept.
                    HandlerThread thread = new HandlerThread("thread-exposure");
                    thread.start();
                    instance = new ExposureManager(context, thread.getLooper());
                }
            }
        }
        return instance;
    }

    public void sendExposure(ExposurePage page) {
        sendExposureWithUploadFlag(page, false);
    }

    public void sendExposureWithUploadFlag(ExposurePage page, boolean isUploadNow) {
        if (page == null || TextUtils.isEmpty(page.getPageKey())) {
            Debugger.logDebug("ExposureManager", "sendExposurePage page is null or pageKey is empty");
            return;
        }

        // The flag lives on the page object, so resending the same page with another flag before
        // delivery changes the pending one.
        page.setUploadNow(isUploadNow);
        long delay = page.getDelay();
        removeMessages(page.hashCode());
        Message msg = obtainMessage(page.hashCode());
        msg.obj = page;
        sendMessageDelayed(msg, delay);
    }

    public void cancelExposure(ExposurePage page) {
        if (page == null || TextUtils.isEmpty(page.getPageKey())) {
            Debugger.logDebug("ExposureManager", "sendExposurePage page is null or pageKey is empty");
            return;
        }

        removeMessages(page.hashCode());
    }

    public void addUploadListener(ExposureUploader.UploadListener listener, boolean isStrongRef) {
        ExposureUploader.getInstance(context).addListener(listener, isStrongRef);
    }

    public void removeUploadListener(ExposureUploader.UploadListener listener) {
        ExposureUploader.getInstance(context).removeListener(listener);
    }

    public void uploadCachedExposure(String pageKey) {
        // Cache keys are page keys, because ExposureTransfer stores the page key in the bean's app
        // version. A missing entry yields null, which upload logs and ignores.
        ExposureUploadBean bean = ExposureCache.take(pageKey);
        ExposureUploader.getInstance(context).upload(bean);
    }

    @Override
    public void handleMessage(Message msg) {
        Object obj = msg.obj;
        if (!(obj instanceof ExposurePage)) {
            Debugger.logDebug("ExposureManager", "handleMessage obj instance is wrong");
            return;
        }

        ExposurePage page = (ExposurePage) msg.obj;
        ExposureUploadBean bean = ExposureTransfer.toUploadBean(page);

        if (page.isUploadNow()) {
            ExposureUploader.getInstance(context).upload(bean);
            ExposureCache.removeFromCache(bean);
        } else {
            ExposureCache.addToCache(bean);
        }
    }
}
