/*
 * Offers three plain scaling choices: fill, fit inside, or crop around the center.
 */
package com.heytap.heymedia.player;

/**
 * How video is scaled into its view.
 */
public enum RenderScaleType {
    FILL,
    CENTER_INSIDE,
    CENTER_CROP
}
