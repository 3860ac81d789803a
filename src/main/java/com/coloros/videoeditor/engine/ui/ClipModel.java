/*
 * Holds the timeline view's copy of one clip: times, path and speed taken from an IClip, plus
 * display data the engine clip does not carry, such as title, tags, effect, filter, caption, extra
 * data and transition state. File and effective durations are kept in source time and divided by
 * speed when read, and the file duration is fetched lazily from the clip and cached. Many
 * accessors are aliases that read or write the same field under other names.
 */
package com.coloros.videoeditor.engine.ui;

import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;

import java.util.List;

public class ClipModel {
    private IClip clip;
    private BaseVideoClipEffect clipEffect; // 转场效果
    private BaseVideoFx videoFx; // 视频滤镜
    private List<TagType> tags; // 标识
    /**
     * At -1 the clip view attacher draws nothing for this clip.
     */
    private int attachDrawType = -1;
    private String title; // 标题
    /**
     * trimIn and trimOut are source-time bounds inside the clip's file; getEffectiveDuration
     * divides their difference by speed.
     */
    private long trimIn;
    private int layerIndex;
    private long inPoint;
    private Object tag;
    private long trimOut;
    private String filePath;
    private BaseCaption caption;
    private BaseCaptionTemplate captionTemplate;
    private double speed = 1;
    /**
     * 0 is treated as a video clip by isVideoClip and isMainTrack.
     */
    private int clipType;
    private int trackIndex;
    /**
     * 0 means not loaded yet; the value is held at speed 1, so reads divide by speed.
     */
    private long cachedFileDuration;
    private boolean enabled = true;
    private boolean reversed = false;
    /**
     * Position of the clip in its track, as the timeline view numbers them.
     */
    private int clipIndex;
    /**
     * Extra data the clip view shows, such as a sticker's preview url.
     */
    private Object extraData;
    /**
     * Boxed so that null can mean unset; three setters write this same field.
     */
    private Integer transitionState;

    public ClipModel() {
    }

    /**
     * Copies the values once, so later changes on the clip show here only after setClip; clip must
     * not be null.
     */
    public ClipModel(IClip clip) {
        this.trimIn = clip.getTrimIn();
        this.inPoint = clip.getInPoint();
        this.trimOut = clip.getTrimOut();
        this.filePath = clip.getFilePath();
        this.speed = clip.getSpeed();
        this.clip = clip;
    }

    public IClip getClip() {
        return clip;
    }

    public boolean isVideoClip() {
        return clipType == 0;
    }

    public void setVideoFx(BaseVideoFx videoFx) {
        this.videoFx = videoFx;
    }

    public BaseVideoFx getVideoFx() {
        return videoFx;
    }

    public void setClipEffect(BaseVideoClipEffect clipEffect) {
        this.clipEffect = clipEffect;
    }

    public BaseVideoClipEffect getClipEffect() {
        return clipEffect;
    }

    public void setTags(List<TagType> tags) {
        this.tags = tags;
    }

    public List<TagType> getTags() {
        return tags;
    }

    /**
     * Does the same as the constructor, and also resets the cache so the next getFileDuration
     * reads the new clip.
     */
    public void setClip(IClip clip) {
        this.trimIn = clip.getTrimIn();
        this.inPoint = clip.getInPoint();
        this.trimOut = clip.getTrimOut();
        this.filePath = clip.getFilePath();
        this.speed = clip.getSpeed();
        this.clip = clip;
        this.cachedFileDuration = 0;
    }

    public int getClipType() {
        return clipType;
    }

    public void setClipType(int clipType) {
        this.clipType = clipType;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    public long getFileDuration() {
        // Because 0 marks the cache as empty, a clip that reports 0 is asked again on every call,
        // and a null clip leaves the result at 0.
        if (cachedFileDuration == 0) {
            if (clip != null) {
                cachedFileDuration = clip.getFileDuration();
            }
        }

        // 按变速计算实际持续时长
        return (long) (cachedFileDuration / speed);
    }

    public void setFileDuration(long fileDuration) {
        // Multiplies by speed so that the getter returns the value that was set: 5,000,000 at
        // speed 2 is stored as 10,000,000 and read back as 5,000,000. Setting 0 empties the cache,
        // so the next read goes to the clip.
        cachedFileDuration = (long) (fileDuration * speed);
    }

    public long getEffectiveDuration() {
        // Trimmed length at playback speed; for example, a trim span of 4,000,000 at speed 0.5
        // gives 8,000,000.
        return (long) ((trimOut - trimIn) / speed);
    }

    public long getInPoint() {
        return inPoint;
    }

    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BaseCaption getCaption() {
        return caption;
    }

    public void setCaption(BaseCaption caption) {
        this.caption = caption;
    }

    public BaseCaptionTemplate getCaptionTemplate() {
        return captionTemplate;
    }

    public void setCaptionTemplate(BaseCaptionTemplate captionTemplate) {
        this.captionTemplate = captionTemplate;
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * set clip enabled property
     * @param enabled true - enabled, false - disabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return reversed;
    }

    public int getAttachDrawType() {
        return attachDrawType;
    }

    public void setAttachDrawType(int attachDrawType) {
        this.attachDrawType = attachDrawType;
    }

    /*
     * The timeline view and the editor states also name these values by their use: the type is the
     * layer index (the view kind ClipViewFactory makes), the start time the in point, the adjusted
     * duration the effective one, the real duration (and duration) the file's length at the clip's
     * speed, the name and display text the title.
     */
    public int getType() {
        return layerIndex;
    }

    public void setViewType(int viewType) {
        this.layerIndex = viewType;
    }

    public String getPath() {
        return filePath;
    }

    public long getAdjustDuration() {
        return getEffectiveDuration();
    }

    public long getRealDuration() {
        return getFileDuration();
    }

    public void setRealDuration(long realDuration) {
        setFileDuration(realDuration);
    }

    public void setDuration(long duration) {
        setFileDuration(duration);
    }

    public long getStartTime() {
        return inPoint;
    }

    public void setStartTime(long startTime) {
        this.inPoint = startTime;
    }

    public int getClipIndex() {
        return clipIndex;
    }

    public void setClipIndex(int clipIndex) {
        this.clipIndex = clipIndex;
    }

    public void setIndex(int index) {
        this.clipIndex = index;
    }

    public void setClipInTrackIndex(int index) {
        this.clipIndex = index;
    }

    /**
     * The main track is video track 0 (clip type 0): a clip model there holds a video clip.
     */
    public boolean isMainTrack() {
        // Also requires the held clip to be an IVideoClip, so a null clip gives false.
        return clipType == 0 && clip instanceof IVideoClip;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getDisplayText() {
        return title;
    }

    public Object getExtraData() {
        return extraData;
    }

    /**
     * Stores the value in extraData, which getExtraData returns.
     */
    public void setPreview(Object preview) {
        this.extraData = preview;
    }

    public void setTagTypes(List<TagType> tags) {
        this.tags = tags;
    }

    /**
     * This and the next two setters write the same field, so the last call wins.
     */
    public void setTransitionState(Integer transitionState) {
        this.transitionState = transitionState;
    }

    public void setTransitionType(Integer transitionType) {
        this.transitionState = transitionType;
    }

    public void setTransitionFlag(Integer transitionFlag) {
        this.transitionState = transitionFlag;
    }

    public Integer getTransitionState() {
        return transitionState;
    }

    /**
     * A tag with a public kind and label; setTags and setTagTypes store the caller's list itself.
     */
    public static class TagType {
        public int kind;
        public String label;

        public TagType(int kind, String label) {
            this.kind = kind;
            this.label = label;
        }
    }
}
