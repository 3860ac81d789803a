package com.coloros.videoeditor.engine.base.interfaces;

/**
 * Progress arrives through onConvertProgress. onConvertFinished reports the output path together
 * with errCode.
 */
public interface IFileConvertListener {
    /**
     * report the convert progress
     *
     * @param progress report the progress
     */
    void onConvertProgress(int progress);

    /**
     * report the end point status
     *
     * @param outFilePath outfile path
     * @param errCode     error code
     */
    void onConvertFinished(String outFilePath, int errCode);
}
