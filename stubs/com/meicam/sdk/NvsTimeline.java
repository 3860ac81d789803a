/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsTimeline (a renderer no registry serves):
 * a timeline, kept as the app builds it: its resolution and frame rate, video and audio tracks,
 * captions, compound captions, stickers, timeline fx and watermark. Its length is the end of its
 * longest track. Nothing is rendered. */
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the app adds in insertion-ordered lists, handed back by index or by first/next walks,
 * and reports the longest track's length as the duration. Nothing is mixed or drawn from these
 * lists, unlike the engine's timeline, which renders them.
 */
public class NvsTimeline extends NvsObject {
    private final NvsVideoResolution mVideoRes;
    private final NvsRational mVideoFps;
    private final NvsAudioResolution mAudioRes;
    final List<NvsVideoTrack> mVideoTracks = new ArrayList<>();
    final List<NvsAudioTrack> mAudioTracks = new ArrayList<>();
    private final List<NvsTimelineCaption> mCaptions = new ArrayList<>();
    private final List<NvsTimelineCompoundCaption> mCompoundCaptions = new ArrayList<>();
    private final List<NvsTimelineAnimatedSticker> mStickers = new ArrayList<>();
    private final List<NvsTimelineVideoFx> mTimelineFx = new ArrayList<>();
    private boolean mRenderOrderByZValue;
    private boolean mCaptionBoundingRectInActualMode;
    private long mAudioFadeOutDuration;
    private String mWatermarkFilePath;

    NvsTimeline(NvsVideoResolution videoRes, NvsRational videoFps, NvsAudioResolution audioRes) {
        mVideoRes = videoRes;
        mVideoFps = videoFps;
        mAudioRes = audioRes;
    }

    public long getDuration() {
        long duration = 0;
        for (NvsTrack track : mVideoTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        for (NvsTrack track : mAudioTracks) {
            duration = Math.max(duration, track.getDuration());
        }
        return duration;
    }

    public NvsVideoResolution getVideoRes() {
        return mVideoRes;
    }

    public NvsRational getVideoFps() {
        return mVideoFps;
    }

    public NvsAudioResolution getAudioRes() {
        return mAudioRes;
    }

    /** Changes the picture size; the engine takes even sizes only. */
    public boolean changeVideoSize(int width, int height) {
        if (width <= 0 || height <= 0 || width % 2 != 0 || height % 2 != 0) {
            return false;
        }
        mVideoRes.imageWidth = width;
        mVideoRes.imageHeight = height;
        return true;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack(this);
        mVideoTracks.add(track);
        return track;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack(this);
        mAudioTracks.add(track);
        return track;
    }

    public boolean removeVideoTrack(int trackIndex) {
        if (trackIndex < 0 || trackIndex >= mVideoTracks.size()) {
            return false;
        }
        mVideoTracks.remove(trackIndex).mTimeline = null;
        return true;
    }

    public boolean removeAudioTrack(int trackIndex) {
        if (trackIndex < 0 || trackIndex >= mAudioTracks.size()) {
            return false;
        }
        mAudioTracks.remove(trackIndex).mTimeline = null;
        return true;
    }

    public int videoTrackCount() {
        return mVideoTracks.size();
    }

    public int audioTrackCount() {
        return mAudioTracks.size();
    }

    public NvsVideoTrack getVideoTrackByIndex(int trackIndex) {
        return trackIndex >= 0 && trackIndex < mVideoTracks.size() ? mVideoTracks.get(trackIndex) : null;
    }

    public NvsAudioTrack getAudioTrackByIndex(int trackIndex) {
        return trackIndex >= 0 && trackIndex < mAudioTracks.size() ? mAudioTracks.get(trackIndex) : null;
    }

    /**
     * Only stored and never read here, so the order of clips and captions is the same whatever
     * this flag is, unlike the engine.
     */
    public void enableRenderOrderByZValue(boolean enable) {
        mRenderOrderByZValue = enable;
    }

    public void setCaptionBoundingRectInActualMode(boolean actualMode) {
        mCaptionBoundingRectInActualMode = actualMode;
    }

    public void setAudioFadeOutDuration(long duration) {
        mAudioFadeOutDuration = duration;
    }

    public long getAudioFadeOutDuration() {
        return mAudioFadeOutDuration;
    }

    /** Sets the watermark image (one a timeline); an empty path removes it. */
    public boolean addWatermark(String filePath, int displayWidth, int displayHeight, float opacity, int position,
            int marginX, int marginY) {
        // Only the path is kept. Display size, opacity, position and margins are ignored, whereas
        // the engine draws the watermark with them.
        if (filePath == null || filePath.isEmpty()) {
            mWatermarkFilePath = null;
            return false;
        }
        mWatermarkFilePath = filePath;
        return true;
    }

    // captions ------------------------------------------------------------------------------------

    public NvsTimelineCaption addCaption(String captionText, long inPoint, long duration, String captionStylePackageId) {
        return addCaptionObject(new NvsTimelineCaption(captionText, inPoint, duration, captionStylePackageId));
    }

    public NvsTimelineCaption addModularCaption(String captionText, long inPoint, long duration) {
        return addCaptionObject(new NvsTimelineCaption(captionText, inPoint, duration, null));
    }

    private NvsTimelineCaption addCaptionObject(NvsTimelineCaption caption) {
        if (caption.getOutPoint() <= caption.getInPoint() || caption.getInPoint() < 0) {
            return null;
        }
        mCaptions.add(caption);
        return caption;
    }

    public NvsTimelineCaption getFirstCaption() {
        return mCaptions.isEmpty() ? null : mCaptions.get(0);
    }

    public NvsTimelineCaption getNextCaption(NvsTimelineCaption caption) {
        return next(mCaptions, caption);
    }

    public List<NvsTimelineCaption> getCaptionsByTimelinePosition(long position) {
        List<NvsTimelineCaption> result = new ArrayList<>();
        for (NvsTimelineCaption caption : mCaptions) {
            if (caption.getInPoint() <= position && position < caption.getOutPoint()) {
                result.add(caption);
            }
        }
        return result;
    }

    /** Removes a caption and returns the one after it. */
    public NvsTimelineCaption removeCaption(NvsTimelineCaption caption) {
        return remove(mCaptions, caption);
    }

    public NvsTimelineCompoundCaption addCompoundCaption(long inPoint, long duration, String packageId) {
        if (duration <= 0 || inPoint < 0) {
            return null;
        }
        NvsTimelineCompoundCaption caption = new NvsTimelineCompoundCaption(inPoint, duration, packageId);
        mCompoundCaptions.add(caption);
        return caption;
    }

    public NvsTimelineCompoundCaption getFirstCompoundCaption() {
        return mCompoundCaptions.isEmpty() ? null : mCompoundCaptions.get(0);
    }

    public NvsTimelineCompoundCaption getNextCaption(NvsTimelineCompoundCaption caption) {
        return next(mCompoundCaptions, caption);
    }

    public NvsTimelineCompoundCaption removeCompoundCaption(NvsTimelineCompoundCaption caption) {
        return remove(mCompoundCaptions, caption);
    }

    // stickers ------------------------------------------------------------------------------------

    public NvsTimelineAnimatedSticker addAnimatedSticker(long inPoint, long duration, String packageId) {
        if (duration <= 0 || inPoint < 0) {
            return null;
        }
        NvsTimelineAnimatedSticker sticker = new NvsTimelineAnimatedSticker(inPoint, duration, packageId);
        mStickers.add(sticker);
        return sticker;
    }

    public NvsTimelineAnimatedSticker getFirstAnimatedSticker() {
        return mStickers.isEmpty() ? null : mStickers.get(0);
    }

    public NvsTimelineAnimatedSticker getNextAnimatedSticker(NvsTimelineAnimatedSticker sticker) {
        return next(mStickers, sticker);
    }

    public NvsTimelineAnimatedSticker removeAnimatedSticker(NvsTimelineAnimatedSticker sticker) {
        return remove(mStickers, sticker);
    }

    // timeline fx ---------------------------------------------------------------------------------

    public NvsTimelineVideoFx addBuiltinTimelineVideoFx(long inPoint, long duration, String fxName) {
        return addFx(new NvsTimelineVideoFx(NvsTimelineVideoFx.TIMELINE_VIDEOFX_TYPE_BUILTIN, fxName, null, inPoint,
                duration));
    }

    public NvsTimelineVideoFx addPackagedTimelineVideoFx(long inPoint, long duration, String packageId) {
        return addFx(new NvsTimelineVideoFx(NvsTimelineVideoFx.TIMELINE_VIDEOFX_TYPE_PACKAGE, packageId, null,
                inPoint, duration));
    }

    public NvsTimelineVideoFx addCustomTimelineVideoFx(long inPoint, long duration,
            NvsCustomVideoFx.Renderer renderer) {
        return addFx(new NvsTimelineVideoFx(NvsTimelineVideoFx.TIMELINE_VIDEOFX_TYPE_CUSTOM, "", renderer, inPoint,
                duration));
    }

    private NvsTimelineVideoFx addFx(NvsTimelineVideoFx fx) {
        if (fx.getOutPoint() <= fx.getInPoint() || fx.getInPoint() < 0) {
            return null;
        }
        mTimelineFx.add(fx);
        return fx;
    }

    public NvsTimelineVideoFx getFirstTimelineVideoFx() {
        return mTimelineFx.isEmpty() ? null : mTimelineFx.get(0);
    }

    public NvsTimelineVideoFx getNextTimelineVideoFx(NvsTimelineVideoFx fx) {
        return next(mTimelineFx, fx);
    }

    public NvsTimelineVideoFx removeTimelineVideoFx(NvsTimelineVideoFx fx) {
        return remove(mTimelineFx, fx);
    }

    private static <T> T next(List<T> list, T item) {
        int index = list.indexOf(item);
        return index >= 0 && index + 1 < list.size() ? list.get(index + 1) : null;
    }

    private static <T> T remove(List<T> list, T item) {
        int index = list.indexOf(item);
        if (index < 0) {
            return null;
        }
        list.remove(index);
        return index < list.size() ? list.get(index) : null;
    }
}
