/*
 * Holds one template clip's source file, trim point, timeline span, track position and editability
 * as public fields, and formats the clip's length. TemplateClipDataAdapter reads type, editable,
 * clipFilePath, trimIn, timelinePointIn and content from it.
 */
package com.coloros.videoeditor.template.edit.data;

import com.coloros.common.data.EditableVideoClipInfo;

public class TemplateEditClipData<T> {

    /**
     * EditMenuAdapter类型
     */
    public int type = 0;

    /**
     * Generic payload; the adapter casts it to BaseCaption for editable type 1 clips.
     */
    public T content;

    /**
     * 片段文件路径
     */
    public String clipFilePath;

    /**
     * Length in microseconds, since getDurationText divides it by 1,000,000.
     */
    public long duration;

    /**
     * 如果是视频类型，就是视频对应时间刻度点
     */
    public long trimIn;

    /**
     * timelinePointIn是当前视频片段起始位置对应的轨到上的时间
     */
    public long timelinePointIn;

    /**
     * timelinePointOut是当前视频片段结束位置对应的轨到上的时间
     */
    public long timelinePointOut;

    /**
     * videoTrackIndex被替换视频所在位置
     */
    public int videoTrackIndex;

    public int clipIndex;

    /**
     * 可编辑属性
     */
    public boolean editable = false;

    /**
     * 模版编辑使用到的 VideoClipInfo
     */
    public EditableVideoClipInfo clipInfo;

    public TemplateEditClipData(int type, T content, String clipFilePath, long duration,
                                long trimIn, long timelinePointIn, long timelinePointOut, int videoTrackIndex,
                                int clipIndex, boolean editable, EditableVideoClipInfo clipInfo) {
        this.type = type;
        this.content = content;
        this.clipFilePath = clipFilePath;
        this.duration = duration;
        this.trimIn = trimIn;
        this.timelinePointIn = timelinePointIn;
        this.timelinePointOut = timelinePointOut;
        this.videoTrackIndex = videoTrackIndex;
        this.clipIndex = clipIndex;
        this.editable = editable;
        this.clipInfo = clipInfo;
    }

    @Override
    public String toString() {
        return "TemplateEditClipData{" +
            "clipFilePath='" + clipFilePath +
            ", trimIn=" + trimIn +
            ", timelinePointIn=" + timelinePointIn +
            ", videoTrackIndex=" + videoTrackIndex +
            ", isEditAble=" + editable +
            '}';
    }

    /**
     * Converts Microseconds to Seconds with 1 decimal place.
     *
     * @return The time in seconds with an "s" suffix
     */
    public String getDurationText() {
        // Rounds to one decimal place, then cuts the last two characters when the final digit is
        // 0. Example: 2,000,000 becomes "2.0", then "2", and returns "2s"; 2,500,000 returns
        // "2.5s"; 10,000,000 returns "10s". The decimal separator follows the default locale.
        String duration = String.format("%.1f", (this.duration / 1000000.0));
        if (duration.endsWith("0") && duration.length() > 2) {
            duration = duration.substring(0, duration.length() - 2);
        }
        return duration + 's';
    }
}
