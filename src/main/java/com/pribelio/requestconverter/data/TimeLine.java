/*
 * Holds one editing session's description: video and audio tracks; effect, caption, filter and
 * watermark lists; output size, aspect ratio and path; and a template Resource. Most members are
 * plain accessors that store and return the caller's list references without copying, so edits
 * made through a returned list change this TimeLine. getVideoTrack and getVideoClip turn bad
 * indices or missing lists into null instead of throwing. getDuration walks every track and clip
 * to add up their durations, skipping null entries.
 */
package com.pribelio.requestconverter.data;

import com.pribelio.requestconverter.data.clip.CaptionClip;
import com.pribelio.requestconverter.data.clip.FilterClip;
import com.pribelio.requestconverter.data.clip.FxClip;
import com.pribelio.requestconverter.data.clip.VideoClip;
import com.pribelio.requestconverter.data.clip.Watermark;
import com.pribelio.requestconverter.data.clip.WatermarkIcon;
import com.pribelio.requestconverter.data.clip.WatermarkWithMargin;
import com.pribelio.requestconverter.data.networkdata.TemplateResponseBean;
import com.pribelio.requestconverter.data.track.AudioTrack;
import com.pribelio.requestconverter.data.track.VideoTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义编辑工作流数据描述.<br>
 */
public class TimeLine {
    /**
     * 模板资源
     */
    public Resource<TemplateResponseBean.TemplateListBean> getTemplateResource() {
        // Returns null until setTemplateResource is called.
        return mTemplateResource;
    }

    public void setTemplateResource(Resource<TemplateResponseBean.TemplateListBean> templateResource) {
        mTemplateResource = templateResource;
    }

    /**
     * 获取视频轨道列表
     */
    public List<VideoTrack> getVideoTrackList() {
        // Returns null until setVideoTrackList is called, since the field starts null.
        return mVideoTrackList;
    }

    /**
     * 设置视频轨道列表
     */
    public void setVideoTrackList(List<VideoTrack> videoTrackList) {
        // The list is kept by reference, so later changes the caller makes to it show up in
        // getDuration and the lookups.
        mVideoTrackList = videoTrackList;
    }

    /**
     * 获取指定索引的视频轨道
     *
     * @param trackIndex 轨道索引，负数或越界时返回null
     */
    public VideoTrack getVideoTrack(int trackIndex) {
        // Unlike getVideoClip, a null element at a valid index is returned as it is. Example: with
        // two tracks, index -1 or 2 gives null and index 1 gives the second track.
        if (trackIndex < 0 || mVideoTrackList == null || trackIndex >= mVideoTrackList.size()) {
            return null;
        }
        return mVideoTrackList.get(trackIndex);
    }

    /**
     * 设置音频轨道列表
     *
     * @param audioTrackList 音频轨道
     */
    public void setAudioTrackList(List<AudioTrack> audioTrackList) {
        // No copy or check is made, and null is accepted.
        mAudioTrackList = audioTrackList;
    }

    /**
     * 获取音频轨道列表
     */
    public List<AudioTrack> getAudioTrackList() {
        return mAudioTrackList;
    }

    /**
     * FX特效片段列表
     */
    public List<FxClip> getFxList() {
        // Null by default, as are the caption, watermark and filter lists.
        return mFxList;
    }

    /**
     * FX特效片段列表
     */
    public void setFxList(List<FxClip> fxList) {
        mFxList = fxList;
    }

    /**
     * 字幕片段列表
     */
    public List<CaptionClip> getCaptionList() {
        return mCaptionList;
    }

    /**
     * 字幕片段列表
     */
    public void setCaptionList(List<CaptionClip> captionList) {
        mCaptionList = captionList;
    }

    /**
     * 水印列表
     */
    public List<Watermark> getWatermarkList() {
        // Can be null, unlike the margin and icon watermark lists, which start as empty
        // ArrayLists.
        return mWatermarkList;
    }

    /**
     * 双边边缘距水印列表，默认为空列表.
     */
    public List<WatermarkWithMargin> getWatermarkWithMarginList() {
        // Starts empty, but setWatermarkWithMarginList accepts null, so the empty default lasts
        // only until null is set.
        return mWatermarkWithMarginList;
    }


    /**
     * 双边边缘距水印列表.
     *
     * @param watermarkWithMarginList
     */
    public void setWatermarkWithMarginList(List<WatermarkWithMargin> watermarkWithMarginList) {
        mWatermarkWithMarginList = watermarkWithMarginList;
    }


    /**
     * 图形水印集合
     *
     * @return List<WatermarkIcon> 默认为空列表
     */
    public List<WatermarkIcon> getWatermarkIconList() {
        // Starts empty, but setWatermarkIconList accepts null, so callers cannot rely on a
        // non-null list afterwards.
        return mWatermarkIconList;
    }


    /**
     * 图形水印集合
     *
     * @param watermarkIconList
     */

    public void setWatermarkIconList(List<WatermarkIcon> watermarkIconList) {
        mWatermarkIconList = watermarkIconList;
    }


    /**
     * 水印列表
     */
    public void setWatermarkList(List<Watermark> watermarkList) {
        mWatermarkList = watermarkList;
    }

    /**
     * 滤镜片段列表
     */
    public List<FilterClip> getFilterList() {
        return mFilterList;
    }

    /**
     * 滤镜片段列表
     */
    public void setFilterList(List<FilterClip> filterList) {
        mFilterList = filterList;
    }

    /**
     * 编辑工作流的输出宽度
     */
    public int getWidth() {
        // Defaults to 0. Width and height are stored separately from mVideoAspectRatio, and
        // nothing here keeps them consistent.
        return mWidth;
    }

    /**
     * 编辑工作流的输出宽度
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * 编辑工作流的输出高度
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * 编辑工作流的输出高度
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * 输出宽高比
     */
    public VideoAspectRatio getVideoAspectRatio() {
        // Null until set.
        return mVideoAspectRatio;
    }

    /**
     * 输出宽高比
     */
    public void setVideoAspectRatio(VideoAspectRatio videoAspectRatio) {
        mVideoAspectRatio = videoAspectRatio;
    }

    public String getOutputPath() {
        // Null until setOutputPath is called.
        return mOutputPath;
    }

    public void setOutputPath(String outputPath) {
        mOutputPath = outputPath;
    }

    public Long getLastModifiedTimeInMillis() {
        // Boxed and null until set, so unboxing the result into a long before it is set throws
        // NullPointerException.
        return mLastModifiedTimeInMillis;
    }

    public void setLastModifiedTimeInMillis(Long lastModifiedTimeInMillis) {
        mLastModifiedTimeInMillis = lastModifiedTimeInMillis;
    }

    /**
     * 是否需要在导出文件名添加时间信息
     */
    public boolean isAddOutputTimeInOutputFileName() {
        // False unless set.
        return mAddOutputTimeInOutputFileName;
    }

    /**
     * 是否需要在导出文件名添加时间信息
     */
    public void setAddOutputTimeInOutputFileName(boolean addOutputTimeInOutputFileName) {
        mAddOutputTimeInOutputFileName = addOutputTimeInOutputFileName;
    }

    /**
     * 获取片段信息
     *
     * @param trackIndex 轨道索引
     * @param clipIndex  片段索引.
     * @return VideoClip对象；视频轨道为null或空、轨道为null、索引越界时返回null
     */
    public VideoClip getVideoClip(int trackIndex, int clipIndex) {
        VideoClip videoClip = null;
        // A missing list, a null track, an empty clip list or a negative index or one at or past
        // the size all give null, not an exception. A stored null clip is returned as null too.
        if (trackIndex >= 0 && null != mVideoTrackList && !mVideoTrackList.isEmpty() && mVideoTrackList.size() > trackIndex
                && null != mVideoTrackList.get(trackIndex)) {
            List<VideoClip> videoClipList = mVideoTrackList.get(trackIndex).getVideoClipList();
            // Example: a track with three clips answers clipIndex 0 to 2 and returns null for 3.
            if (clipIndex >= 0 && null != videoClipList && !videoClipList.isEmpty() && videoClipList.size() > clipIndex) {
                videoClip = videoClipList.get(clipIndex);
            }
        }
        return videoClip;
    }

    /**
     * 获取所有视频轨道中片段时长之和
     */
    public long getDuration() {
        // Adds clip durations across all tracks rather than taking the longest track. Two tracks
        // whose clips total 4 and 6 units of VideoClip.getDuration give 10, not 6.
        long duration = 0;
        if (null != mVideoTrackList && !mVideoTrackList.isEmpty()) {
            for (VideoTrack videoTrack : mVideoTrackList) {
                if (null != videoTrack) {
                    List<VideoClip> videoClipList = videoTrack.getVideoClipList();
                    if (null != videoClipList && !videoClipList.isEmpty()) {
                        for (VideoClip videoClip : videoClipList) {
                            if (null != videoClip) {
                                // Null tracks, null clip lists and null clips each add nothing,
                                // and a missing or empty track list yields 0.
                                duration += videoClip.getDuration();
                            }
                        }
                    }
                }
            }
        }
        return duration;
    }

    private Resource<TemplateResponseBean.TemplateListBean> mTemplateResource = null;

    /**
     * TimeLine内包含的视频轨道
     */
    private List<VideoTrack> mVideoTrackList = null;

    /**
     * TimeLine内包含的音频轨道
     */
    private List<AudioTrack> mAudioTrackList = null;

    /**
     * FX特效片段列表
     */
    private List<FxClip> mFxList = null;

    /**
     * 字幕片段列表
     */
    private List<CaptionClip> mCaptionList = null;

    /**
     * 水印列表
     */
    private List<Watermark> mWatermarkList = null;

    /**
     * 双边边缘距水印列表
     */
    private List<WatermarkWithMargin> mWatermarkWithMarginList = new ArrayList<>();

    /**
     * 图形水印列表
     */
    private List<WatermarkIcon> mWatermarkIconList = new ArrayList<>();

    /**
     * 滤镜片段列表
     */
    private List<FilterClip> mFilterList = null;

    /**
     * 编辑工作流的输出宽高
     */
    private int mWidth = Constant.DEFAULT_PIXEL_CNT;
    /**
     * Both dimensions default to DEFAULT_PIXEL_CNT, which is 0.
     */
    private int mHeight = Constant.DEFAULT_PIXEL_CNT;
    /**
     * 输出宽高比
     */
    private VideoAspectRatio mVideoAspectRatio = null;

    /**
     * 导出视频绝对路径
     */
    private String mOutputPath = null;

    /**
     * Boxed so the value can be null, which it stays until setLastModifiedTimeInMillis is called.
     */
    private Long mLastModifiedTimeInMillis = null;

    /**
     * 是否需要在导出文件名添加时间信息
     */
    private boolean mAddOutputTimeInOutputFileName = false;
}
