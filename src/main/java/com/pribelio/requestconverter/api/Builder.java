/*
 * Collects video and audio clips, filters, effects, captions, watermarks and output settings
 * through chained calls, then assembles them into a TimeLine and packs it as JSON into an Intent
 * for a video editor screen. The append methods grow the track lists in place and give each clip a
 * track and clip index from its list position, and the methods that target an existing clip look
 * it up by those indices through getVideoClip. build() fills a new TimeLine from the current state
 * and keeps it in mTimeLine, while getRequireIntent() builds only when no TimeLine exists yet, so
 * scalar settings changed after an earlier build() reach the Intent only if build() is called
 * again.
 */
package com.pribelio.requestconverter.api;

import android.content.Intent;

import com.google.gson.Gson;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.TimeLine;
import com.pribelio.requestconverter.data.Transition;
import com.pribelio.requestconverter.data.VideoAspectRatio;
import com.pribelio.requestconverter.data.VideoTransform;
import com.pribelio.requestconverter.data.Volume;
import com.pribelio.requestconverter.data.clip.AudioClip;
import com.pribelio.requestconverter.data.clip.CaptionClip;
import com.pribelio.requestconverter.data.clip.Clip;
import com.pribelio.requestconverter.data.clip.FilterClip;
import com.pribelio.requestconverter.data.clip.FxClip;
import com.pribelio.requestconverter.data.clip.MainVideoClip;
import com.pribelio.requestconverter.data.clip.VideoClip;
import com.pribelio.requestconverter.data.clip.Watermark;
import com.pribelio.requestconverter.data.clip.WatermarkIcon;
import com.pribelio.requestconverter.data.clip.WatermarkWithMargin;
import com.pribelio.requestconverter.data.networkdata.CaptionStyleItemBean;
import com.pribelio.requestconverter.data.networkdata.FilterItemOfCategoryBean;
import com.pribelio.requestconverter.data.networkdata.FxItemOfCategoryBean;
import com.pribelio.requestconverter.data.networkdata.SongListBean;
import com.pribelio.requestconverter.data.networkdata.TemplateResponseBean;
import com.pribelio.requestconverter.data.track.AudioTrack;
import com.pribelio.requestconverter.data.track.MainVideoTrack;
import com.pribelio.requestconverter.data.track.VideoTrack;
import com.pribelio.requestconverter.utils.Debugger;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    private static final String TAG = Builder.class.getSimpleName();
    /**
     * Defaults to true, so appendVideo and appendAudio log every call through Debugger until
     * setDebug(false) is called.
     */
    private boolean mDebug = true;
    private Gson mGson = new Gson();
    /**
     * Null until build() first runs, and getRequireIntent checks for null to decide whether it
     * must build.
     */
    private TimeLine mTimeLine = null;

    private Resource<TemplateResponseBean.TemplateListBean> mTemplateResource = null;
    /**
     * The first track added here is a MainVideoTrack holding the MainVideoClip, and every clip
     * lookup by track and clip index reads this list.
     */
    private List<VideoTrack> mVideoTrackList = new ArrayList<>();
    private List<AudioTrack> mAudioTrackList = new ArrayList<>();
    private List<FxClip> mFxList = new ArrayList<>();
    private List<CaptionClip> mCaptionList = new ArrayList<>();
    private List<Watermark> mWatermarkList = new ArrayList<>();
    private List<WatermarkWithMargin> mWatermarkWithMarginList = new ArrayList<>();
    private List<WatermarkIcon> mWatermarkIconList = new ArrayList<>();
    private List<FilterClip> mFilterList = new ArrayList<>();

    /**
     * Zero until setResolution is called, and build() passes them on as they are.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private VideoAspectRatio mVideoAspectRatio = null;

    /**
     * Null unless setOutputPath is called, and passed unchanged to the TimeLine.
     */
    private String mOutputPath = null;
    /**
     * Boxed so it can stay null when never set, and build() passes it on as it is.
     */
    private Long mLastModifiedTimeInMillis = null;
    private boolean mAddOutputTimeInOutputFileName = false;

    public boolean isDebug() {
        return mDebug;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * Stores the template resource for build(), and passing null clears it.
     */
    public Builder setTemplate(Resource<TemplateResponseBean.TemplateListBean> template) {
        mTemplateResource = template;
        return this;
    }

    /**
     * Shortcut for a clip that starts at 0 in both the file and the timeline and ends at duration
     * in the file, with default transform and volume, appended to the last track.
     */
    public Builder appendVideo(Resource resource, long duration, long timeline, int originalWidth, int originalHeight, float originalRotation) {
        return appendVideo(resource, 0, duration, 0, timeline, originalWidth, originalHeight, originalRotation);
    }

    public Builder appendVideo(Resource resource, long beginInFile, long endInFile, long beginInTimeLine, long timeline, int originalWidth, int originalHeight, float originalRotation) {
        return appendVideo(resource, beginInFile, endInFile, beginInTimeLine, timeline, originalWidth, originalHeight, originalRotation, new VideoTransform());
    }

    public Builder appendVideo(Resource resource, long beginInFile, long endInFile, long beginInTimeLine, long timeline, int originalWidth, int originalHeight, float originalRotation, VideoTransform videoTransform) {
        return appendVideo(resource, beginInFile, endInFile, beginInTimeLine, timeline, originalWidth, originalHeight, originalRotation, videoTransform, new Volume());
    }

    public Builder appendVideo(Resource resource, long beginInFile, long endInFile, long beginInTimeLine, long timeline, int originalWidth, int originalHeight, float originalRotation, VideoTransform videoTransform, Volume volume) {
        return appendVideo(false, resource, beginInFile, endInFile, beginInTimeLine, timeline, originalWidth, originalHeight, originalRotation, videoTransform, volume);
    }

    /**
     * The first clip ever appended opens a MainVideoTrack with a MainVideoClip, and later clips go
     * to the last track unless isNewTrack opens a plain VideoTrack. Indices come from list
     * positions: the first call gives track 0 clip 0, a second plain call gives track 0 clip 1,
     * and a call with isNewTrack true then gives track 1 clip 0. On the very first call isNewTrack
     * makes no difference.
     */
    public Builder appendVideo(boolean isNewTrack, Resource resource, long beginInFile, long endInFile, long beginInTimeLine, long timeline, int originalWidth, int originalHeight, float originalRotation, VideoTransform videoTransform, Volume volume) {
        boolean firstClip = mVideoTrackList.isEmpty();
        VideoTrack videoTrack = null;
        if (firstClip || isNewTrack) {
            if (firstClip) {
                videoTrack = new MainVideoTrack();
            } else {
                videoTrack = new VideoTrack();
            }
            mVideoTrackList.add(videoTrack);
        } else {
            videoTrack = mVideoTrackList.get(mVideoTrackList.size() - 1);
        }

        // The clip is appended at the end of the chosen track's clip list, so the clips within a
        // track keep their call order.
        List<VideoClip> videoClipList = videoTrack.getVideoClipList();
        VideoClip videoClip = null;
        if (firstClip) {
            videoClip = new MainVideoClip();
        } else {
            videoClip = new VideoClip();
        }
        videoClip.setRecordVideoRotation(originalRotation);
        videoClip.setVideoTransform(videoTransform);
        videoClipList.add(videoClip);

        // The track and the clip must already be in their lists so that indexOf finds their
        // positions.
        int trackIndexInTimeLine = mVideoTrackList.indexOf(videoTrack);
        int clipIndexInTrack = videoClipList.indexOf(videoClip);

        if (mDebug) {
            Debugger.d(TAG, "appendVideo trackIndex:" + trackIndexInTimeLine + " clipIndex:" + clipIndexInTrack + " startTimeInFile:" + beginInFile + " endTimeInFile:" + endInFile + " startTimeInTimeLine:" + beginInTimeLine + " fileDuration:" + timeline + " width:" + originalWidth + " height:" + originalHeight + " recordVideoRotation:" + originalRotation + " videoTransform:" + videoTransform + "\ntargetFilePath:" + (resource != null ? resource.getTargetFilePath() : null));
        }

        VideoClip.initClip(videoClip, trackIndexInTimeLine, clipIndexInTrack, resource, beginInFile, endInFile, beginInTimeLine, timeline, originalWidth, originalHeight, volume);

        return this;
    }

    /**
     * The clip starts at 0 in both the file and the timeline, ends at duration, and gets a default
     * Volume on the last audio track.
     */
    public Builder appendAudio(Resource<SongListBean> resource, long duration, long timeline) {
        return appendAudio(resource, 0, duration, 0, timeline);
    }

    public Builder appendAudio(Resource<SongListBean> resource, long beginInFile, long endInFile, long beginInTimeLine, long timeline) {
        return appendAudio(resource, beginInFile, endInFile, beginInTimeLine, timeline, new Volume());
    }

    public Builder appendAudio(Resource<SongListBean> resource, long beginInFile, long endInFile, long beginInTimeLine, long timeline, Volume volume) {
        return appendAudio(false, resource, beginInFile, endInFile, beginInTimeLine, timeline, volume);
    }

    /**
     * Follows the video path without a main track: every track is a plain AudioTrack, and a new
     * one opens only when the list is empty or isNewTrack is true.
     */
    public Builder appendAudio(boolean isNewTrack, Resource<SongListBean> resource, long beginInFile, long endInFile, long beginInTimeLine, long timeline, Volume volume) {
        AudioTrack audioTrack = null;
        if (mAudioTrackList.isEmpty() || isNewTrack) {
            audioTrack = new AudioTrack();
            mAudioTrackList.add(audioTrack);
        } else {
            audioTrack = mAudioTrackList.get(mAudioTrackList.size() - 1);
        }

        List<AudioClip> audioClipList = audioTrack.getAudioClipList();
        AudioClip audioClip = new AudioClip();
        audioClipList.add(audioClip);

        int trackIndexInTimeLine = mAudioTrackList.indexOf(audioTrack);
        int clipIndexInTrack = audioClipList.indexOf(audioClip);

        if (mDebug) {
            Debugger.d(TAG, "appendAudio trackIndex:" + trackIndexInTimeLine + " clipIndex:" + clipIndexInTrack + " startTimeInFile:" + beginInFile + " endTimeInFile:" + endInFile + " startTimeInTimeLine:" + beginInTimeLine + " fileDuration:" + timeline + " targetFilePath:" + (resource != null ? resource.getTargetFilePath() : null));
        }

        AudioClip.initClip(audioClip, trackIndexInTimeLine, clipIndexInTrack, resource, beginInFile, endInFile, beginInTimeLine, timeline, volume);

        return this;
    }

    public Builder setFilterToClip(Resource<FilterItemOfCategoryBean> resource) {
        return setFilterToClip(0, 0, resource);
    }

    /**
     * Changes only an existing clip: an index past the end leaves the builder unchanged, and a
     * null resource sets the clip's filter to null. Indices must not be negative, since
     * getVideoClip would then call get(-1).
     */
    public Builder setFilterToClip(int trackIndexInTimeLine, int clipIndexInTrack, Resource<FilterItemOfCategoryBean> resource) {
        VideoClip videoClip = getVideoClip(trackIndexInTimeLine, clipIndexInTrack);
        if (videoClip != null) {
            videoClip.setFilter(resource != null ? resource.getDetail() : null);
        }
        return this;
    }

    /**
     * Passes 0 for both times and targets track 0 clip 0.
     */
    public Builder addFilterToTimeline(Resource<FilterItemOfCategoryBean> resource) {
        return addFilterToTimeline(0, 0, resource);
    }

    public Builder addFilterToTimeline(long beginInTimeLine, long endInTimeLine, Resource<FilterItemOfCategoryBean> resource) {
        return addFilterToTimeline(0, 0, beginInTimeLine, endInTimeLine, resource);
    }

    /**
     * Unlike setFilterToClip, this adds a separate FilterClip to the filter list and does not
     * check that the indices match a video clip.
     */
    public Builder addFilterToTimeline(int trackIndexInTimeLine, int clipIndexInTrack, long beginInTimeLine, long endInTimeLine, Resource<FilterItemOfCategoryBean> resource) {
        FilterClip filterClip = new FilterClip();
        Clip.initClip(filterClip, trackIndexInTimeLine, clipIndexInTrack, resource, 0, beginInTimeLine, endInTimeLine, 0, null);
        mFilterList.add(filterClip);
        return this;
    }

    /**
     * Targets track 0 clip 0, which is the first clip ever appended.
     */
    public Builder setVideoTransform2D(float positionX, float positionY, float scaleX, float scaleY) {
        return setVideoTransform2D(0, 0, positionX, positionY, scaleX, scaleY);
    }

    /**
     * Replaces the clip's whole VideoTransform with a new one built from the four values, and does
     * nothing if no clip is at the indices.
     */
    public Builder setVideoTransform2D(int trackIndexInTimeLine, int clipIndexInTrack, float positionX, float positionY, float scaleX, float scaleY) {
        VideoClip videoClip = getVideoClip(trackIndexInTimeLine, clipIndexInTrack);
        if (videoClip != null) {
            videoClip.setVideoTransform(new VideoTransform(positionX, positionY, scaleX, scaleY));
        }
        return this;
    }

    /**
     * clipIndexInTimeLine is taken as a clip index within track 0 only.
     */
    public Builder setTransition(int clipIndexInTimeLine, String transitionName) {
        VideoClip videoClip = getVideoClip(0, clipIndexInTimeLine);
        if (videoClip != null) {
            // the transition is created but not attached to the clip
            Transition transition = new Transition();
            transition.setName(transitionName);
        }
        return this;
    }

    /**
     * Speed changes only a MainVideoClip, and appendVideo makes only track 0 clip 0 one, so any
     * other index leaves the builder unchanged.
     */
    public Builder setSpeed(int clipIndexInTimeLine, double speed) {
        VideoClip videoClip = getVideoClip(0, clipIndexInTimeLine);
        if (videoClip instanceof MainVideoClip) {
            ((MainVideoClip) videoClip).setSpeed(speed);
        }
        return this;
    }

    /**
     * Same as setSpeed(0, speed).
     */
    public Builder setSpeed(double speed) {
        VideoClip videoClip = getVideoClip(0, 0);
        if (videoClip instanceof MainVideoClip) {
            ((MainVideoClip) videoClip).setSpeed(speed);
        }
        return this;
    }

    public Builder addSpecialEffect(long beginInTimeLine, long endInTimeLine, Resource<FxItemOfCategoryBean> resource) {
        return addSpecialEffect(0, 0, beginInTimeLine, endInTimeLine, resource);
    }

    /**
     * resource must not be null, since getDetail() is called on it directly. The duration passed
     * to initClip is the detail's duration, or 0 when the detail is null.
     */
    public Builder addSpecialEffect(int trackIndexInTimeLine, int clipIndexInTrack, long beginInTimeLine, long endInTimeLine, Resource<FxItemOfCategoryBean> resource) {
        FxItemOfCategoryBean fxItemOfCategoryBean = resource.getDetail() != null ? resource.getDetail() : null;
        FxClip fxClip = new FxClip();
        Clip.initClip(fxClip, trackIndexInTimeLine, clipIndexInTrack, resource, 0, beginInTimeLine, endInTimeLine, fxItemOfCategoryBean != null ? fxItemOfCategoryBean.getDuration() : 0, null);
        mFxList.add(fxClip);
        return this;
    }

    public Builder addCaption(long beginInTimeLine, long endInTimeLine, Resource<CaptionStyleItemBean> resource, String text) {
        return addCaption(beginInTimeLine, endInTimeLine, resource, text, new VideoTransform());
    }

    /**
     * Each caption gets its own track index, one above the current caption count: the first
     * caption goes to track 1 and the second to track 2, each at clip index 0.
     */
    public Builder addCaption(long beginInTimeLine, long endInTimeLine, Resource<CaptionStyleItemBean> resource, String text, VideoTransform videoTransform) {
        return addCaption(mCaptionList.size() + 1, 0, beginInTimeLine, endInTimeLine, resource, text, videoTransform);
    }

    public Builder addCaption(int trackIndexInTimeLine, int clipIndexInTrack, long beginInTimeLine, long endInTimeLine, Resource<CaptionStyleItemBean> resource, String text, VideoTransform videoTransform) {
        CaptionClip captionClip = new CaptionClip();
        Clip.initClip(captionClip, trackIndexInTimeLine, clipIndexInTrack, resource, 0, beginInTimeLine, endInTimeLine, 0, null);
        captionClip.setText(text);
        captionClip.setVideoTransform(videoTransform);
        mCaptionList.add(captionClip);
        return this;
    }

    public Builder addWatermark(Resource<CaptionStyleItemBean> resource, String text) {
        return addWatermark(resource, text, new VideoTransform());
    }

    /**
     * The track and clip indices come from the new Watermark's own getters, and all times are 0.
     */
    public Builder addWatermark(Resource<CaptionStyleItemBean> resource, String text, VideoTransform videoTransform) {
        Watermark watermark = new Watermark();
        Clip.initClip(watermark, watermark.getTrackIndex(), watermark.getClipIndexInTrack(), resource, 0, 0, 0, 0, null);
        watermark.setText(text);
        watermark.setVideoTransform(videoTransform);
        mWatermarkList.add(watermark);
        return this;
    }

    /**
     * Works like the plain watermark but is stored in a separate list together with an anchor
     * position and X and Y margins.
     */
    public Builder addWatermark(Resource<CaptionStyleItemBean> resource, String text, VideoTransform videoTransform, int position, double marginX, double marginY) {
        WatermarkWithMargin watermark = new WatermarkWithMargin();
        Clip.initClip(watermark, watermark.getTrackIndex(), watermark.getClipIndexInTrack(), resource, 0, 0, 0, 0, null);
        watermark.setPosition(position);
        watermark.setMarginY(marginY);
        watermark.setMarginX(marginX);
        watermark.setText(text);
        watermark.setVideoTransform(videoTransform);
        mWatermarkWithMarginList.add(watermark);
        return this;
    }

    /**
     * The icon does not go through Clip.initClip; only its resource is set after construction.
     */
    public Builder addWatermarkIcon(Resource resource, double widthRatio, double heightRatio, float opacity, int widthAnchor, double marginX, double marginY) {
        WatermarkIcon watermarkIcon = new WatermarkIcon(widthRatio, heightRatio, opacity, widthAnchor, marginX, marginY);
        watermarkIcon.setResource(resource);
        mWatermarkIconList.add(watermarkIcon);
        return this;
    }

    /**
     * Only stores the values, which reach the TimeLine when build() runs.
     */
    public Builder setResolution(int width, int height, VideoAspectRatio videoAspectRatio) {
        mWidth = width;
        mHeight = height;
        mVideoAspectRatio = videoAspectRatio;
        return this;
    }

    public Builder setOutputPath(String outputPath) {
        mOutputPath = outputPath;
        return this;
    }

    public Builder setLastModified(Long lastModifiedTimeInMillis) {
        mLastModifiedTimeInMillis = lastModifiedTimeInMillis;
        return this;
    }

    public Builder setAddOutputTimeInOutputFileName(boolean isAddOutputTimeInOutputFileName) {
        mAddOutputTimeInOutputFileName = isAddOutputTimeInOutputFileName;
        return this;
    }

    /**
     * Each call replaces mTimeLine with a new TimeLine filled from the builder's current tracks,
     * effect lists, size, aspect ratio and output settings, so the TimeLine from the latest call
     * is what getRequireIntent serializes.
     */
    public TimeLine build() {
        mTimeLine = new TimeLine();

        mTimeLine.setTemplateResource(mTemplateResource);

        mTimeLine.setVideoTrackList(mVideoTrackList);
        mTimeLine.setAudioTrackList(mAudioTrackList);

        mTimeLine.setFxList(mFxList);
        mTimeLine.setCaptionList(mCaptionList);
        mTimeLine.setWatermarkList(mWatermarkList);
        mTimeLine.setWatermarkWithMarginList(mWatermarkWithMarginList);
        mTimeLine.setWatermarkIconList(mWatermarkIconList);
        mTimeLine.setFilterList(mFilterList);
        mTimeLine.setOutputPath(mOutputPath);

        mTimeLine.setWidth(mWidth);
        mTimeLine.setHeight(mHeight);
        mTimeLine.setVideoAspectRatio(mVideoAspectRatio);

        mTimeLine.setLastModifiedTimeInMillis(mLastModifiedTimeInMillis);
        mTimeLine.setAddOutputTimeInOutputFileName(mAddOutputTimeInOutputFileName);
        return mTimeLine;
    }

    /**
     * Builds only if no TimeLine exists yet, serializes it with Gson into an extra, and adds fixed
     * flags for the editor together with isAiEditor and a music id of -1.
     */
    public Intent getRequireIntent(boolean isAiEditor) {
        if (mTimeLine == null) {
            build();
        }

        Intent intent = new Intent("coloros.intent.action.SOLOOP_VIDEO_EDITOR");
        // The whole timeline, including every track and clip list, travels as one JSON string
        // under this key.
        intent.putExtra("third_app_ai_edit_data_timeline", mGson.toJson(mTimeLine));
        intent.putExtra("KEY_IS_ACTIVITY_START_FROM_WEB", false);
        intent.putExtra("editor_has_convert_file", true);
        intent.putExtra("import_add_is_normal_compile", true);
        intent.putExtra("editor_is_ai_editor", isAiEditor);
        intent.putExtra("editor_music_id", -1);
        return intent;
    }

    /**
     * Returns null when the list is empty, when the track index is past the end, when the track is
     * null, or when its clip list is null, empty or too short. It does not guard against negative
     * indices.
     */
    private VideoClip getVideoClip(int trackIndexInTimeLine, int clipIndexInTrack) {
        VideoClip videoClip = null;

        if (mVideoTrackList != null && !mVideoTrackList.isEmpty() && mVideoTrackList.size() > trackIndexInTimeLine) {
            if (mVideoTrackList.get(trackIndexInTimeLine) != null) {
                List<VideoClip> videoClips = mVideoTrackList.get(trackIndexInTimeLine).getVideoClipList();
                if (videoClips != null && !videoClips.isEmpty() && videoClips.size() > clipIndexInTrack) {
                    videoClip = videoClips.get(clipIndexInTrack);
                }
            }
        }

        return videoClip;
    }

    /**
     * Sums getDuration() of every clip across all video tracks, skipping null tracks and null
     * clips, and returns 0 when there are no tracks.
     */
    private long getDuration() {
        long duration = 0;
        if (mVideoTrackList != null && !mVideoTrackList.isEmpty()) {
            for (VideoTrack videoTrack : mVideoTrackList) {
                if (videoTrack == null) {
                    continue;
                }
                List<VideoClip> videoClipList = videoTrack.getVideoClipList();
                if (videoClipList != null && !videoClipList.isEmpty()) {
                    for (VideoClip videoClip : videoClipList) {
                        if (videoClip == null) {
                            continue;
                        }
                        duration += videoClip.getDuration();
                    }
                }
            }
        }
        return duration;
    }
}
