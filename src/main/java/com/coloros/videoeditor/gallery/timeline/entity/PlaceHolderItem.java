/*
 * Empty view-type-4 entry used to pad a group's last row.
 */
package com.coloros.videoeditor.gallery.timeline.entity;

/**
 * PlaceHolder Item
 */
public class PlaceHolderItem extends BaseTimelineItem<Void> {
    public PlaceHolderItem() {
        super(null, 4, -1);
    }
}
