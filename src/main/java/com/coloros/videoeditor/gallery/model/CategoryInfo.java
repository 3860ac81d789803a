package com.coloros.videoeditor.gallery.model;

import com.coloros.videoeditor.gallery.data.MediaItem;

/**
 * Natural ordering uses the timestamp only. Title, subtitle, media item and position play no part,
 * so entries with equal timestamps compare as equal.
 */
public class CategoryInfo implements Comparable {
    /**
     * Title.
     */
    private String title;
    /**
     * Subtitle.
     */
    private String subtitle;
    /**
     * Thumbnail.
     */
    private MediaItem mediaItem;
    /**
     * Index position.
     */
    private int position;
    /**
     * Date timestamp.
     */
    private long timestamp;

    /**
     * Returns the index position.
     *
     * @return the index position.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Returns the media item.
     *
     * @return the media item.
     */
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * Sets the media item.
     *
     * @param mediaItem item.
     */
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    /**
     * Returns timestamp.
     *
     * @return the timestamp.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets timestamp.
     *
     * @param timestamp timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Compares timestamp between objects.
     *
     * @param other category information to compare.
     * @return compare result.
     */
    public int compareTimestamp(CategoryInfo other) {
        return Long.compare(other.getTimestamp(), getTimestamp());
    }

    /**
     * Returns title.
     *
     * @return the title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets title.
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets subtitle.
     *
     * @return the subtitle.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Sets subtitle.
     *
     * @param subtitle subtitle
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int compareTo(Object other) {
        // The cast is unchecked. A non-CategoryInfo argument throws ClassCastException, and a null
        // argument throws NullPointerException.
        return compareTimestamp((CategoryInfo) other);
    }
}
