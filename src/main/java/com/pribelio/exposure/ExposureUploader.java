/*
 * Uploads exposure beans as "expose" statistic events in batches and tells registered listeners
 * what was sent. A single lazily created instance owns a Gson instance and an ExposureStatistics
 * started with timestamp -1. upload splits a bean's exposure list into batches of at most 20. Each
 * batch sets the page info on the shared statistics, is serialized to JSON as the "item" parameter
 * and dispatched, then is passed to weakly and strongly held listeners.
 */
package com.pribelio.exposure;

import android.content.Context;

import com.coloros.common.utils.Debugger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.exposure.bean.ExposureUploadBean;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.ExposureStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExposureUploader {

    private volatile static ExposureUploader instance;

    private List<WeakReference<UploadListener>> weakListeners;
    private List<UploadListener> listeners;

    private ExposureStatistics statistics;
    private Gson gson;

    private ExposureUploader(Context context) {
        statistics = new ExposureStatistics();
        statistics.initWithStartTime(context, -1);
        weakListeners = new ArrayList<>();
        listeners = new ArrayList<>();
        // Without HTML escaping, characters such as < and & stay literal in the JSON.
        gson = new GsonBuilder().disableHtmlEscaping()
                .create();
    }

    public static ExposureUploader getInstance(Context context) {
        if (instance == null) {
            synchronized (ExposureUploader.class) {
                if (instance == null) {
                    instance = new ExposureUploader(context);
                }
            }
        }
        return instance;
    }

    public void upload(ExposureUploadBean bean) {
        if (bean == null || bean.getExposureList() == null || bean.getExposureList().size() == 0) {
            Debugger.logDebug("ExposureUploader", "upload data is null");
            return;
        }

        List<ExposureInfo> list = bean.getExposureList();
        List<ExposureInfo> listToUpload = new ArrayList<>();
        for (ExposureInfo info : list) {
            listToUpload.add(info);
            // 45 exposures go out here as two batches of 20, and the last 5 go out after the loop.
            if (listToUpload.size() >= 20) {
                uploadBatch(bean.getAppVersion(), bean.getRequestId(), bean.getUserId(), bean.getDeviceId(), bean.getUploadTime(), bean.isUploaded(),
                        listToUpload);
                // Listeners receive this same list object, which is cleared and refilled
                // afterwards, so a listener has to copy it to keep the batch.
                listToUpload.clear();
            }
        }

        if (listToUpload.size() > 0) {
            uploadBatch(bean.getAppVersion(), bean.getRequestId(), bean.getUserId(), bean.getDeviceId(), bean.getUploadTime(), bean.isUploaded(),
                    listToUpload);
        }
    }

    /**
     * Arguments arrive as the bean's app version, request id, user id, device id and upload time.
     * ExposureTransfer filled these from the page key, pre-page id, current page id, page id and
     * start timestamp.
     */
    private void uploadBatch(String pageId, String prePageId, String currentPageId, String pageKey, long startTimestamp, boolean uploaded, List<ExposureInfo> list) {
        statistics.setPageInfo(prePageId, currentPageId, pageKey, startTimestamp);

        StatisticsEvent event = statistics.createEvent("expose");
        String item = "";
        try {
            item = gson.toJson(list);
        } catch (Throwable ignored) {
        }
        // A serialization failure still dispatches the event, with an empty item.
        event.putParam("item", item);
        statistics.dispatchReport(new BaseStatistic.EventReport(event, uploaded));

        // Cleared weak references are pruned while notifying.
        Iterator<WeakReference<UploadListener>> iterator = weakListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<UploadListener> weakReference = iterator.next();
            if (weakReference == null) {
                iterator.remove();
                continue;
            }

            UploadListener listener = weakReference.get();
            if (listener == null) {
                iterator.remove();
            } else {
                listener.onExposureUploaded(pageId, list);
            }
        }

        for (UploadListener listener : listeners) {
            listener.onExposureUploaded(pageId, list);
        }
    }

    void addListener(UploadListener listener, boolean isStrongRef) {
        if (isStrongRef) {
            listeners.add(listener);
        } else {
            weakListeners.add(new WeakReference<UploadListener>(listener));
        }
    }

    /**
     * Only the strong list is searched, so a listener added weakly stays registered until it is
     * collected.
     */
    void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    public interface UploadListener {
        void onExposureUploaded(String pageId, List<ExposureInfo> list);
    }
}
