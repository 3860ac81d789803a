/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsVideoTrack (a renderer no registry serves):
 * a video track: its clips, the transition after each clip and its track fx. */
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds video clips from the file info read for each path and refuses a missing file, a negative
 * trim-in, or a trim-out not past trim-in. It then uses the base track's insert, place and split
 * logic. The add and remove hooks keep one transition slot per clip, and a transition can be set
 * only on a clip that has another clip after it. Track fx with a non-positive duration are
 * refused.
 */
public class NvsVideoTrack extends NvsTrack {
    private final List<NvsVideoTransition> mTransitions = new ArrayList<>();
    private final List<NvsTrackVideoFx> mTrackFx = new ArrayList<>();

    NvsVideoTrack(NvsTimeline timeline) {
        super(TRACK_TYPE_VIDEO, timeline);
    }

    /** Appends a clip of the whole file (an image gets the engine's default image length). */
    public NvsVideoClip appendClip(String filePath) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        if (info == null) {
            return null;
        }
        return (NvsVideoClip) insertClipAt(newClip(filePath, 0, info.getDuration(), info), mClips.size());
    }

    public NvsVideoClip appendClip(String filePath, long trimIn, long trimOut) {
        return insertClip(filePath, trimIn, trimOut, mClips.size());
    }

    public NvsVideoClip insertClip(String filePath, long trimIn, long trimOut, int clipIndex) {
        NvsVideoClip clip = newClip(filePath, trimIn, trimOut, NvsAVFileInfo.read(filePath));
        return clip == null ? null : (NvsVideoClip) insertClipAt(clip, clipIndex);
    }

    public NvsVideoClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsVideoClip clip = newClip(filePath, trimIn, trimOut, NvsAVFileInfo.read(filePath));
        return clip == null ? null : (NvsVideoClip) placeClip(clip, inPoint);
    }

    public NvsVideoClip getClipByIndex(int clipIndex) {
        return (NvsVideoClip) clipAt(clipIndex);
    }

    public NvsVideoClip getClipByTimelinePosition(long timelinePos) {
        return (NvsVideoClip) clipAtTimelinePosition(timelinePos);
    }

    public boolean splitClip(int clipIndex, long splitPoint) {
        return splitAt(clipIndex, splitPoint);
    }

    public NvsVideoTransition setBuiltinTransition(int srcClipIndex, String transitionName) {
        return setTransition(srcClipIndex, NvsVideoTransition.VIDEO_TRANSITION_TYPE_BUILTIN, transitionName);
    }

    public NvsVideoTransition setPackagedTransition(int srcClipIndex, String packageId) {
        return setTransition(srcClipIndex, NvsVideoTransition.VIDEO_TRANSITION_TYPE_PACKAGE, packageId);
    }

    public NvsVideoTransition getTransitionBySourceClipIndex(int srcClipIndex) {
        return srcClipIndex >= 0 && srcClipIndex < mTransitions.size() ? mTransitions.get(srcClipIndex) : null;
    }

    public NvsTrackVideoFx addBuiltinTrackVideoFx(long inPoint, long duration, String fxName) {
        return addTrackFx(new NvsTrackVideoFx(0, fxName, inPoint, duration));
    }

    public NvsTrackVideoFx addPackagedTrackVideoFx(long inPoint, long duration, String packageId) {
        return addTrackFx(new NvsTrackVideoFx(1, packageId, inPoint, duration));
    }

    public boolean removeTrackVideoFx(NvsTrackVideoFx fx) {
        return mTrackFx.remove(fx);
    }

    private NvsTrackVideoFx addTrackFx(NvsTrackVideoFx fx) {
        if (fx.getOutPoint() <= fx.getInPoint()) {
            return null;
        }
        mTrackFx.add(fx);
        return fx;
    }

    /** A transition sits between a clip and the next one, so the last clip has none; an empty name removes it. */
    private NvsVideoTransition setTransition(int srcClipIndex, int type, String name) {
        if (srcClipIndex < 0 || srcClipIndex >= mClips.size() - 1) {
            return null;
        }
        NvsVideoTransition transition = name == null || name.isEmpty() ? null : new NvsVideoTransition(type, name);
        mTransitions.set(srcClipIndex, transition);
        return transition;
    }

    private static NvsVideoClip newClip(String filePath, long trimIn, long trimOut, NvsAVFileInfo info) {
        if (info == null || trimOut <= trimIn || trimIn < 0) {
            return null;
        }
        boolean image = info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE;
        // an image has no length of its own: it can be trimmed to any length
        return new NvsVideoClip(filePath, trimIn, trimOut, image ? 0 : info.getDuration(),
                image ? NvsVideoClip.VIDEO_CLIP_TYPE_IMAGE : NvsVideoClip.VIDEO_CLIP_TYPE_AV);
    }

    @Override
    NvsClip copyForSplit(NvsClip clip, long trimIn, long trimOut) {
        return new NvsVideoClip(clip.getFilePath(), trimIn, trimOut, clip.mFileDuration, ((NvsVideoClip) clip).getVideoType());
    }

    @Override
    void onClipAdded(int index) {
        mTransitions.add(Math.min(index, mTransitions.size()), null);
    }

    @Override
    void onClipRemoved(int index) {
        if (index < 0) {
            mTransitions.clear();
        } else if (index < mTransitions.size()) {
            mTransitions.remove(index);
        }
    }
}
