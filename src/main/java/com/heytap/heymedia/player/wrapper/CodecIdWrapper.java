/*
 * wrap strips one leading underscore and adds the prefix; unwrap drops the prefix and puts the
 * underscore back before a leading digit. For every paired name the two undo each other. A failed
 * valueOf lookup gives NONE instead of throwing.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.jni.NativeCodecId;
import com.heytap.heymedia.player.mediainfo.CodecId;

/**
 * Translates between the player's codec id enum and the native one by name: kCodecId_X pairs with
 * X (with an underscore in front where X starts with a digit). Anything without a pair is NONE.
 */
public final class CodecIdWrapper {
    private static final String PREFIX = "kCodecId_";

    /**
     * A null codecId throws here, whereas unwrap maps null to NONE.
     */
    public static NativeCodecId wrap(CodecId codecId) {
        String name = codecId.name();
        // A leading underscore is the Java form of a name that begins with a digit, so it is
        // removed before the prefix goes on.
        if (name.startsWith("_")) {
            name = name.substring(1);
        }
        try {
            return NativeCodecId.valueOf(PREFIX + name);
        } catch (IllegalArgumentException e) {
            return NativeCodecId.kCodecId_NONE;
        }
    }

    public static CodecId unwrap(NativeCodecId nativeCodecId) {
        if (nativeCodecId == null) {
            return CodecId.NONE;
        }
        // Cuts the nine-character prefix; kCodecId_NONE, for example, gives NONE.
        String name = nativeCodecId.name().substring(PREFIX.length());
        if (Character.isDigit(name.charAt(0))) {
            name = "_" + name;
        }
        try {
            return CodecId.valueOf(name);
        } catch (IllegalArgumentException e) {
            return CodecId.NONE;
        }
    }
}
