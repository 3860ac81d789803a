package com.coloros.videoeditor.engine.base.interfaces;

/**
 * Single callback raised during seeking, carrying the timestamp currently being previewed.
 */
public interface ISeekingListener {

    /**
     * callback when seeking.
     *
     * @param timestamp the timestamp of preview
     */
    void onSeeking(long timestamp);

}
