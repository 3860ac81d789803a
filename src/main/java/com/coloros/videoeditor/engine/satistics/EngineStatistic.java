/*
 * Collects engine diagnostics through one process-wide instance in two ways. Actions go to the
 * app's thread pool, where buildActionInfo turns their info into a JSON string through
 * EngineStatisticVideoInfo and passes it to the action's handleResult; the info is a file path or
 * a timeline, chosen by actionType. Separately, postStatistic wraps a payload into a target and
 * fans it out to registered observers on the main thread. The enabled flag gates both submission
 * and the background step, and the SDK version string is cached after the first successful lookup.
 */
package com.coloros.videoeditor.engine.satistics;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.coloros.common.callbacks.IAppGlobal;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.meicam.sdk.NvsStreamingContext;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.BackStageStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EngineStatistic {
    private ArrayList<EngineErrorObserver> observers;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile EngineStatistic instance = null;
    /**
     * Action type codes read by buildActionInfo; any other value yields no JSON.
     */
    private static final int TIMELINE_ACTION = 2;
    private static final int VIDEOPATH_ACTION = 1;
    private boolean enabled = true;
    private Handler handler;
    private transient String sdkVersion;

    /**
     * Carries a payload together with the event tag and operation name, which become the report's
     * event and its function_oper.
     */
    public static class EngineStatisticTarget<T> {
        public T data;
        public String eventTag;
        public String functionOper;

        public EngineStatisticTarget(T data, String eventTag, String functionOper) {
            this.data = data;
            this.eventTag = eventTag;
            this.functionOper = functionOper;
        }
    }

    /**
     * Base for a unit of background work. actionType chooses how info is read: 1 expects a String
     * path and 2 an ITimeline. handleResult receives the resulting JSON, which can be null.
     */
    public static abstract class EngineStatisticAction<T, INFO> {
        public INFO info;
        public int actionType = -1;
        public EngineStatisticTarget<T> target;

        public EngineStatisticAction(int actionType, EngineStatisticTarget<T> target,
                INFO info) {
            this.actionType = actionType;
            this.target = target;
            this.info = info;
        }

         public abstract void handleResult(String result);
    }

    public interface EngineErrorObserver {
        void onStatistic(EngineStatisticTarget target);
    }

    /**
     * postStatistic delivers to observers through this main-looper handler.
     */
    private EngineStatistic() {
        observers = new ArrayList();
        handler = new Handler(Looper.getMainLooper());
    }

    public void addErrorObserver(EngineErrorObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public void removeErrorObserver(EngineErrorObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Each observer runs under the list lock, so registration from another thread waits until
     * delivery ends; a null target is dropped.
     */
    private void notifyObservers(EngineStatisticTarget target) {
        synchronized (observers) {
            if (!observers.isEmpty() && target != null) {
                for (EngineErrorObserver observer : this.observers) {
                    observer.onStatistic(target);
                }
            }
        }
    }

    public void enable() {
        enabled = true;
    }

    private boolean isEnabled() {
        return enabled;
    }

    /**
     * The unsynchronised first read keeps later calls lock-free, and the second check stops two
     * threads that both saw null from creating two instances.
     */
    public static EngineStatistic getInstance() {
        if (instance == null) {
            synchronized (EngineStatistic.class) {
                if (instance == null) {
                    instance = new EngineStatistic();
                }
            }
        }
        return instance;
    }

    /**
     * The action is dropped silently when it is null or when the app global offers no thread pool;
     * otherwise the work runs off the caller's thread.
     */
    public void submitAction(final EngineStatisticAction action) {
        if (isEnabled()) {
            if (action == null) {
                return;
            }
            IAppGlobal appGlobal = AppUtil.getInstance().getAppGlobal();
            ThreadPool threadPool = null;
            if (appGlobal != null) {
                threadPool = appGlobal.getThreadPool();
            }
             if (threadPool == null) {
                return;
            }

            threadPool.submit(new ThreadPool.Job<Object>() {
                @Override
                public Object run(ThreadPool.JobContext context) {
                    handleActionAsync(action);
                    return null;
                }
            });
        }
    }

    /**
     * Builds a backstage event with the SDK version, the video JSON and the operation.
     * String.valueOf turns a null operation into the text "null", and the SDK version may be null
     * when no streaming context is available.
     */
    public static StatisticsEvent createEvent(String event, String report,
            String operation) {
        StatisticsEvent evt = BackStageStatistics.getInstance().createEvent(event);
        evt.putParam("ms_sdk_ver", EngineStatistic.getInstance().getSdkVersion())
                .putParam("video_info", report)
                .putParam("function_oper", String.valueOf(operation));
        return evt;
    }

    /**
     * Returns null when no path produced file info, because toJsonString rejects an empty video
     * list.
     */
    public static String buildVideoInfoJson(List<String> videoPath) {
        EngineStatisticVideoInfo info = new EngineStatisticVideoInfo();
        info.loadVideoInfos(videoPath);
        return info.toJsonString();
    }

    /**
     * An unknown action type leaves the info empty, so the result is null. An info object of the
     * wrong type throws ClassCastException, which handleActionAsync catches.
     */
    private String buildActionInfo(final EngineStatisticAction action) {
        if (action == null || action.info == null) {
            return null;
        }

        EngineStatisticVideoInfo info = new EngineStatisticVideoInfo();
        switch (action.actionType) {
            case VIDEOPATH_ACTION:
                info.addVideoInfo((String) action.info, null);
                break;
            case TIMELINE_ACTION:
                info.loadTimeline((ITimeline) action.info);
                break;
            default:
                break;
        }
        return info.toJsonString();
    }

    public String getMusicAudioInfo(String path) {
        return EngineStatisticVideoInfo.buildAudioInfoJson(path);
    }

    /**
     * Caches the version as three numbers joined by dots. A null result is not cached, so later
     * calls try again.
     */
    public String getSdkVersion() {
        if (!TextUtils.isEmpty(sdkVersion)) {
            return sdkVersion;
        }
        NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
        if (nvsStreamingContext == null) {
            return null;
        }
        NvsStreamingContext.SdkVersion sdkVersion = nvsStreamingContext.getSdkVersion();
        if (sdkVersion == null) {
            return null;
        }
        this.sdkVersion = sdkVersion.majorVersion + "." + sdkVersion.minorVersion + "."
                + sdkVersion.revisionNumber;
        return this.sdkVersion;
    }

    public <T> void postStatistic(final String functionOper, final String eventTag,
            final T data, final Map<String, String> params) {
        // Validation runs on the main thread inside the posted runnable, so a null tag or
        // operation is only logged and the caller never learns of it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (functionOper == null || eventTag == null) {
                    Debugger.logError("EngineStatistic",
                            "notifyStatisticData, functionOper or eventTag is null");
                } else {
                    notifyObservers(new EngineStatisticTarget(data, eventTag, functionOper));
                }
            }
        });
    }

    /**
     * The flag is checked again because it may have changed while the job was queued. Any
     * exception from building or handling is logged here instead of reaching the pool.
     */
    private void handleActionAsync(EngineStatisticAction action) {
        try {
            if (!isEnabled() || action == null) {
                return;
            }
            String result = buildActionInfo(action);
            Debugger.logDebug("EngineStatistic", "handleActionAsync result = " + result);
            action.handleResult(result);
        } catch (Exception e) {
            Debugger.logWarn("EngineStatistic", "handleMessage error: " + e.getMessage());

        }
    }
}
