/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsAudioClip (a renderer no registry serves):
 * a clip of an audio track, with its fades and custom fx; it decodes nothing. */
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsAudioClip extends NvsClip {
    private long mFadeInDuration;
    private long mFadeOutDuration;
    private final List<NvsCustomAudioFx.Renderer> mCustomFx = new ArrayList<>();

    NvsAudioClip(String filePath, long trimIn, long trimOut, long fileDuration) {
        super(CLIP_TYPE_AUDIO, filePath, trimIn, trimOut, fileDuration);
    }

    public void setFadeInDuration(long duration) {
        mFadeInDuration = duration;
    }

    public long getFadeInDuration() {
        return mFadeInDuration;
    }

    public void setFadeOutDuration(long duration) {
        mFadeOutDuration = duration;
    }

    public long getFadeOutDuration() {
        return mFadeOutDuration;
    }

    public void appendCustomFx(NvsCustomAudioFx.Renderer renderer) {
        mCustomFx.add(renderer);
    }
}
