/*
 * Process-wide uncaught exception handler that reports each crash as a background statistics event
 * and then passes the exception on to the handler that was in place before it. install must be
 * called to save the previous default handler and register this one; without it no chaining
 * happens. uncaughtException checks the stack frames of the exception's cause, or of the exception
 * itself when there is no cause, for classes in the editor's engine package. If one is found,
 * reportCrash adds JSON describing the picked source videos. Any Exception thrown while reporting
 * is logged and swallowed, so forwarding still runs.
 */
package com.coloros.videoeditor.statistichandler;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.satistics.EngineStatistic;
import com.coloros.videoeditor.util.PickerUtils;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.BackStageStatistics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Handler that was the default before install; while null, crashes are reported but not passed
     * on.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Debugger.logWarn("CrashHandler", "uncaughtException -> crash message: " + ex);
        boolean needMeicamInfo = false;
        try {
            StackTraceElement[] stackTrace;
            // Only one level of cause is examined: for a wrapper around an engine exception, the
            // inner exception's frames decide, not the wrapper's.
            Throwable cause = ex.getCause();
            if (cause == null) {
                stackTrace = ex.getStackTrace();
            } else {
                stackTrace = cause.getStackTrace();
            }

            // With no frames to inspect, the exception is passed on without a report; the early
            // return keeps it from being passed on a second time below.
            if (stackTrace == null) {
                passToDefaultHandler(thread, ex);
                return;
            }

            for (int i = 0; i < stackTrace.length; i++) {
                // A frame's string form contains its fully qualified class name, so any class in
                // the engine package or its subpackages matches.
                if (String.valueOf(stackTrace[i]).contains("com.coloros.videoeditor.engine")) {
                    needMeicamInfo = true;
                    break;
                }
            }
            reportCrash(ex, needMeicamInfo);
            // Posts an empty value on the "crash_abnormal" channel so observers learn a crash was
            // reported.
            LiveDataBus.getInstance().getChannel("crash_abnormal").setValue("");
        } catch (Exception e) {
            Debugger.logError("CrashHandler", "uncaughtException -> statisticMeicamData error: " + e.getMessage());
        }
        Debugger.logWarn("CrashHandler", "uncaughtException -> ok, needMeicamInfo = " + needMeicamInfo);
        // Passing on after reporting means the earlier handler, which may end the process, runs
        // only once the report has been dispatched.
        passToDefaultHandler(thread, ex);
    }

    private void passToDefaultHandler(Thread thread, Throwable ex) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 安装全局异常捕获器
     */
    public void install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private void reportCrash(Throwable ex, boolean needMeicamInfo) {
        BackStageStatistics statistics = BackStageStatistics.getInstance();

        StatisticsEvent statisticsEvent = statistics.createEvent("crash");
        // Each event carries the exception's canonical class name and its full stack trace text,
        // including causes.
        statisticsEvent.putParam("err_class", ex.getClass().getCanonicalName())
                .putParam("err_msg", getStackTraceString(ex));

        if (needMeicamInfo) {
            ArrayList<String> videoList = new ArrayList<>();
            Debugger.logDebug("CrashHandler", "statisticMeicamData, " + PickerUtils.getPickedItems().isEmpty());
            // Collects the source file path of every picked item; with nothing picked the list
            // stays empty but is still passed on.
            if (!PickerUtils.getPickedItems().isEmpty()) {
                for (PickerUtils.PickerItemInfo item : PickerUtils.getPickedItems()){
                    videoList.add(item.srcFilePath);
                }
            }
            String videoInfoJson = null;
            videoInfoJson = EngineStatistic.getInstance().buildVideoInfoJson(videoList);
            // Video info is added only when the engine statistics return JSON; a null result
            // leaves the param out.
            if (videoInfoJson != null) {
                statisticsEvent.putParam("video_info", videoInfoJson);
            }
        }
        statisticsEvent.putParam("ms_sdk_ver", EngineStatistic.getInstance().getSdkVersion());
        statistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }

    /**
     * Renders the whole stack trace, causes included, into a string; returns null if printing
     * throws, and the finally block closes the writer either way.
     */
    private String getStackTraceString(Throwable tr) {
        PrintWriter pw = null;
        StringWriter msg = new StringWriter();
        try {
            pw = new PrintWriter(msg);
            tr.printStackTrace(pw);
        } catch (Exception ex) {
            return null;
        } finally {
            if (pw != null) pw.close();
        }
        return msg.toString();
    }

}
