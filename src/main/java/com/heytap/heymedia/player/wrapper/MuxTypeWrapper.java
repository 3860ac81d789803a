/*
 * Translates between the Java ContainerType enum and the native NativeMuxType enum in both
 * directions, one constant for one, with each direction falling back to its "none" constant for
 * anything it does not list.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.jni.NativeMuxType;
import com.heytap.heymedia.player.mediainfo.ContainerType;

public final class MuxTypeWrapper {
    /**
     * MP4, AAC_ADTS and AAC_LATM map by name. NONE and any other ContainerType become
     * kMuxType_None, and a null argument throws NullPointerException from the switch.
     */
    public static NativeMuxType wrap(ContainerType containerType) {
        switch (containerType) {
            case MP4:
                return NativeMuxType.kMuxType_MP4;
            case AAC_ADTS:
                return NativeMuxType.kMuxType_AAC_ADTS;
            case AAC_LATM:
                return NativeMuxType.kMuxType_AAC_LATM;
            case NONE:
            default:
                return NativeMuxType.kMuxType_None;
        }
    }

    /**
     * This is the inverse of wrap, so unwrap(wrap(MP4)) gives MP4 back. kMuxType_None and any
     * unlisted native value give NONE.
     */
    public static ContainerType unwrap(NativeMuxType nativeMuxType) {
        switch (nativeMuxType) {
            case kMuxType_MP4:
                return ContainerType.MP4;
            case kMuxType_AAC_ADTS:
                return ContainerType.AAC_ADTS;
            case kMuxType_AAC_LATM:
                return ContainerType.AAC_LATM;
            case kMuxType_None:
            default:
                return ContainerType.NONE;
        }
    }
}
