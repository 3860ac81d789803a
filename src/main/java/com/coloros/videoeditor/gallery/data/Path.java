/*
 * Tree-shaped, cached identifiers for media: each Path except ROOT has a parent and one segment,
 * and parse or getChild return the cached child when the cache still holds one, so the same string
 * yields the same instance. Tree walks and child caches are guarded by the Path.class lock. A Path
 * also keeps a weak reference to the MediaObject built on it, which MediaObject's constructor
 * sets.
 */
package com.coloros.videoeditor.gallery.data;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.util.IdentityCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Path {
    /**
     * The shared ancestor of all parsed paths; it never appears in a segment list or in the string
     * form.
     */
    private static Path root = new Path(null, "ROOT");
    private WeakReference<MediaObject> objectRef;
    private IdentityCache<String, Path> children;
    private final Path parent;
    private final String segment;

    private Path(Path parent, String segment) {
        this.parent = parent;
        this.segment = segment;
    }

    /**
     * Creates the child cache on first use. If the cache already exists, a child it returns for
     * this segment is reused; otherwise a new child is made and cached.
     */
    public Path getChild(String segment) {
        Path p;
        synchronized (Path.class) {
            if (this.children == null) {
                this.children = new IdentityCache<>();
            } else {
                p = this.children.get(segment);
                if (p != null) {
                    return p;
                }
            }
            p = new Path(this, segment);
            this.children.put(segment, p);
            return p;
        }
    }

    public Path getChild(int number) {
        return getChild(String.valueOf(number));
    }

    /**
     * Keeps the first object while it is still reachable; a new object replaces it only after the
     * old one has been collected.
     */
    public void setObject(MediaObject obj) {
        synchronized (Path.class) {
            if (this.objectRef == null || this.objectRef.get() == null) {
                this.objectRef = new WeakReference<>(obj);
            }
        }
    }

    public MediaObject getObject() {
        MediaObject mediaObject;
        synchronized (Path.class) {
            mediaObject = this.objectRef == null ? null : this.objectRef.get();
        }
        return mediaObject;
    }

    @Override
    public String toString() {
        // Puts a slash before each segment, so a path parsed from /a/b/1 prints as /a/b/1 again,
        // and root prints as an empty string.
        String stringBuilder;
        synchronized (Path.class) {
            StringBuilder builder = new StringBuilder();
            String[] segments = getSegments();
            for (int i = 0; i < segments.length; i++) {
                builder.append("/");
                builder.append(segments[i]);
            }
            stringBuilder = builder.toString();
        }
        return stringBuilder;
    }

    /**
     * Splits with splitPath and walks down from root, so an empty string yields root itself and a
     * string not starting with '/' throws RuntimeException.
     */
    public static Path parse(String path) {
        Path p;
        synchronized (Path.class) {
            String[] segments = splitPath(path);
            p = root;
            for (String child : segments) {
                p = p.getChild(child);
            }
        }
        return p;
    }

    /**
     * First counts the steps up to root, then fills the array from the end backwards; a path
     * parsed from /a/b gives a then b.
     */
    public String[] getSegments() {
        String[] strArr;
        synchronized (Path.class) {
            int n = 0;
            Path p = this;
            while (p != root) {
                n++;
                p = p.parent;
            }
            String[] s = new String[n];
            p = this;
            while (true) {
                int i = n - 1;
                if (n <= 0) {
                    break;
                }
                s[i] = p.segment;
                p = p.parent;
                n = i;
            }
            strArr = s;
        }
        return strArr;
    }

    /**
     * Splits on '/' only outside braces, so /a/{b/c}/d gives a, {b/c} and d, and a single trailing
     * slash adds no empty segment. Unbalanced braces are only logged; the current segment then
     * runs to the end of the string.
     */
    public static String[] splitPath(String path) {
        int n = path.length();
        if (n == 0) {
            return new String[0];
        }
        if (path.charAt(0) != '/') {
            throw new RuntimeException("malformed path:" + path);
        }
        List<String> segments = new ArrayList<>();
        int j = 1;
        while (j < n) {
            int depth = 0;
            int i = j;
            while (i < n) {
                char c = path.charAt(i);
                if (c == '{') {
                    depth++;
                } else if (c == '}') {
                    depth--;
                } else if (depth == 0 && c == '/') {
                    break;
                }
                i++;
            }
            if (depth != 0) {
                Debugger.logWarnWithThrowable("Path", "", new RuntimeException("unbalanced brace in path:" + path));
            }
            segments.add(path.substring(j, i));
            j = i + 1;
        }
        String[] result = new String[segments.size()];
        segments.toArray(result);
        return result;
    }

    public String getFirstSegment() {
        String segment;
        synchronized (Path.class) {
            if (this == root) {
                segment = "";
            } else {
                segment = getRootChild().segment;
            }
        }
        return segment;
    }

    /**
     * Walks up to the ancestor directly under root. Throws IllegalStateException for root itself,
     * a case getFirstSegment avoids by returning an empty string.
     */
    public Path getRootChild() {
        Path p;
        synchronized (Path.class) {
            if (this == root) {
                throw new IllegalStateException();
            }
            p = this;
            while (p.parent != root) {
                p = p.parent;
            }
        }
        return p;
    }

    public String getSegment() {
        return this.segment;
    }
}
