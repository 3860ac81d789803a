package com.coloros.videoeditor.gallery.timeline.entity;

/**
 * date format object
 */
public class DateTimelineItem extends BaseTimelineItem<String> {
    /**
     * date format object
     * @param data dateString
     */
    public DateTimelineItem(String data) {
        // View type 1 with identifier -1. The data is the formatted date text.
        super(data, 1, -1);
    }
}
