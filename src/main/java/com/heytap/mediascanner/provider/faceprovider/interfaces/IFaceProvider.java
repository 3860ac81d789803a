package com.heytap.mediascanner.provider.faceprovider.interfaces;

import android.content.Context;
import android.graphics.Rect;

import java.util.List;

public interface IFaceProvider {

    /**
     * Detect face info in the specified image file.
     *
     * @param context a {@link Context}
     * @param filePath image file.
     * @return face rectangles, or null.
     */
    List<Rect> detectFaces(Context context, String filePath);

    /**
     * When false, detectFaces may return null and its result should not be relied on.
     */
    boolean isAvailable();

}
