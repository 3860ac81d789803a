package com.coloros.videoeditor.limitTask;

/**
 * The  listener callback to notify the loading state of the preview
 * on {@link LimitTaskPreviewFragment}.
 *
 */
public interface OnLimitPreviewLoadListener {
    /**
     * Notify when loading of the preview starts.
     */
    void onLoadStart();

    /**
     * Notify when the preview content is shown.
     */
    void onLoaded();

    /**
     * Notify when the preview content failed to load.
     */
    void onLoadFailed();
}
