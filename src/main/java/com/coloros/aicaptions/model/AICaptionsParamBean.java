/*
 * Input for caption generation: a mutable list of audio descriptions, each with name, path, size,
 * duration, type and extra key-value pairs. SoloopLongCaptionsModuleImpl takes one AudioBean per
 * transform call and reads its file path.
 */
package com.coloros.aicaptions.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AICaptionsParamBean {

    /**
     * Starts empty, and the getter hands out this same list, so callers fill it by adding to
     * getAudioBeans().
     */
    private List<AudioBean> audioBeans = new ArrayList<>();

    public List<AudioBean> getAudioBeans() {
        return audioBeans;
    }

    public static class AudioBean {
        /**
         * 音频名称
         */
        private String name;
        /**
         * 音频时长
         */
        private long durationMillis;
        /**
         * 音频文件路径
         */
        private String filePath;
        /**
         * 音频文件大小
         */
        private long fileSize;
        /**
         * 类型
         */
        private int type;
        /**
         * 额外信息
         */
        private Map<String, String> extras;

        /**
         * Arguments come in the order name, path, size, duration, which differs from the field
         * order, and swapping the two longs compiles without complaint. extras keeps the reference
         * it is given.
         */
        public AudioBean(String name, String filePath, long fileSize, long duration, int type, Map<String, String> extras) {
            this.name = name;
            this.filePath = filePath;
            this.fileSize = fileSize;
            this.durationMillis = duration;
            this.type = type;
            this.extras = extras;
        }

        public String getName() {
            return name;
        }

        public long getDurationMillis() {
            return durationMillis;
        }

        public String getFilePath() {
            return filePath;
        }

        public long getFileSize() {
            return fileSize;
        }

        public int getType() {
            return type;
        }

        public Map<String, String> getExtras() {
            return extras;
        }
    }
}
