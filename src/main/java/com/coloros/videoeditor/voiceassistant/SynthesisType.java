/*
 * Chooses what a synthesis produces: only audio, only the audio-video composite, or both.
 */
package com.coloros.videoeditor.voiceassistant;

public enum SynthesisType {

    /**
     * 只合成音频
     */
    ONLY_AUDIO,

    /**
     * 只合成音视频
     */
    ONLY_SYNTHESIS,

    /**
     * 音频和音视频都合成
     */
    AUDIO_AND_SYNTHESIS
}
