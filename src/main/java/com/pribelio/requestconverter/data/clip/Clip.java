/*
 * Holds one edited clip's placement: its track and slot, the in and out points within its source
 * file, where it starts on the timeline, the source resource, a stereo volume and a free-form
 * attachment map. initClip fills most of these in one call. The timeline end is derived from the
 * timeline start plus the span in the file, not stored. Subclasses such as VideoClip set mClipType
 * in their constructors, while a plain Clip leaves it null. Times are plain longs, and nothing
 * here checks that the out point comes after the in point.
 */
package com.pribelio.requestconverter.data.clip;

import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.Volume;

import java.util.HashMap;

/**
 * 裁剪后的片段数据类
 */
public class Clip<T> {
    /** 剪辑片段类型 */
    public enum ClipType {
        /** 视频剪辑片段 */
        VIDEO,
        /** 音频剪辑片段 */
        AUDIO,
        /** 特效剪辑片段 */
        EFFECT,
    }

    /**
     * 剪辑片段类型, 由子类设置
     */
    protected ClipType mClipType = null;
    /** 片段所在的轨道序号 */
    protected int mTrackIndex = 0;
    /** 片段在所在轨道的序号 */
    protected int mClipIndexInTrack = 0;
    /** 文件总时长 */
    protected long mFileDuration = 0;
    /** 在源文件中的播放起始时间 */
    protected long mStartTimeInFile = 0;
    /** 在源文件中的播放结束时间 */
    protected long mEndTimeInFile = 0;
    /** 在时间线中的起始时间 */
    protected long mStartTimeInTimeLine = 0;
    /** 资源对象 */
    protected Resource<T> mResource = null;
    /** 音量控制 */
    private Volume mVolume = new Volume();
    /** 别的属性 */
    private HashMap<String, Object> mAttachments = new HashMap<>();

    /**
     * Leaves every field at its default: zero indexes and times, a null type and resource, a fresh
     * Volume and an empty attachment map.
     */
    public Clip() {
    }

    /**
     * 初始化Clip.
     */
    public static <ClipT extends Clip, T> ClipT initClip(ClipT clip, int trackIndex, int clipIndexInTrack,
                                                         Resource<T> resource, long inPointInFile, long outPointInFile, long inPointInTimeline, long fileDuration, Volume volume) {
        // A null clip makes the method return null without setting anything, so callers can pass a
        // factory result straight through.
        if (clip == null) {
            return null;
        }
        // Each setter only assigns its own field, so the order of these calls does not matter.
        clip.setTrackIndex(trackIndex);
        clip.setClipIndexInTrack(clipIndexInTrack);
        clip.setResource(resource);
        clip.setStartTimeInFile(inPointInFile);
        clip.setEndTimeInFile(outPointInFile);
        clip.setStartTimeInTimeLine(inPointInTimeline);
        clip.setFileDuration(fileDuration);
        // Only the two channel values are copied into the clip's own Volume, so later changes to
        // the passed object do not reach the clip; with a null volume the clip keeps whatever
        // volume it already had.
        if (volume != null) {
            clip.setLeftVolume(volume.getLeftVolume());
            clip.setRightVolume(volume.getRightVolume());
        }
        return clip;
    }

    /**
     * 获取所在轨道序号
     *
     * @return int 所在轨道序号
     */
    public int getTrackIndex() {
        return mTrackIndex;
    }

    /**
     * 设置所在轨道序号
     *
     * @param trackIndex 所在轨道序号
     */
    public void setTrackIndex(int trackIndex) {
        mTrackIndex = trackIndex;
    }

    /**
     * 获取在所在轨道的序号
     *
     * @return int 在所在轨道的序号
     */
    public int getClipIndexInTrack() {
        return mClipIndexInTrack;
    }

    /**
     * 设置在所在轨道的序号
     *
     * @param clipIndexInTrack 在所在轨道的序号
     */
    public void setClipIndexInTrack(int clipIndexInTrack) {
        mClipIndexInTrack = clipIndexInTrack;
    }

    /**
     * 获取资源对象
     *
     * @return Resource&lt;T&gt; 资源对象
     */
    public Resource<T> getResource() {
        return mResource;
    }

    /**
     * 设置资源对象
     *
     * @param resource 资源对象
     */
    public void setResource(Resource<T> resource) {
        mResource = resource;
    }

    /**
     * Delegates to the resource and yields null instead of failing when no resource is set.
     */
    public T getDetail() {
        return mResource != null ? mResource.getDetail() : null;
    }

    /**
     * 获取文件总时长
     *
     * @return long 文件总时长
     */
    public long getFileDuration() {
        return mFileDuration;
    }

    /**
     * 设置文件总时长
     *
     * @param duration 文件总时长
     */
    public void setFileDuration(long duration) {
        mFileDuration = duration;
    }

    /**
     * 获取在源文件中的播放时长
     *
     * @return long 在源文件中的播放时长
     */
    public long getDuration() {
        // Not clamped: with start 2000 and end 5000 this gives 3000, so a timeline start of 10000
        // gives a timeline end of 13000; an end set below the start gives a negative span.
        return mEndTimeInFile - mStartTimeInFile;
    }

    /**
     * 获取在源文件中的播放起始时间
     *
     * @return long 在源文件中的播放起始时间
     */
    public long getStartTimeInFile() {
        return mStartTimeInFile;
    }

    /**
     * 设置在源文件中的播放起始时间
     *
     * @param inPointInFile 在源文件中的播放起始时间
     */
    public void setStartTimeInFile(long inPointInFile) {
        mStartTimeInFile = inPointInFile;
    }

    /**
     * 获取在源文件中的播放结束时间
     *
     * @return long 在源文件中的播放结束时间
     */
    public long getEndTimeInFile() {
        return mEndTimeInFile;
    }

    /**
     * 设置在源文件中的播放结束时间
     *
     * @param outPointInFile 在源文件中的播放结束时间
     */
    public void setEndTimeInFile(long outPointInFile) {
        mEndTimeInFile = outPointInFile;
    }


    /**
     * 获取在时间轴的播放起始时间
     *
     * @return long 在时间轴的播放起始时间
     */
    public long getStartTimeInTimeLine() {
        return mStartTimeInTimeLine;
    }

    /**
     * 设置在时间轴的播放起始时间
     *
     * @param inPointInTimeline 在时间轴的播放起始时间
     */
    public void setStartTimeInTimeLine(long inPointInTimeline) {
        mStartTimeInTimeLine = inPointInTimeline;
    }

    /**
     * 获取在时间轴的播放结束时间
     *
     * @return long 在时间轴的播放结束时间
     */
    public long getEndTimeInTimeLine() {
        // 结束时间为起始时间+播放时长
        return mStartTimeInTimeLine + getDuration();
    }

    /**
     * 获取音量.
     */
    public Volume getVolume() {
        // Returns the clip's own Volume instance, so setting values on it changes this clip
        // directly.
        return mVolume;
    }

    /**
     * 设置音量.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        // Writes into the existing Volume object rather than replacing it, so references taken
        // earlier from getVolume see the new values.
        mVolume.setLeftVolume(leftVolume);
        mVolume.setRightVolume(rightVolume);
    }

    public float getLeftVolume() {
        return mVolume.getLeftVolume();
    }

    public void setLeftVolume(float leftVolume) {
        mVolume.setLeftVolume(leftVolume);
    }

    public float getRightVolume() {
        return mVolume.getRightVolume();
    }

    public void setRightVolume(float rightVolume) {
        mVolume.setRightVolume(rightVolume);
    }

    /**
     * 获取别的属性
     *
     * @param attachmentKey 属性名
     * @return Object 属性值
     */
    public Object getAttachment(String attachmentKey) {
        // Returns null both for a key never set and for a key stored with a null value.
        return mAttachments.get(attachmentKey);
    }

    /**
     * 设置别的属性
     *
     * @param attachmentKey 属性名
     * @param object 属性值
     */
    public void setAttachment(String attachmentKey, Object object) {
        // HashMap semantics apply: a repeated key replaces the earlier value, and a null key is
        // allowed.
        mAttachments.put(attachmentKey, object);
    }

    @Override
    public String toString() {
        // The labels differ from the field names: mTrimInTime and mTrimOutTime print the in-file
        // start and end, and mInPoint prints the timeline start; the file duration is not printed.
        return "Clip{" +
                "mClipType=" + mClipType +
                ", mTrackIndex=" + mTrackIndex +
                ", mClipIndexInTrack=" + mClipIndexInTrack +
                ", mTrimInTime=" + mStartTimeInFile +
                ", mTrimOutTime=" + mEndTimeInFile +
                ", mInPoint=" + mStartTimeInTimeLine +
                ", mResource=" + mResource +
                ", mVolume=" + mVolume +
                ", mAttachments=" + mAttachments +
                '}';
    }
}
