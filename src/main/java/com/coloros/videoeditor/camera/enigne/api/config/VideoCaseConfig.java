/*
 * Describes a video case by its size, the CameraUsingSurface it targets and whether a video
 * surface is needed. Instances come only from the nested Builder, which checks in build that a
 * surface is present whenever one is needed.
 */
package com.coloros.videoeditor.camera.enigne.api.config;

import android.util.Size;

import com.coloros.videoeditor.camera.enigne.api.CameraUsingSurface;

/**
 * Video Case Config
 */
public class VideoCaseConfig {

    public boolean needVideoSurface = false;
    public Size videoSize;
    public CameraUsingSurface cameraUsingSurface;

    private VideoCaseConfig() {
    }

    @Override
    public String toString() {
        return "VideoCaseConfig{" +
                ", needVideoSurface=" + needVideoSurface +
                ", videoSize=" + videoSize +
                ", cameraUsingSurface=" + cameraUsingSurface +
                '}';
    }

    public static class Builder {
        private Size videoSize;
        /**
         * The builder starts at true, unlike the config field's false default, so a config needs a
         * surface unless setNeedVideoSurface(false) is called.
         */
        private boolean needVideoSurface = true;
        private CameraUsingSurface cameraUsingSurface;

        public Builder setNeedVideoSurface(boolean needVideoSurface) {
            this.needVideoSurface = needVideoSurface;
            return this;
        }

        public Builder setVideoSize(Size videoSize) {
            this.videoSize = videoSize;
            return this;
        }

        public Builder setCameraUsingSurface(CameraUsingSurface cameraUsingSurface) {
            this.cameraUsingSurface = cameraUsingSurface;
            return this;
        }

        public VideoCaseConfig build() {
            VideoCaseConfig config = new VideoCaseConfig();
            config.videoSize = videoSize;
            config.needVideoSurface = needVideoSurface;
            config.cameraUsingSurface = cameraUsingSurface;
            // Rule enforced at build time: needing a video surface requires a surface. For
            // example, new Builder().setVideoSize(size).build() throws IllegalArgumentException,
            // because the default true meets a null surface; videoSize is not checked.
            if (config.needVideoSurface && config.cameraUsingSurface == null) {
                throw new IllegalArgumentException("video case config error,needVideoSurface,surface error");
            }
            return config;
        }
    }
}
