/*
 * Wraps one timeline row in final public fields, so an item never changes after it is built.
 * Callers read data, viewType and identifier directly.
 */
package com.coloros.videoeditor.gallery.timeline.entity;

/**
 * One row of the media timeline: its data, its view type (1 date, 2 media, 4 placeholder) and an
 * identifier (the index in the source list for media rows, -1 otherwise).
 */
public class BaseTimelineItem<T> {
    public final T data;
    public final int viewType;
    public final int identifier;

    public BaseTimelineItem(T data, int viewType, int identifier) {
        this.data = data;
        this.viewType = viewType;
        this.identifier = identifier;
    }
}
