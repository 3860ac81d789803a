/*
 * Offers a whole picker item as one segment source: the duration at any index is the item's
 * duration, the repeat count is 1, and appendClip adds the item's file to the track with the
 * requested trim range.
 */
package com.coloros.videoeditor.template.clip;

import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.util.PickerUtils;

public class UnscannedPointAppender extends MusicPointAppender {
    public UnscannedPointAppender(PickerUtils.PickerItemInfo itemInfo) {
        super(itemInfo);
        // This sets the duration on the passed item itself, so every holder of that object sees
        // 3,000,000.
        if (itemInfo.isPicture()) {
            // pictures last 3 seconds (microseconds)
            itemInfo.duration = 3000000L;
        }
    }

    @Override
    protected void appendClip(IVideoTrack videoTrack, int index, long start, long end) {
        videoTrack.appendVideoClip(itemInfo.path, itemInfo.srcFilePath, itemInfo.mediaType,
                itemInfo.needConvert, start, end, itemInfo.width,
                itemInfo.height, itemInfo.fileSystemPath);
    }

    @Override
    protected long getDurationAt(int index) {
        return itemInfo.duration;
    }

    @Override
    protected int getRepeatCount() {
        return 1;
    }
}
