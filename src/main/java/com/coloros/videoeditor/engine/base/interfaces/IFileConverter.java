package com.coloros.videoeditor.engine.base.interfaces;

import android.content.Context;

/**
 * Call initConvertor with a Context before converting, and register listeners before convertFile
 * so that progress and timeout reports reach them. startMs and durationMs are float milliseconds,
 * not long timestamps.
 */
public interface IFileConverter {
    /**
     * initialize the convert
     *
     * @param ctx context
     */
    void initConvertor(Context ctx);

    /**
     * convert file
     *
     * @param srcPath            src file path
     * @param dstPath            dstination file path
     * @param startMs            start time in milliseconds
     * @param durationMs         duration in milliseconds
     * @param isToClone          whether need clone
     * @param bHardwareAcc       whether to turn on hardware acceleration
     * @param keepFrameAsAdvance whether keep all frame
     * @return result
     */
    int convertFile(String srcPath, String dstPath, float startMs, float durationMs, boolean isToClone,
                    boolean bHardwareAcc, boolean keepFrameAsAdvance);

    /**
     * cancel convert task
     */
    void cancelConvert();
    
    /**
     * release
     */
    void release();

    /**
     * set callback to listener file convert status
     *
     * @param listener Callback
     */
    void setFileConvertListener(IFileConvertListener listener);

    /**
     * set callback to listener file convert timeout
     * @param listener Callback
     */
    void setConvertorTimeoutListener(IConvertTimeoutListener listener);

}
