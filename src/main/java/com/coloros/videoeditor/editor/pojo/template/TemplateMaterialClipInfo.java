package com.coloros.videoeditor.editor.pojo.template;

import java.io.Serializable;

/**
 * What the material picker needs to make a video from a template feed: the feed id, the template's
 * part times (JSON), where its timeline is, and its resource and video file addresses. Passed
 * between screens as an intent extra.
 */
public class TemplateMaterialClipInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String feedId;
    public String partTimeList;
    public String timelineContent;
    public String resourceUrl;
    public String videoFileUrl;

    public TemplateMaterialClipInfo(String feedId, String partTimeList, String timelineContent) {
        this.feedId = feedId;
        this.partTimeList = partTimeList;
        this.timelineContent = timelineContent;
    }
}
