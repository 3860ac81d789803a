/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsAudioResolution (a renderer no registry serves):
 * the timeline's audio sample rate and channel count. */
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
