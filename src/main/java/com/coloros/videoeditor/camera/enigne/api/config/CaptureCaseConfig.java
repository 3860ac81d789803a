/*
 * Describes a still-capture case as an image format, a picture size and a ratio. Instances come
 * only from the nested Builder, because the constructor is private; ratio is passed to that
 * constructor, and the other two fields are copied in afterwards.
 */
package com.coloros.videoeditor.camera.enigne.api.config;

import android.graphics.ImageFormat;
import android.util.Size;

import com.coloros.videoeditor.camera.enigne.CameraEngineConstant;

/**
 * Capture Case Config
 */
public class CaptureCaseConfig {
    public int format = ImageFormat.JPEG;
    public Size pictureSize;
    private CameraEngineConstant.CameraRatio ratio;

    private CaptureCaseConfig(CameraEngineConstant.CameraRatio ratio) {
        this.ratio = ratio;
    }

    @Override
    public String toString() {
        return "CaptureCaseConfig{" +
                "pictureSize=" + pictureSize +
                ", ratio=" + ratio +
                ", format=" + format +
                '}';
    }

    public static class Builder {

        /**
         * Defaults to JPEG when setFormat is never called, matching the default of the field on
         * the built config.
         */
        private int format = ImageFormat.JPEG;
        public Size pictureSize;
        private CameraEngineConstant.CameraRatio ratio;

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setRatio(CameraEngineConstant.CameraRatio ratio) {
            this.ratio = ratio;
            return this;
        }

        public Builder setPictureSize(Size pictureSize) {
            this.pictureSize = pictureSize;
            return this;
        }

        public CaptureCaseConfig build() {
            // Copies values without checking them, so an unset picture size or ratio stays null;
            // each build call returns a new config, unaffected by later builder changes.
            CaptureCaseConfig config = new CaptureCaseConfig(this.ratio);
            config.format = this.format;
            config.pictureSize = this.pictureSize;
            return config;
        }

    }
}
