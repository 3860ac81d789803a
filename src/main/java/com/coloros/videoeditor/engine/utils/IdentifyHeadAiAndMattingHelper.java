/*
 * Counts license download results for two SDK names and notifies registered listeners once both
 * have reported, whether by success or by failure. requestLicences registers the shared download
 * listener and starts one query per name. Each result for a known name increments finishCount.
 * When the count reaches the number of names, the download listener unregisters itself and then
 * calls every OnLicenseUpdateListener.
 */
package com.coloros.videoeditor.engine.utils;

import android.content.Context;

import com.coloros.common.repository.BaseConfigRepository;
import com.coloros.common.repository.LicenceConfigRepository;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.portrait.MattingEffectHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class IdentifyHeadAiAndMattingHelper {

    private static final String[] SDK_NAMES = new String[]{"st_head_ai", "byte_matting"};
    /**
     * Incremented once per result for a known SDK name and never reset, so after the first round
     * any further known result already meets the threshold.
     */
    private AtomicInteger finishCount = new AtomicInteger(0);
    private volatile List<OnLicenseUpdateListener> listeners = new ArrayList<>();

    private IdentifyHeadAiAndMattingHelper() {
    }

    /**
     * The holder class creates the singleton on the first getInstance call, with class
     * initialization giving thread safety.
     */
    private static class Holder {
        static IdentifyHeadAiAndMattingHelper INSTANCE = new IdentifyHeadAiAndMattingHelper();
    }

    public static IdentifyHeadAiAndMattingHelper getInstance() {
        return Holder.INSTANCE;
    }

    public interface OnLicenseUpdateListener {
        void onLicenseUpdated();
    }

    public void requestLicences() {
        // The listener is added before the queries start, so results delivered during the queries
        // are still counted.
        LicenceConfigRepository.getInstance().addOnDownLoadListener(downloadListener);
        for (String sdkName : SDK_NAMES) {
            LicenceConfigRepository.getInstance().querySdkResourceList(sdkName);
        }
    }

    public void initMattingEffect(Context context) {
        MattingEffectHelper.getInstance().init(context);
    }

    public void addListener(OnLicenseUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnLicenseUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Success and failure both count as a finished SDK; progress reports are ignored.
     */
    private BaseConfigRepository.OnDownLoadListener downloadListener = new BaseConfigRepository.OnDownLoadListener() {
        @Override
        public void onSuccess(String sdkName, int errcode) {
            onSdkResult(sdkName);
        }

        @Override
        public void onFailure(String sdkName, int errcode) {
            onSdkResult(sdkName);
        }

        @Override
        public void onProgress(int totalSize, int currentSize) {

        }

        private void onSdkResult(String sdkName) {
            int finishSdkCount = 0;
            // Names other than the two queried leave the count at 0 in the log and never trigger
            // notification.
            switch (sdkName) {
                case "st_head_ai":
                    finishSdkCount = finishCount.addAndGet(1);
                    break;
                case "byte_matting":
                    finishSdkCount = finishCount.addAndGet(1);
                    break;
                default:
                    break;
            }
            Debugger.logDebug("IdentifyHeadAiAndMattingHelper", "onCallResult : sdkName = " + sdkName + " ,finishCount = " + finishSdkCount);
            if (finishSdkCount >= SDK_NAMES.length) {
                LicenceConfigRepository.getInstance().removeOnDownLoadListener(this);
                // The ArrayList is iterated directly, so a listener that adds or removes listeners
                // inside onLicenseUpdated would cause a ConcurrentModificationException.
                for (OnLicenseUpdateListener listener : listeners) {
                    listener.onLicenseUpdated();
                }
            }
        }
    };
}
