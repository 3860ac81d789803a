/*
 * Passes video summary work to one of two summary engines, chosen by a config value when init is
 * called.
 */
package com.heytap.mediascanner.engine;

import android.text.TextUtils;

import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.utils.Debugger;
import com.heytap.mediascanner.engine.summary.Interface.IVideoSummary;
import com.heytap.mediascanner.engine.summary.Interface.VideoSummaryResultCallback;
import com.heytap.mediascanner.engine.summary.OuaVideoSummaryEngine;
import com.heytap.mediascanner.engine.summary.OuaVideoSummaryEngineV2;
import com.heytap.mediascanner.engine.summary.data.SummaryVideoRequest;

import java.util.List;

public class VideoSummaryEngine implements IVideoSummary{
    private static final String TAG = "VideoSummaryEngine";
    /**
     * The V2 engine is used until init replaces it.
     */
    private IVideoSummary engine = new OuaVideoSummaryEngineV2();

    @Override
    public boolean isInitialized() {
        return this.engine != null && this.engine.isInitialized();
    }

    // 引擎版本，"1" 使用旧引擎，其余使用V2引擎
    private static String summaryVersion = "";

    @Override
    public void init() {
        // The version is read once and kept in a static field, so later instances reuse the first
        // value read; "2" is the config default.
        if (TextUtils.isEmpty(summaryVersion)) {
            summaryVersion = CommonConfigMgr.getInstance().getConfig("ouaSummaryVersion","2");
        }
        Debugger.logDebug(TAG, "init,version:" + summaryVersion);
        // Any value other than "1", including an unknown one, selects the V2 engine.
        switch (summaryVersion) {
            case "1":
                engine = new OuaVideoSummaryEngine();
                break;
            case "2":
            default:
                engine = new OuaVideoSummaryEngineV2();
                break;
        }
        engine.init();
    }

    @Override
    public void runSummary(List<SummaryVideoRequest> list, VideoSummaryResultCallback callback) {
        // With no engine, the callback is finished straight away so callers are not left waiting.
        if (engine == null) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        engine.runSummary(list, callback);
    }

    @Override
    public void cancel() {
        if (engine != null) {
            engine.cancel();
        }
    }
}
