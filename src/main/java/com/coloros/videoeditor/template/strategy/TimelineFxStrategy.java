/*
 * Appends the template's list of timeline effects, read from the fx array. onInstallEffects
 * installs each non-overlay effect file as asset type 0 and stores the package id on its FxInfo.
 * applyTo then appends each effect once, or repeatedly when it is cycled, passing that id, so
 * overlay entries are appended with a null id.
 */
package com.coloros.videoeditor.template.strategy;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Timeline的特效策略
 *
 */
public class TimelineFxStrategy extends TemplateStrategy {

    @Override
    public void applyTo(ITimeline timeline, TemplateEntity entity) {
        if (mFxList == null) {
            Debugger.logError("TimelineFxStrategy", "applyTo, mFxList is null");
            return;
        }

        for (FxInfo fxInfo : mFxList) {
            if (fxInfo.cycled) {
                applyCycledFx(timeline, fxInfo);
            } else {
                applyFx(timeline, fxInfo);
            }
        }
    }

    private void applyFx(ITimeline timeline, FxInfo fxInfo) {
        long duration = fxInfo.duration;
        // A duration of -1 makes the effect span the whole timeline.
        if (duration == -1) {
            duration = timeline.getDuration();
        }
        timeline.appendEffect(fxInfo.startTime, duration, fxInfo.resourceId, fxInfo.fxType);
    }

    /**
     * Repeats the effect back to back from startTime until the timeline length is used up. For
     * example, a timeline of 10000 and a duration of 3000 give four effects starting at 0, 3000,
     * 6000 and 9000 (plus startTime), and the last one runs past the end.
     */
    private void applyCycledFx(ITimeline timeline, FxInfo fxInfo) {
        long left = timeline.getDuration();
        // 时长非正时无法循环
        if (fxInfo.duration <= 0) {
            return;
        }

        long startTime = fxInfo.startTime;
        while (left > 0) {
            timeline.appendEffect(startTime, fxInfo.duration, fxInfo.resourceId, fxInfo.fxType);
            left -= fxInfo.duration;
            startTime += fxInfo.duration;
        }
    }

    @Override
    protected void onInstallEffects(TemplateEntity entity, IAssetManager assetManager) {
        if (mFxList == null) {
            Debugger.logError("TimelineFxStrategy", "onInstallEffects, mFxList is null");
            return;
        }


        for (TimelineFxStrategy.FxInfo fxInfo : mFxList) {
            if (fxInfo.isOverlay()) {
                continue;
            }
            StringBuilder assetPackageId = new StringBuilder();
            assetManager.installAsset(resolveFilePath(entity, fxInfo.filePath), null,
                    0, assetPackageId);
            fxInfo.resourceId = assetPackageId.toString();
        }
    }

    private static class FxInfo {
        @SerializedName(value = "type")
        private int fxType = 0;

        @SerializedName(value = "is_cycled")
        private boolean cycled;

        @SerializedName(value = "start")
        private long startTime;

        @SerializedName(value = "duration")
        private long duration;

        @SerializedName(value = "file")
        private String filePath;

        //从安装拿到的资源id
        private transient String resourceId;

        /**
         * Type 1 marks an overlay entry, which onInstallEffects skips.
         */
        public boolean isOverlay() {
            return fxType == 1;
        }
    }

    @SerializedName(value = "fx")
    private ArrayList<FxInfo> mFxList;
}
