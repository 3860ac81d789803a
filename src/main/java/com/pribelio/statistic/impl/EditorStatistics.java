/*
 * Editor-page statistics that own one sub-statistic object per editing feature and keep their
 * shared values in step. initWithStartTime, setVideoId and setPrePageId push the same values down
 * to the children, and setTemplateId pushes to a subset of them. Callers reach each child through
 * its getter to report feature events. Reports sent through this object itself get the
 * editor-level fields: timestamps, previous page, video id, template id, story flag and picture
 * size. The video and template setters and dispatchReport are synchronized on this instance, so a
 * report dispatched here cannot run while one of those setters is midway.
 */
package com.pribelio.statistic.impl;

import android.content.Context;

import com.coloros.common.utils.Debugger;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class EditorStatistics extends BaseStatistic {
    private String videoId = "";
    private String isStory = "";
    private String templateId = "";
    /**
     * Each child is created with this object and never reassigned in this class, so every getter
     * below returns the same instance for this object's whole life.
     */
    private ClipStatistics clipStatistics = new ClipStatistics();
    private CaptionStatistics captionStatistics = new CaptionStatistics();
    private StickerStatistics stickerStatistics = new StickerStatistics();
    private FilterStatistics filterStatistics = new FilterStatistics();
    private PictureInPictureStatistics pictureInPictureStatistics = new PictureInPictureStatistics();
    private MusicStatistics musicStatistics = new MusicStatistics();
    private VideoFxStatistics videoFxStatistics = new VideoFxStatistics();
    private VideoFxTargetStatistics videoFxTargetStatistics = new VideoFxTargetStatistics();
    private CartoonStatistics cartoonStatistics = new CartoonStatistics();
    private MaskFxStatistics maskFxStatistics = new MaskFxStatistics();
    private TailClipStatistics tailClipStatistics = new TailClipStatistics();
    private BackgroundStatistics backgroundStatistics = new BackgroundStatistics();
    private ClickGenerateStatistics clickGenerateStatistics = new ClickGenerateStatistics();
    private TextReadStatistics textReadStatistics = new TextReadStatistics();
    /**
     * Sent as pic_size_auto and stays empty until setPicSizeAuto is called.
     */
    private String picSizeAuto = "";


    public EditorStatistics() {
        super("104");
    }

    /**
     * Calls super first so this object's own context and start time are set. It then passes the
     * same pair to each of the fourteen children, so all of them share one start time.
     */
    @Override
    public void initWithStartTime(Context context, long startTimestamp) {
        super.initWithStartTime(context, startTimestamp);
        clipStatistics.initWithStartTime(context, startTimestamp);
        captionStatistics.initWithStartTime(context, startTimestamp);
        stickerStatistics.initWithStartTime(context, startTimestamp);
        musicStatistics.initWithStartTime(context, startTimestamp);
        videoFxStatistics.initWithStartTime(context, startTimestamp);
        videoFxTargetStatistics.initWithStartTime(context, startTimestamp);
        cartoonStatistics.initWithStartTime(context, startTimestamp);
        maskFxStatistics.initWithStartTime(context, startTimestamp);
        tailClipStatistics.initWithStartTime(context, startTimestamp);
        filterStatistics.initWithStartTime(context, startTimestamp);
        pictureInPictureStatistics.initWithStartTime(context, startTimestamp);
        clickGenerateStatistics.initWithStartTime(context, startTimestamp);
        backgroundStatistics.initWithStartTime(context, startTimestamp);
        textReadStatistics.initWithStartTime(context, startTimestamp);
    }

    /**
     * Stores the id, then copies it into every child so that feature events carry the same video
     * id as editor events. Returns this for chaining.
     */
    public synchronized EditorStatistics setVideoId(String videoId) {
        this.videoId = videoId;
        clipStatistics.setVideoId(this.videoId);
        captionStatistics.setVideoId(this.videoId);
        stickerStatistics.setVideoId(this.videoId);
        musicStatistics.setVideoId(this.videoId);
        videoFxStatistics.setVideoId(this.videoId);
        videoFxTargetStatistics.setVideoId(this.videoId);
        cartoonStatistics.setVideoId(this.videoId);
        maskFxStatistics.setVideoId(this.videoId);
        tailClipStatistics.setVideoId(this.videoId);
        filterStatistics.setVideoId(this.videoId);
        pictureInPictureStatistics.setVideoId(this.videoId);
        clickGenerateStatistics.setVideoId(this.videoId);
        backgroundStatistics.setVideoId(videoId);
        textReadStatistics.setVideoId(videoId);
        Debugger.logDebug("BaseStatistic", "setIsStory, setVideoId:" + videoId);
        return this;
    }

    /**
     * 设置模板id
     * @param templateId 模板id
     * @return EditorStatistics
     */
    public synchronized EditorStatistics setTemplateId(String templateId) {
        // Only some children receive the template id. Clip, tail clip and click-generate take it
        // through setTemplateIdAuto, and music, cartoon, mask and background take it through
        // setTemplateId. Caption, sticker, filter, picture-in-picture, video-fx, video-fx-target
        // and text-read do not get it here.
        this.templateId = templateId;
        clipStatistics.setTemplateIdAuto(templateId);
        musicStatistics.setTemplateId(templateId);
        cartoonStatistics.setTemplateId(templateId);
        maskFxStatistics.setTemplateId(templateId);
        tailClipStatistics.setTemplateIdAuto(templateId);
        clickGenerateStatistics.setTemplateIdAuto(templateId);
        backgroundStatistics.setTemplateId(templateId);
        return this;
    }

    @Override
    public BaseStatistic setPrePageId(String prePageId) {
        // Sets this object's previous page id and then copies it into the children. Tail clip and
        // click-generate are not updated here, so they keep whatever previous page id they already
        // had.
        super.setPrePageId(prePageId);
        clipStatistics.setPrePageId(prePageId);
        captionStatistics.setPrePageId(prePageId);
        stickerStatistics.setPrePageId(prePageId);
        musicStatistics.setPrePageId(prePageId);
        videoFxStatistics.setPrePageId(prePageId);
        videoFxTargetStatistics.setPrePageId(prePageId);
        cartoonStatistics.setPrePageId(prePageId);
        maskFxStatistics.setPrePageId(prePageId);
        filterStatistics.setPrePageId(prePageId);
        pictureInPictureStatistics.setPrePageId(prePageId);
        backgroundStatistics.setPrePageId(prePageId);
        textReadStatistics.setPrePageId(prePageId);
        return this;
    }

    /**
     * Getters hand out the live child object. A caller that changes fields on it changes what
     * later reports from that child carry.
     */
    public ClipStatistics getClipStatistics() {
        return clipStatistics;
    }

    public ClickGenerateStatistics getClickGenerateStatistics() {
        return clickGenerateStatistics;
    }

    public CaptionStatistics getCaptionStatistics() {
        return captionStatistics;
    }

    public StickerStatistics getStickerStatistics() {
        return stickerStatistics;
    }

    public TextReadStatistics getTextReadStatistics() {
        return textReadStatistics;
    }

    public MusicStatistics getMusicStatistics() {
        return musicStatistics;
    }

    public VideoFxStatistics getVideoFxStatistics() {
        return videoFxStatistics;
    }

    public VideoFxTargetStatistics getVideoFxTargetStatistics() {
        return videoFxTargetStatistics;
    }

    public CartoonStatistics getCartoonStatistics() {
        return cartoonStatistics;
    }

    public MaskFxStatistics getMaskFxStatistics() {
        return maskFxStatistics;
    }

    public TailClipStatistics getTailClipStatistics() {
        return tailClipStatistics;
    }

    public FilterStatistics getFilterStatistics() {
        return filterStatistics;
    }

    public PictureInPictureStatistics getPictureInPictureStatistics() {
        return pictureInPictureStatistics;
    }

    public BackgroundStatistics getBackgroundStatistics() {
        return backgroundStatistics;
    }

    public void setPicSizeAuto(String picSizeAuto) {
        this.picSizeAuto = picSizeAuto;
    }

    /**
     * Adds the editor-level fields to the caller's event and sends it, passing the report's
     * immediate flag through. A null report or event is ignored. templateId goes out under
     * template_id_auto, and is_story sends the isStory field as it stands, empty by default.
     */
    @Override
    public synchronized void dispatchReport(EventReport report) {
        if (null != report && null != report.event) {
            StatisticsEvent event = report.event;
            event.putParam("start_timestamp", String.valueOf(startTimestamp));
            event.putParam("client_timestamp", String.valueOf(report.timestamp));
            event.putParam("pre_page_id", prePageId);
            event.putParam("video_id", videoId);
            event.putParam("template_id_auto", templateId);
            event.putParam("is_story", isStory);
            event.putParam("pic_size_auto", picSizeAuto);
            event.reportIfSupported(context, report.immediate);
        }
    }

    /**
     * 添加来源相关的内部参数
     * @param event 事件
     * @param sourcePage 来源页面
     * @param sourceFunction 来源功能
     * @param sourceFunctionCategory 来源功能类别
     * @param sourceFunctionId 来源功能id
     * @param sourceFunctionCategoryPosition 来源功能类别具体位置
     * @param sourceFunctionPosition 来源功能具体位置
     */
    public void addSourceParams(StatisticsEvent event, String sourcePage, String sourceFunction,
                                String sourceFunctionCategory, String sourceFunctionId,
                                String sourceFunctionCategoryPosition, String sourceFunctionPosition) {
        // Writes the six source keys onto the given event but does not report it, so the caller
        // still has to dispatch the event. No field of this object is read.
        event.putParam("source_page", sourcePage);
        event.putParam("source_function", sourceFunction);
        event.putParam("source_function_category", sourceFunctionCategory);
        event.putParam("source_function_id", sourceFunctionId);
        event.putParam("source_function_category_position", sourceFunctionCategoryPosition);
        event.putParam("source_function_position", sourceFunctionPosition);
    }
}
