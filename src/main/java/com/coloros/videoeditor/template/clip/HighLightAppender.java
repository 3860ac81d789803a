/*
 * Appends clips cut from one labelled span of a picked item, giving MusicPointAppender a single
 * part whose length is the label's duration.
 */
package com.coloros.videoeditor.template.clip;

import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.story.data.LabelClip;
import com.coloros.videoeditor.util.PickerUtils;

public class HighLightAppender extends MusicPointAppender {

    private LabelClip labelClip;

    public HighLightAppender(LabelClip labelClip, PickerUtils.PickerItemInfo info) {
        super(info);
        this.labelClip = labelClip;
    }

    @Override
    protected void appendClip(IVideoTrack videoTrack, int index, long startTime, long endTime) {
        // Segment times are relative to the label, so the label start is added to turn them into
        // file positions.
        videoTrack.appendVideoClip(itemInfo.path, itemInfo.srcFilePath, itemInfo.mediaType, itemInfo.needConvert,
                labelClip.startTime + startTime, labelClip.startTime + endTime, itemInfo.width, itemInfo.height, itemInfo.fileSystemPath);
    }

    @Override
    protected long getDurationAt(int index) {
        return labelClip.duration;
    }

    @Override
    protected int getRepeatCount() {
        return 1;
    }
}
