/*
 * Sort-list item that formats its start time once at construction with VideoUtils.formatClock; a
 * later setStartTime does not update the formatted text.
 */
package com.coloros.videoeditor.editor.data;

import com.coloros.common.utils.VideoUtils;

public class ClipSortData extends BaseTextClipData {
    private String formattedTime;

    public ClipSortData(String title, long startTime, long endTime) {
        super(title, startTime, endTime);
        formattedTime = VideoUtils.formatClock(startTime, true);
    }

    public String getFormattedTime() {
        return formattedTime;
    }

}
