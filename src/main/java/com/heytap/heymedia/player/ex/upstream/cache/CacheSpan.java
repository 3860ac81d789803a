/*
 * A player-side copy of an ExoPlayer cache span. It is either built from an ExoPlayer span,
 * keeping that instance to hand back later, or built from key, position and length alone as a hole
 * span with no file. Sets of these sort by key, then by position.
 */
package com.heytap.heymedia.player.ex.upstream.cache;

import java.io.File;

/**
 * A range of a cached resource: key, position and length (-1 for open-ended); isCached with its
 * file when the bytes are on disk, else a hole.
 */
public class CacheSpan implements Comparable<CacheSpan> {
    public final String key;
    public final long position;
    public final long length;
    public final boolean isCached;
    public final File file;
    /**
     * Null for spans made with the public constructor, which sends toExo down its other branch.
     */
    final com.google.android.exoplayer2.upstream.cache.CacheSpan exoSpan;

    public CacheSpan(String key, long position, long length) {
        this.key = key;
        this.position = position;
        this.length = length;
        this.isCached = false;
        this.file = null;
        this.exoSpan = null;
    }

    CacheSpan(com.google.android.exoplayer2.upstream.cache.CacheSpan exoSpan) {
        this.key = exoSpan.key;
        this.position = exoSpan.position;
        this.length = exoSpan.length;
        this.isCached = exoSpan.isCached;
        this.file = exoSpan.file;
        this.exoSpan = exoSpan;
    }

    com.google.android.exoplayer2.upstream.cache.CacheSpan toExo() {
        // Reuses the span ExoPlayer handed out when there is one, so removeSpan and
        // releaseHoleSpan receive that same object. For a span made with the public constructor, a
        // new ExoPlayer hole span with the same key, position and length is built on each call.
        return exoSpan != null ? exoSpan : new com.google.android.exoplayer2.upstream.cache.CacheSpan(key, position, length);
    }

    public boolean isOpenEnded() {
        return length == -1;
    }

    public boolean isHoleSpan() {
        return !isCached;
    }

    @Override
    public int compareTo(CacheSpan another) {
        if (!key.equals(another.key)) {
            return key.compareTo(another.key);
        }
        // Length and isCached are not compared, so two spans at the same key and position count as
        // equal, and a TreeSet keeps only the first. Example: key a at 0 sorts before a at 100,
        // which sorts before b at 0.
        return Long.compare(position, another.position);
    }

    @Override
    public String toString() {
        return "[" + key + ", " + position + ", " + length + "]";
    }
}
