/*
 * Converts speed modes between the player's Java enum and the native enum, in both directions.
 * Each method is a stateless switch with a fallback for any value the switch does not name.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.SpeedMode;
import com.heytap.heymedia.player.jni.NativeSpeedMode;

public final class SpeedModeWrapper {
    public static NativeSpeedMode wrap(SpeedMode speedMode) {
        switch (speedMode) {
            case kKeep:
                return NativeSpeedMode.kSpeedMode_Keep;
            case kSkip:
                return NativeSpeedMode.kSpeedMode_Skip;
        }
        // Any SpeedMode other than kKeep and kSkip, kUndefined included, maps to the native skip
        // mode.
        return NativeSpeedMode.kSpeedMode_Skip;
    }

    public static SpeedMode unwrap(NativeSpeedMode speedMode) {
        switch (speedMode) {
            case kSpeedMode_Keep:
                return SpeedMode.kKeep;
            case kSpeedMode_Skip:
                return SpeedMode.kSkip;
        }
        // A native value not named above comes back as kUndefined rather than a concrete mode.
        return SpeedMode.kUndefined;
    }
}
