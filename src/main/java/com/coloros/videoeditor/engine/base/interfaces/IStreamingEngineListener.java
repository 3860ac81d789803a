package com.coloros.videoeditor.engine.base.interfaces;

/**
 * Readiness and state changes arrive as separate callbacks. state is an int code supplied by the
 * streaming engine.
 */
public interface IStreamingEngineListener {

    /**
     * Callback when the streaming engine is ready.
     */
    void onEngineReady();

    /**
     * Callback function for the notification of the streaming engine's state change events.
     *
     * @param state the new state of the streaming engine
     */
    void onStateChanged(int state);
}
