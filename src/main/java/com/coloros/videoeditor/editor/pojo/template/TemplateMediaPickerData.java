/*
 * Holds one item offered in the template media picker: time range and total duration in
 * microseconds, size, thumbnail, selection flag and the original data. The duration label is built
 * once in the constructor, from startTime, by formatDuration. Cloud effect and portrait queries
 * delegate to clipInfo, which may be null.
 */
package com.coloros.videoeditor.editor.pojo.template;

import com.coloros.common.data.EditableClipInfo;

/**
 * 模板使用的媒体选择数据
 *
 */
public class TemplateMediaPickerData<T> {

    public long endTime;//结束时间 单位us

    public long startTime;//开始时间 单位us

    public long totalDuration; //视频的总时长 单位us

    public int width;

    public int height;

    public String thumbnailPath; //视频封面图路径

    private String durationText; //视频在图片上面展示的时长

    public T data;//存储原来的数据

    protected boolean selected;

    public TemplateCloudEffectInfo cloudEffectInfo;
    public EditableClipInfo clipInfo;

    public String source = "unknown";

    public TemplateMediaPickerData(long startTime, long endTime, long totalDuration, int width, int height, String thumbnailPath) {
        super();
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalDuration = totalDuration;
        this.width = width;
        this.height = height;
        // The label is computed here from startTime, not endTime or totalDuration, and it is not
        // recomputed when those public fields change later.
        this.durationText = formatDuration(startTime);
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * 格式化时长
     */
    private String formatDuration(long duration) {
        // 视频时长
        String durationStr = String.format("%.1f", duration / 1000000.0);
        // The value is rounded to one decimal, and a trailing ".0" is dropped: 3000000 gives
        // "3.0", then "3" and "3s"; 2500000 gives "2.5s".
        if (durationStr.endsWith(".0")
                && durationStr.length() > 2) {
            // 去掉末尾的 ".0"
            durationStr = durationStr.substring(0, durationStr.length() - 2);
        }
        durationStr += "s";

        return durationStr;
    }

    public EditableClipInfo getClipInfo() {
        return clipInfo;
    }

    public void setClipInfo(EditableClipInfo clipInfo) {
        this.clipInfo = clipInfo;
    }

    /**
     * 获取视频在图片上展示的时长
     */
    public String getDurationText() {
        return durationText;
    }

    /**
     * 此视频是否被选中
     */
    public boolean getSelected() {
        return selected;
    }

    /**
     * 设置视频选中
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * With no clip info attached there is no cloud effect.
     */
    public boolean hasCloudEffect() {
        if (clipInfo == null) {
            return false;
        }
        return clipInfo.hasCloudEffect();
    }


    public boolean hasPortrait() {
        if (clipInfo == null) {
            return false;
        }
        // -1 marks a clip with no portrait type, so any other value counts as having one.
        return clipInfo.getPortraitType() != -1;
    }

}
