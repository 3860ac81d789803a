/*
 * Reports face detection as unavailable and returns null for every image, so a caller gets no face
 * rectangles from this provider.
 */
package com.heytap.mediascanner.provider.faceprovider;

import android.content.Context;
import android.graphics.Rect;

import com.heytap.mediascanner.provider.faceprovider.interfaces.IFaceProvider;

import java.util.List;

public class DefaultFaceProvider implements IFaceProvider {
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public List<Rect> detectFaces(Context context, String filePath) {
        return null;
    }
}
