/*
 * Base for gallery media objects: each one registers itself on its Path and carries a version and
 * a hidden flag. Two objects are equal when they are the same class with an equal path, version
 * and hidden flag, and hashCode hashes those same three fields.
 */
package com.coloros.videoeditor.gallery.data;

import android.net.Uri;

import java.util.Objects;

public abstract class MediaObject {
    private static long nextId = 0;

    protected boolean hidden;
    protected Path path;
    protected long version;

    public MediaObject(Path path, long version) {
        // setObject keeps an existing live object, so when several objects are built on one path,
        // Path.getObject returns the first one still reachable.
        path.setObject(this);
        this.path = path;
        this.version = version;
    }

    public Path getPath() {
        return this.path;
    }

    public Uri getContentUri() {
        throw new UnsupportedOperationException();
    }

    /**
     * A shared counter guarded by the class lock; the first id returned is 1.
     */
    public static synchronized long generateId() {
        return ++nextId;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = true;
        if (this == o) {
            return true;
        }
        if (o != null) {
            if (getClass() == o.getClass()) {
                MediaObject other = (MediaObject) o;
                if (!(this.path.equals(other.path) && this.version == other.version && this.hidden == other.hidden)) {
                    equal = false;
                }
                return equal;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.path, this.version, this.hidden);
    }

    public int getMediaType() {
        return 1;
    }
}
