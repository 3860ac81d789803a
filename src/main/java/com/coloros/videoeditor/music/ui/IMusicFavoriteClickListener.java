/*
 * Callbacks for a favorite tap and a favorite-state change.
 */
package com.coloros.videoeditor.music.ui;

/**
 * 收藏
 *
 */
public interface IMusicFavoriteClickListener {
    void onFavoriteClick();

    void onFavoriteStateChanged(boolean status);
}
