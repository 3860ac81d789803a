/*
 * Converts playback states between the Java PlaybackStatus enum and the native
 * NativePlaybackStatus enum, one constant for one, and derives a display name from a native state.
 * There is no fallback constant: an unlisted value in either direction returns null. getName
 * relies on that null to return an empty string.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.PlaybackStatus;
import com.heytap.heymedia.player.jni.NativePlaybackStatus;

public final class PlaybackStatusWrapper {

    /**
     * Maps each of the nine listed states by name. Any other PlaybackStatus constant gives null,
     * so callers must check the result before passing it on. A null argument throws
     * NullPointerException from the switch.
     */
    public static NativePlaybackStatus wrap(PlaybackStatus status) {
        switch (status) {
            case Idle:
                return NativePlaybackStatus.kPlaybackStatus_Idle;
            case Preparing:
                return NativePlaybackStatus.kPlaybackStatus_Preparing;
            case Prepared:
                return NativePlaybackStatus.kPlaybackStatus_Prepared;
            case Playing:
                return NativePlaybackStatus.kPlaybackStatus_Playing;
            case Paused:
                return NativePlaybackStatus.kPlaybackStatus_Paused;
            case Completed:
                return NativePlaybackStatus.kPlaybackStatus_Completed;
            case Stopped:
                return NativePlaybackStatus.kPlaybackStatus_Stopped;
            case End:
                return NativePlaybackStatus.kPlaybackStatus_End;
            case Error:
                return NativePlaybackStatus.kPlaybackStatus_Error;
            default:
                return null;
        }
    }

    /**
     * The inverse of wrap over the same nine states, so kPlaybackStatus_Paused gives Paused. An
     * unlisted native value gives null.
     */
    public static PlaybackStatus unwrap(NativePlaybackStatus status) {
        switch (status) {
            case kPlaybackStatus_Idle:
                return PlaybackStatus.Idle;
            case kPlaybackStatus_Preparing:
                return PlaybackStatus.Preparing;
            case kPlaybackStatus_Prepared:
                return PlaybackStatus.Prepared;
            case kPlaybackStatus_Playing:
                return PlaybackStatus.Playing;
            case kPlaybackStatus_Paused:
                return PlaybackStatus.Paused;
            case kPlaybackStatus_Completed:
                return PlaybackStatus.Completed;
            case kPlaybackStatus_Stopped:
                return PlaybackStatus.Stopped;
            case kPlaybackStatus_End:
                return PlaybackStatus.End;
            case kPlaybackStatus_Error:
                return PlaybackStatus.Error;
            default:
                return null;
        }
    }

    /**
     * Goes through unwrap and returns the Java status's toString() text, which is the constant
     * name such as Playing unless toString is overridden. An unlisted native state yields ""
     * instead of null, but a null argument still throws inside unwrap.
     */
    public static String getName(NativePlaybackStatus nativeStatus) {
        PlaybackStatus status = unwrap(nativeStatus);
        if (status != null) {
            return status.toString();
        }
        return "";
    }
}
