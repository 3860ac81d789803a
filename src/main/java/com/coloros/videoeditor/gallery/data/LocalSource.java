/*
 * Turns local media paths into media objects. The constructor registers each path pattern with an
 * integer code, and getMediaObject matches a path and builds the album set, album or item for that
 * code. Item and image-video types also receive the value matched by the pattern's wildcard. A
 * path that no pattern matches raises a RuntimeException. The constructor also registers
 * MediaStore image, video and file URI patterns in uriMatcher, and idComparator orders path ids by
 * their segment.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.Context;
import android.content.UriMatcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class LocalSource extends MediaSource {
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private PathMatcher pathMatcher;

    private Context context;
    public static final Comparator<PathId> idComparator = new IdComparator();
    private static ArrayList<String> cachedNames = null;

    public LocalSource(Context context) {
        super("local");
        this.context = context;
        pathMatcher = new PathMatcher();
        pathMatcher.addPattern("/local/all", 10);
        pathMatcher.addPattern("/local/image/*", 2);
        pathMatcher.addPattern("/local/video/*", 3);
        pathMatcher.addPattern("/local/imagevideo/*", 13);
        pathMatcher.addPattern("/local/image/item/*", 4);
        pathMatcher.addPattern("/local/video/item/*", 5);
        pathMatcher.addPattern("/local/music/item/*", 6);
        pathMatcher.addPattern("/local/idlist/*", 14);
        pathMatcher.addPattern("/local/mixalbum/*", 12);
        // Single-item URIs end in a numeric id (#) and map to codes 4 and 5, the same codes as the
        // image and video item paths; collection URIs map to 2 and 3.
        uriMatcher.addURI("media", "external/images/media/#", 4);
        uriMatcher.addURI("media", "external/video/media/#", 5);
        uriMatcher.addURI("media", "external/images/media", 2);
        uriMatcher.addURI("media", "external/video/media", 3);
        String localUri = "external/file";
        uriMatcher.addURI("media", localUri, 11);
    }

    @Override
    public MediaObject getMediaObject(Path path) {
        Context context = this.context;
        int matchValue = pathMatcher.match(path);
        switch (matchValue) {
            case 10:
                return new LocalAllAlbumSet(path, this.context);
            case 2:
                return new LocalImageAlbum(path, this.context);
            case 3:
                return new LocalVideoAlbum(path, this.context);
            case 13:
                return new LocalImageVideoAlbum(path, context, pathMatcher.getWildcard(0));
            case 4: {
                // getWildcard(0) gives the value matched by the * segment, which the item
                // constructor uses to look up its row.
                return new LocalImage(path, this.context, pathMatcher
                        .getWildcard(0));
            }
            case 5: {

                return new LocalVideo(path, this.context, pathMatcher
                        .getWildcard(0));
            }
            case 6: {
                return new LocalMusic(path, this.context, pathMatcher
                        .getWildcard(0));
            }
            case 14: {
                return new IdListAlbum(path, this.context);
            }
            case 12: {
                return new LocalMixAlbum(path, this.context);
            }
            default:
                // Throws instead of returning null, so an unmatched path surfaces at once as an
                // exception.
                throw new RuntimeException("bad path: " + path);
        }
    }

    /**
     * Orders segments by length first, then lexicographically. Numeric ids without leading zeros
     * therefore sort by value: "9" comes before "10", where plain string order would put "10"
     * first.
     */
    private static class IdComparator implements Serializable, Comparator<MediaSource.PathId> {
        @Override
        public int compare(PathId item1, PathId item2) {
            String itemName1 = item1.path.getSegment();
            String itemName2 = item2.path.getSegment();
            int length1 = itemName1.length();
            int length2 = itemName2.length();
            if (length1 < length2) {
                return -1;
            } else if (length1 > length2) {
                return 1;
            } else {
                return itemName1.compareTo(itemName2);
            }
        }
    }
}
