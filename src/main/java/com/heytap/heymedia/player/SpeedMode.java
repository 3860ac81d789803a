/*
 * Three plain constants; kUndefined is the one that picks neither keeping nor skipping.
 */
package com.heytap.heymedia.player;

/**
 * What the player does with frames when playing faster: keep them or skip them.
 */
public enum SpeedMode {
    kUndefined,
    kKeep,
    kSkip
}
