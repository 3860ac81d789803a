/*
 * Wraps one KeyFrameStatisticsInfo under the JSON key keyFrameStatisticsInfo, so the statistics
 * serialize as a nested object. The inner class exposes only setters, so its counters and track
 * name leave the object only through the Gson keys on its fields.
 */
package com.coloros.videoeditor.engine.base.data;

import com.google.gson.annotations.SerializedName;

public class KeyFrameTotalStatisticsInfo {
    @SerializedName(value = "keyFrameStatisticsInfo")
    public KeyFrameStatisticsInfo keyFrameStatisticsInfo;

    public void setKeyFrameStatisticsInfo(KeyFrameStatisticsInfo info) {
        keyFrameStatisticsInfo = info;
    }

    public static class KeyFrameStatisticsInfo {
        @SerializedName(value = "scale")
        private int scale;
        @SerializedName(value = "rotate")
        private int rotate;
        /**
         * The JSON key is spelled "transfrom" rather than the field name, and any reader of this
         * output must match that spelling.
         */
        @SerializedName(value = "transfrom")
        private int transform;
        @SerializedName(value = "keyFrameCount")
        private int keyFrameCount;
        @SerializedName(value = "trackName")
        public String trackName;

        public void setScale(int scale) {
            this.scale = scale;
        }

        public void setRotate(int rotate) {
            this.rotate = rotate;
        }

        public void setTransform(int transform) {
            this.transform = transform;
        }

        public void setKeyFrameCount(int keyFrameCount) {
            this.keyFrameCount = keyFrameCount;
        }

        public void setTrackName(String trackName) {
            this.trackName = trackName;
        }
    }
}
