/*
 * A Clip whose payload type is SongListBean. Its constructor sets the clip type to ClipType.AUDIO.
 */
package com.pribelio.requestconverter.data.clip;

import com.pribelio.requestconverter.data.networkdata.SongListBean;

/**
 * A piece of music or sound on an audio track.
 */
public class AudioClip extends Clip<SongListBean> {
    public AudioClip() {
        mClipType = ClipType.AUDIO;
    }
}
