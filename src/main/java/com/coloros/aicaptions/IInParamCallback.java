/*
 * Called on the worker thread before recognition starts; a thrown exception becomes a failure
 * result.
 */
package com.coloros.aicaptions;

/**
 * Builds the recognition input (the audio files) from the module's configuration (format,
 * sample rate, channels, duration limits).
 */
public interface IInParamCallback<InBean, Config> {
    InBean createParamBean(Config config) throws Exception;
}
