/*
 * Extends SaveInfo's project and output paths with a replaceable ITimeline reference. The
 * constructor hands both paths to the superclass and keeps the timeline here.
 */
package com.coloros.videoeditor.editor.operation;

import com.coloros.videoeditor.engine.base.interfaces.ITimeline;

/**
 * 带时间线的保存数据结构
 */
public class TimelineSaveInfo extends SaveInfo {
    private ITimeline timeline;

    public TimelineSaveInfo(ITimeline timeline, String projectPath, String outputPath) {
        super(projectPath, outputPath);
        this.timeline = timeline;
    }

    public ITimeline getTimeline() {
        return timeline;
    }

    public void setTimeline(ITimeline timeline) {
        this.timeline = timeline;
    }
}
