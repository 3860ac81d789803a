/*
 * Maps a width and height to one of five aspect-ratio indices by checking their quotient against
 * descending thresholds, from 3 for the widest to 4 for the tallest.
 */
package com.coloros.videoeditor.template.utils;

public class TemplateUtil {

    // Thresholds lie midway between 16:9, 4:3, 1:1, 3:4 and 9:16.
    public static int getAspectRatioIndex(int width, int height) {
        // With zero height, a positive width gives infinity and so index 3, while a zero width
        // gives NaN, which fails every test and falls through to 4; for example, 1920 by 1080
        // gives about 1.78, which returns 3.
        float ratio = width / (float) height;
        if (ratio >= 1.5555556F) {
            return 3;
        }
        if (ratio >= 1.1666667F) {
            return 1;
        }
        if (ratio >= 0.875F) {
            return 0;
        }
        if (ratio >= 0.65625F) {
            return 2;
        }
        return 4;
    }
}
