/*
 * Base for a named provider that resolves a Path to its MediaObject; release does nothing unless a
 * subclass overrides it.
 */
package com.coloros.videoeditor.gallery.data;

public abstract class MediaSource {
    private String name;

    public static class PathId {
        public Path path;
    }

    public abstract MediaObject getMediaObject(Path path);

    protected MediaSource(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void release() {
    }
}
