package com.coloros.videoeditor.background.fragment;

import com.coloros.videoeditor.background.data.BackgroundData;

/**
 * Receives every background change. from is the type the fragment passes: 1 from the colour tab, 2
 * from the blur tab.
 */
public interface IBackgroundChangeListener {

    /**
     * Background changed.
     *
     * @param data BackgroundData.
     * @param from int.
     */
    void onBackgroundChanged(BackgroundData data, int from);
}
