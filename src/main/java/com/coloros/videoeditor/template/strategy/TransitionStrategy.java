/*
 * Places one named transition between clips of the timeline's first video track. It goes either at
 * the single gap given by index or, when index is -3, at every gap. The transition is looked up by
 * name through the engine's video filter manager, and nothing is installed. A missing timeline,
 * track or transition ends the call, in most cases with a log line.
 */
package com.coloros.videoeditor.template.strategy;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseTransition;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.google.gson.annotations.SerializedName;

/**
 *模板转场效果策略
 */
public class TransitionStrategy extends TemplateStrategy {

    // 转场的位置，为索引。即在哪两个片段中间加转场
    @SerializedName(value = "index")
    private int index;

    // 转场的名称
    @SerializedName(value = "name")
    private String transitionName;

    @Override
    protected void onInstallEffects(TemplateEntity templateEntity, IAssetManager assetManager) {
        //不需要安装
    }

    @Override
    public void applyTo(ITimeline timeline, TemplateEntity templateEntity) {
        if (timeline == null) {
            Debugger.logError("TransitionStrategy", "applyTo, timeline is null");
            return ;
        }
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError("TransitionStrategy", "applyTo, videoTrack is null");
            return ;
        }
        int clipCount = videoTrack.getClipCount();
        // A single gap index must be at most clipCount - 2; with 3 clips the gaps are 0 and 1, so
        // an index of 2 or more returns here. The value -3 always passes, because clipCount - 2 is
        // never below -2.
        if (index > clipCount - 2) {
            return;
        }

        BaseTransition transition = findTransition(transitionName);
        if (transition == null) {
            Debugger.logError("TransitionStrategy", "transition got null, " +
                    "name is " + transitionName);
            return;
        }

        // -3 表示给所有片段加转场
        if (index == -3) {
            // The bound is clipCount - 1. With 4 clips, transitions go at positions 0, 1 and 2.
            for (int i = 0; i < clipCount - 1; i++) {
                videoTrack.setTransition(i, transition);
            }
        } else if (index >= 0) {
            videoTrack.setTransition(index, transition);
        }
    }

    /**查找转场效果
     * @param transitionName String
     * @return BaseTransition
     */
    private BaseTransition findTransition(String transitionName) {
        return EditorEngineGlobalContext.getInstance().getVideoFilterManager().getTransition(transitionName);
    }
}
