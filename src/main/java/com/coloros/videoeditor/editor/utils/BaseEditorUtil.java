/*
 * Shared single-instance helper that deletes a video clip. It stops playback if the engine is
 * playing, then removes the clip from the timeline track named by the clip's track index. It
 * notifies the engine that the timeline changed, and then clears matting for that clip when the
 * view model reports a nonzero matting state.
 */
package com.coloros.videoeditor.editor.utils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.EditViewModel;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;

public class BaseEditorUtil {

    //单例模式
    private static final BaseEditorUtil sharedInstance = new BaseEditorUtil();

    /**
     * Private, so getInstance is the only way to get the shared instance.
     */
    private BaseEditorUtil() {
    }

    public static BaseEditorUtil getInstance() {
        return sharedInstance;
    }


    /**
     * 执行片段删除
     *
     * @param editCenter
     * @param engine
     * @param currentEditClip
     */
    public void deleteClip(EditViewModel editCenter, EditorEngine engine, IVideoClip currentEditClip) {
        // A null clip is logged and ignored. Past this check the engine must not be null, because
        // getTimeline is called on it directly.
        if (currentEditClip == null) {
            Debugger.logError("BaseEditorUtil", "doClipDelete current edit clip is invalid!");
            return;
        }
        stopEngine(engine);
        IVideoTrack lastTrack = engine.getTimeline().getVideoTrack(currentEditClip.getTrackIndex());
        int index = lastTrack.getClipIndex(currentEditClip);
        Debugger.logDebug("BaseEditorUtil", "doClipDelete: " + currentEditClip.getTrackIndex() + " clipIndex: " + index);
        // The index comes from the clip's own track, so the clip must still belong to that track.
        lastTrack.removeClip(index, true);
        engine.notifyTimelineChanged(false);
        //移除该片段上的特效
        if(editCenter!= null  && editCenter.getMattingState() != 0){
            Debugger.logDebug("BaseEditorUtil", "onPickMaterialComplete, stop matting");
            editCenter.removeMattingEffect(currentEditClip);
            editCenter.stopMatting();
        }
    }

    private void stopEngine(EditorEngine engine) {
        if (engine == null) {
            return;
        }
        if (!engine.isPlaying()) {
            return;
        }
        engine.stop();
    }

}
