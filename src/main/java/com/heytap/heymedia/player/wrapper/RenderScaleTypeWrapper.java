/*
 * Converts render scale modes between RenderScaleType and NativeRenderScaleType in both
 * directions, using the fill mode as the fallback for anything unlisted.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.RenderScaleType;
import com.heytap.heymedia.player.jni.NativeRenderScaleType;

public final class RenderScaleTypeWrapper {
    /**
     * CENTER_CROP and CENTER_INSIDE map by name. FILL and every other constant become kFill, so an
     * unknown mode is drawn as fill rather than rejected.
     */
    public static NativeRenderScaleType wrap(RenderScaleType scaleType) {
        switch (scaleType) {
            case CENTER_CROP:
                return NativeRenderScaleType.kCenterCrop;
            case CENTER_INSIDE:
                return NativeRenderScaleType.kCenterInside;
            case FILL:
            default:
                return NativeRenderScaleType.kFill;
        }
    }

    /**
     * The inverse of wrap, so unwrap(wrap(CENTER_CROP)) gives CENTER_CROP back. The case order
     * differs from wrap, but each case returns at once, so the order does not matter.
     */
    public static RenderScaleType unwrap(NativeRenderScaleType nativeScaleType) {
        switch (nativeScaleType) {
            case kCenterInside:
                return RenderScaleType.CENTER_INSIDE;
            case kCenterCrop:
                return RenderScaleType.CENTER_CROP;
            case kFill:
            default:
                return RenderScaleType.FILL;
        }
    }
}
