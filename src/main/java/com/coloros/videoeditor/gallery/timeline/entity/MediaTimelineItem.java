/*
 * Wraps one media item as a timeline entry of view type 2, with its list position as identifier.
 */
package com.coloros.videoeditor.gallery.timeline.entity;

import com.coloros.videoeditor.gallery.data.MediaItem;

/**
 * media timline item class for MediaItem
 */
public class MediaTimelineItem extends BaseTimelineItem<MediaItem> {
    public MediaTimelineItem(MediaItem data, int identifier) {
        super(data, 2, identifier);
    }
}
