/*
 * Extends the native spec type so it can go wherever the native player takes one, while holding
 * the Java MediaSpec. The native base comes from its no-argument constructor, and nothing from
 * mediaSpec is copied into it here.
 */
package com.heytap.heymedia.player.wrapper;

import com.heytap.heymedia.player.MediaSpec;
import com.heytap.heymedia.player.jni.NativeMediaSpec;

/**
 * Carries a MediaSpec through the native player to the data source factory
 * (DataSourceFactoryWrapper reads it back through swigOriginalObject).
 */
public final class MediaSpecWrapper extends NativeMediaSpec {
    private final MediaSpec mediaSpec;

    public MediaSpecWrapper(MediaSpec mediaSpec) {
        super();
        this.mediaSpec = mediaSpec;
    }

    public MediaSpec getMediaSpec() {
        return mediaSpec;
    }
}
