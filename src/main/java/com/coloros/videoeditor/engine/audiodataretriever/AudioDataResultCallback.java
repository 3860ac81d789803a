package com.coloros.videoeditor.engine.audiodataretriever;

import java.util.ArrayList;

/**
 * callback when get audio data.
 *
 */

public interface AudioDataResultCallback {

    /**
     * get beat callback
     *
     * @param beats beat data
     */
    void onBeatsDetected(ArrayList<Long> beats);

    /**
     * get tonal callback when.
     *
     * @param tonals tonal data
     */
    void onTonalsDetected(ArrayList<Long> tonals);
}
