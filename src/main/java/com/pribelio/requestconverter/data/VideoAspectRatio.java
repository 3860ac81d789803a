/*
 * Lists seven frame-shape choices. Inserting a value shifts the ordinal of every later one.
 */
package com.pribelio.requestconverter.data;

/**
 * The frame shape a requesting app asks for; the original ratios follow the first video.
 */
public enum VideoAspectRatio {
    RATIO_1_1,
    RATIO_4_3,
    RATIO_3_4,
    RATIO_16_9,
    RATIO_9_16,
    RATIO_ORIGINAL,
    RATIO_ORIGINAL_VERTICAL
}
