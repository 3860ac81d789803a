package com.coloros.videoeditor.template.clip;

import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.util.PickerUtils;

/**
 * Uses a whole item once. Every index maps to the full item duration, and the repeat count is 1.
 */
public class UnscannedPointAppender extends MusicPointAppender {
    public UnscannedPointAppender(PickerUtils.PickerItemInfo itemInfo) {
        super(itemInfo);
        if (pickerItemInfo.isPicture()) {
            // pictures last 3 seconds (microseconds)
            pickerItemInfo.duration = 3000000L;
        }
    }

    @Override
    protected void appendClip(IVideoTrack videoTrack, int index, long start, long end) {
        // index is ignored; start and end go to the track as given.
        videoTrack.appendVideoClip(pickerItemInfo.path, pickerItemInfo.srcFilePath, pickerItemInfo.mediaType,
                pickerItemInfo.needConvert, start, end, pickerItemInfo.width,
                pickerItemInfo.height, pickerItemInfo.fileSystemPath);
    }

    @Override
    protected long getDurationAt(int index) {
        return pickerItemInfo.duration;
    }

    @Override
    protected int getRepeatCount() {
        return 1;
    }
}
