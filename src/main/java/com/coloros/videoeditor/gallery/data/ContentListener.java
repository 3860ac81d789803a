/*
 * Single-method listener that is told some content has changed.
 */
package com.coloros.videoeditor.gallery.data;

public interface ContentListener {
    public void onContentChanged();
}
