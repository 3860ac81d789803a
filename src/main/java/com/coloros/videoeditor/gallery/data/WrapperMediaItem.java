/*
 * Pairs a MediaItem with its tab index and the path of the album that owns it; label is not set by
 * the constructor and is not part of toString.
 */
package com.coloros.videoeditor.gallery.data;

public class WrapperMediaItem {
    public String label;
    public MediaItem mMediaItem;
    public Path mAlbumOwnerPath;
    public int mTabIndex = 0;

    public WrapperMediaItem(MediaItem item, int tabIndex, Path albumOwnerPath) {
        this.mMediaItem = item;
        this.mTabIndex = tabIndex;
        this.mAlbumOwnerPath = albumOwnerPath;
    }

    @Override
    public String toString() {
        return "WrapperMediaItem{mMediaItem=" + this.mMediaItem + ", mTabIndex=" + this.mTabIndex + ", mAlbumOwnerPath=" + this.mAlbumOwnerPath + '}';
    }
}
