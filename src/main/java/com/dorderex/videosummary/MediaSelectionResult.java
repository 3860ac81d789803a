/*
 * Holds the chosen image and video picks as indexes into the caller's input lists.
 */
package com.dorderex.videosummary;

public class MediaSelectionResult {
    public int[] imageResultIdx;
    public int[] videoResultIdx;
}
