/*
 * Copies the speed of the request's main video clip, the first clip on its first track, onto every
 * clip of the engine's first video track, then reports success; install is empty.
 */
package com.coloros.videoeditor.editor.convert;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.pribelio.requestconverter.data.clip.MainVideoClip;
import com.pribelio.requestconverter.data.clip.VideoClip;

import java.util.List;

/**
 * Speed Converter.
 *
 */
public class SpeedConvert extends BaseConverter<MainVideoClip, Void> {

    @Override
    public void startTasks() {
        // Expects the request timeline and the engine's first video track to exist; if clip (0, 0)
        // is not a MainVideoClip, no speed changes but success is still reported.
        VideoClip mainVideoClip = mTimeLine.getVideoClip(0, 0);
        if (mainVideoClip instanceof MainVideoClip) {
            double speed = ((MainVideoClip) mainVideoClip).getSpeed();
            Debugger.logDebug("BaseConverter", "onConvert,speed:" + speed);
            IVideoTrack videoTrack = (IVideoTrack) mITimeline.getVideoTrackList().get(0);
            List<IVideoClip> allClips = videoTrack.getClipList();
            for (IVideoClip iVideoClip : allClips) {
                iVideoClip.setSpeed(speed, true);
            }
        }
        checkAllTasksFinished(true, null, true, 0);
    }

    @Override
    protected void install(MainVideoClip clip, String destFilePath) {
    }
}
