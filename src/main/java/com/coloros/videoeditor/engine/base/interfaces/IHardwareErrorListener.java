package com.coloros.videoeditor.engine.base.interfaces;

/**
 * hardware error callback
 */
public interface IHardwareErrorListener {
    /**
     * report hardware error message
     *
     * @param taskId hardware error task id
     * @param errorCode hardware error error code
     */
    void onHardwareError(int taskId, String errorCode);
}
