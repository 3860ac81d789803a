/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsAudioTrack (a renderer no registry serves):
 * an audio track and its clips. */
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack {
    NvsAudioTrack(NvsTimeline timeline) {
        super(TRACK_TYPE_AUDIO, timeline);
    }

    public NvsAudioClip appendClip(String filePath, long trimIn, long trimOut) {
        NvsAudioClip clip = newClip(filePath, trimIn, trimOut);
        return clip == null ? null : (NvsAudioClip) insertClipAt(clip, mClips.size());
    }

    public NvsAudioClip addClip(String filePath, long inPoint, long trimIn, long trimOut) {
        NvsAudioClip clip = newClip(filePath, trimIn, trimOut);
        return clip == null ? null : (NvsAudioClip) placeClip(clip, inPoint);
    }

    public NvsAudioClip getClipByIndex(int clipIndex) {
        return (NvsAudioClip) clipAt(clipIndex);
    }

    private static NvsAudioClip newClip(String filePath, long trimIn, long trimOut) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        if (info == null || trimOut <= trimIn || trimIn < 0) {
            return null;
        }
        return new NvsAudioClip(filePath, trimIn, trimOut, info.getDuration());
    }

    @Override
    NvsClip copyForSplit(NvsClip clip, long trimIn, long trimOut) {
        return new NvsAudioClip(clip.getFilePath(), trimIn, trimOut, clip.mFileDuration);
    }
}
