/*
 * Bundles a Surface with its size, an integer type code and a string key into one holder whose
 * fields cannot be reassigned. getSurfaceClass turns the type code into the Java class that
 * represents that kind of output.
 */
package com.coloros.videoeditor.camera.enigne.api;

import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Wrap the Surface used by UniqueCameraDevice.Open or injected
 * @see IUniqueCameraDevice
 */
public class CameraUsingSurface {

    private final Surface surface;

    private final Size surfaceSize;

    private final int surfaceType;

    private final String surfaceKey;

    public CameraUsingSurface(final Surface surface, final Size surfaceSize, final int surfaceType, final String surfaceKey) {
        this.surface = surface;
        this.surfaceSize = surfaceSize;
        this.surfaceType = surfaceType;
        this.surfaceKey = surfaceKey;
    }

    public Surface getSurface() {
        return surface;
    }

    public Size getSurfaceSize() {
        return surfaceSize;
    }

    public int getSurfaceType() {
        return surfaceType;
    }

    public String getSurfaceKey() {
        return surfaceKey;
    }

    @Override
    public String toString() {
        return "CameraUsingSurface{" +
                "mSurface=" + this.surface +
                ", mSurfaceSize=" + this.surfaceSize +
                ", mSurfaceType=" + this.surfaceType +
                ", mSurfaceKey='" + this.surfaceKey + '\'' +
                '}';
    }

    /**
     * The codes map as 1 to SurfaceHolder, 2 to SurfaceTexture, 3 to ImageReader and 4 to Surface.
     * Any other code, including 0, returns null, so callers must handle a null class.
     */
    public static Class getSurfaceClass(int surfaceType){

        switch (surfaceType){
            case 1:
                return SurfaceHolder.class;
            case 2:
                return SurfaceTexture.class;
            case 3:
                return ImageReader.class;
            case 4:
                return Surface.class;
        }

        return null;
    }

}
