/*
 * Holds a video track's clip list. The getter returns the live list, so callers edit the track in
 * place.
 */
package com.pribelio.requestconverter.data.track;

import com.pribelio.requestconverter.data.clip.VideoClip;

import java.util.ArrayList;
import java.util.List;

/**
 * A video track: its clips in timeline order.
 */
public class VideoTrack {
    /**
     * Starts as an empty list, not null. The setter stores the list it is given itself, not a
     * copy.
     */
    private List<VideoClip> mVideoClipList = new ArrayList<>();

    public List<VideoClip> getVideoClipList() {
        return mVideoClipList;
    }

    public void setVideoClipList(List<VideoClip> videoClipList) {
        mVideoClipList = videoClipList;
    }
}
