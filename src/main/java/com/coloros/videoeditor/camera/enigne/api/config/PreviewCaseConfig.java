/*
 * Pairs a preview size with the CameraUsingSurface that preview frames go to. Instances come only
 * from the nested Builder, since the constructor is private.
 */
package com.coloros.videoeditor.camera.enigne.api.config;

import android.util.Size;

import com.coloros.videoeditor.camera.enigne.api.CameraUsingSurface;

/**
 * Preview Case Config
 */

public class PreviewCaseConfig {
    public Size previewSize;
    public CameraUsingSurface cameraUsingSurface;

    private PreviewCaseConfig() {

    }

    @Override
    public String toString() {
        return "PreviewCaseConfig{" +
                ", previewSize=" + previewSize +
                ", cameraUsingSurface=" + cameraUsingSurface +
                '}';
    }

    public static class Builder {
        private Size previewSize;
        private CameraUsingSurface cameraUsingSurface;

        public Builder setPreviewSize(Size previewSize) {
            this.previewSize = previewSize;
            return this;
        }

        public Builder setCameraUsingSurface(CameraUsingSurface cameraUsingSurface) {
            this.cameraUsingSurface = cameraUsingSurface;
            return this;
        }

        public PreviewCaseConfig build() {
            // Both values are copied as they are, with no checks, so either may be null; each
            // build call yields a separate config that later setter calls on the builder do not
            // change.
            PreviewCaseConfig config = new PreviewCaseConfig();
            config.previewSize = this.previewSize;
            config.cameraUsingSurface = this.cameraUsingSurface;
            return config;
        }

    }
}
