package com.coloros.videoeditor.engine.audiodataretriever;

/**
 * retrieve audio data interface.
 * 
 */

public interface IMediaFileAudioDataRetriever {

    /**
     * get audio beat message
     *
     * @param callback callback when get
     * @param audioPath audio path
     * @return true or false
     */
    boolean getBeats(AudioDataResultCallback callback, String audioPath);

    /**
     * get tonals message.
     *
     * @param callback callback when get
     * @param audioPath audio path
     * @return true or false
     */

    boolean getTonals(AudioDataResultCallback callback, String audioPath);

    /**
     * init the audio data retriever.
     *
     * @return return is success
     */
    boolean init();

    /**
     * release the retriever.
     */
    void release();

    /**
     * stop the audio detect.
     */
    void stop();

}
