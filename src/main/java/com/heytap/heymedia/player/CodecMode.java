/*
 * HeymediaPlayerConfig defaults to kHardwareFirst, and players get and set this mode too.
 */
package com.heytap.heymedia.player;

/**
 * Decoder choice: hardware or software only, or one of them first.
 */
public enum CodecMode {
    kUndefined,
    kHardwareOnly,
    kSoftwareOnly,
    kHardwareFirst,
    kSoftwareFirst
}
