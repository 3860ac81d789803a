/*
 * Holds an audio track's clip list. The getter returns the live list, so callers edit the track in
 * place.
 */
package com.pribelio.requestconverter.data.track;

import com.pribelio.requestconverter.data.clip.AudioClip;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio track: its clips in timeline order.
 */
public class AudioTrack {
    /**
     * Starts as an empty list, not null. The setter stores the list it is given itself, not a
     * copy.
     */
    private List<AudioClip> mAudioClipList = new ArrayList<>();

    public List<AudioClip> getAudioClipList() {
        return mAudioClipList;
    }

    public void setAudioClipList(List<AudioClip> audioClipList) {
        mAudioClipList = audioClipList;
    }
}
