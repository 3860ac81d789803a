package com.coloros.videoeditor.gallery.timeline.entity;

/**
 * [MediaGroup Count]
 * <p>
 * counts the media items of one date group
 */
public class MediaGroupCount {

    /**
     * number of media items in the group
     */
    private double count;

    /**
     * [Numerical number, +1]
     */
    public void increment() {
        count++;
    }

    /**
     * return item count
     * @return item count
     */
    public double getCount() {
        // Returned as a double, so dividing by 3 keeps the fraction for rounding up.
        return count;
    }
}
