/*
 * A video clip adds pixel width and height, a recording rotation, an optional filter bean and a
 * video transform to the basic Clip. Its constructor marks the clip as VIDEO. Its initClip
 * overload first runs the base initClip and then sets the size. FilterClip and FxClip override the
 * transform accessors so that the transform is always null for them.
 */
package com.pribelio.requestconverter.data.clip;

import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.VideoTransform;
import com.pribelio.requestconverter.data.Volume;
import com.pribelio.requestconverter.data.networkdata.FilterItemOfCategoryBean;

/**
 * 视频剪辑片段类
 */

public class VideoClip extends Clip {
    /** 视频宽 */
    protected int mWidth = 0;
    /** 视频高 */
    protected int mHeight = 0;

    /**
     * Starts at 0 and is only read or written through its accessors here.
     */
    private float mRecordVideoRotation = 0;

    /**
     * 应用滤镜.
     */
    private FilterItemOfCategoryBean mFilter = null;

    /**
     * 效果应用区域位置
     */
    protected VideoTransform mVideoTransform;

    /**
     * Sets the type that Clip leaves null, so every VideoClip and subclass reports VIDEO unless a
     * subclass changes it afterwards.
     */
    public VideoClip() {
        mClipType = ClipType.VIDEO;
        // 剪辑类型
    }

    /**
     * 初始化视频片段, 先初始化Clip的值, 再设置宽高
     */
    public static <T extends VideoClip> T initClip(T clip, int trackIndex, int clipIndexInTrack, Resource resource,
                                                   long trimInTime, long trimOutTime, long inPoint, long duration, int width, int height, Volume volume) {
        // A null clip returns null before the base initializer runs, matching the base method's
        // contract.
        if (clip == null) {
            return null;
        }
        // With nine arguments this resolves to the inherited Clip.initClip rather than to this
        // eleven-argument overload, so it fills the base fields before the size is set.
        initClip(clip, trackIndex, clipIndexInTrack, resource, trimInTime, trimOutTime, inPoint, duration, volume);
        clip.setWidth(width);
        clip.setHeight(height);
        return clip;
    }

    /**
     * 获取视频宽
     *
     * @return int 视频宽
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * 设置视频宽
     *
     * @param width 视频宽
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * 获取视频高
     *
     * @return int 视频高
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * 设置视频高
     *
     * @param height 视频高
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    public float getRecordVideoRotation() {
        return mRecordVideoRotation;
    }

    public void setRecordVideoRotation(float recordVideoRotation) {
        mRecordVideoRotation = recordVideoRotation;
    }

    /**
     * 获取应用滤镜.
     */
    public FilterItemOfCategoryBean getFilter() {
        return mFilter;
    }

    /**
     * 设置应用滤镜
     */
    public void setFilter(FilterItemOfCategoryBean filter) {
        mFilter = filter;
    }

    /**
     * Subclasses such as FilterClip and FxClip override this to always return null, so code
     * holding a VideoClip reference may get null even after setVideoTransform.
     */
    public VideoTransform getVideoTransform() {
        return mVideoTransform;
    }

    public void setVideoTransform(VideoTransform videoTransform) {
        mVideoTransform = videoTransform;
    }

}
