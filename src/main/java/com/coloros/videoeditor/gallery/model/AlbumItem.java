/*
 * Holds one gallery album as AlbumLoader reads it. Either field may be null when the row lacks
 * that column or has an empty uri. Both fields are fixed at construction.
 */
package com.coloros.videoeditor.gallery.model;

import android.net.Uri;

/**
 * An album of the gallery app found by AlbumLoader: its id and the uri its media are read from.
 */
public class AlbumItem {
    private final String albumId;
    private final Uri albumUri;

    public AlbumItem(String albumId, Uri albumUri) {
        this.albumId = albumId;
        this.albumUri = albumUri;
    }

    public String getAlbumId() {
        return albumId;
    }

    public Uri getAlbumUri() {
        return albumUri;
    }

    @Override
    public String toString() {
        return "AlbumItem{albumId=" + albumId + ", albumUri=" + albumUri + "}";
    }
}
