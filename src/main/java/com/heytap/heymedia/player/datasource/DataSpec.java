/*
 * Immutable value with public final fields; the one-argument constructor means the whole resource
 * from offset 0, with no key.
 */
package com.heytap.heymedia.player.datasource;

import android.net.Uri;

/**
 * Which bytes of which resource to open: from position, length bytes (LENGTH_UNSET for all that
 * remain), under a cache key (null for the URI itself).
 */
public class DataSpec {
    /**
     * Marks an open-ended length; OkHttpDataSource then leaves the Range end blank and falls back
     * to the Content-Length.
     */
    public static final long LENGTH_UNSET = -1;

    public final Uri uri;
    public final long position;
    public final long length;
    public final String key;

    public DataSpec(Uri uri) {
        this(uri, 0, LENGTH_UNSET, null);
    }

    public DataSpec(Uri uri, long position, long length, String key) {
        this.uri = uri;
        this.position = position;
        this.length = length;
        this.key = key;
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + position + ", " + length + ", " + key + "]";
    }
}
