/*
 * Plain holder filled by native getCombinedThumbnail: output path, source kind, list index and
 * timestamp.
 */
package com.dorderex.videosummary;

public class ThumbnailResult {
    public String thumbnailPath;
    public boolean fromImage;
    public int videoOrImageIdx;
    public double tsMillsInVideo;
}
