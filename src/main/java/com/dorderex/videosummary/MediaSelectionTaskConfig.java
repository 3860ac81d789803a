/*
 * Settings for one MediaSelectionTask, set through the nested Builder, checked in build(), and
 * read through getters by MediaSelectionTask.runAsyncTask.
 */
package com.dorderex.videosummary;

import android.content.Context;
import android.net.Uri;

import java.util.List;

public class MediaSelectionTaskConfig {
    private Context context;
    private List<Uri> videoList;
    private List<Uri> imageList;
    private int runtimeLimitMillis= 0;
    private MediaSelectionTask.MsCallback callback;

    /**
     * Every setter writes into the one config object that build() returns, so a setter called
     * after build() changes that returned config.
     */
    public static class Builder {
        private final MediaSelectionTaskConfig taskConfig = new MediaSelectionTaskConfig();

        public Builder setContext(Context context) {
            taskConfig.context = context;
            return this;
        }

        public Builder setVideoList(List<Uri> l) {
            taskConfig.videoList = l;
            return this;
        }

        public Builder setImageList(List<Uri> l) {
            taskConfig.imageList = l;
            return this;
        }

        /**
         * A value of zero or less makes the task keep its limit of 0.
         */
        public Builder setRuntimeLimitMillis(int runtimeLimitMillis) {
            taskConfig.runtimeLimitMillis = runtimeLimitMillis;
            return this;
        }

        public Builder setCallBack(MediaSelectionTask.MsCallback callback) {
            taskConfig.callback = callback;
            return this;
        }

        public MediaSelectionTaskConfig build() {
            if (taskConfig.context == null) {
                throw new RuntimeException("Input wrong: context is null");
            }

            // A single null list is accepted, since the task treats a null list as empty.
            if (taskConfig.videoList == null && taskConfig.imageList == null) {
                throw new RuntimeException("Input wrong: both video and image list are null");
            }

            if (taskConfig.callback == null) {
                throw new RuntimeException("Input wrong: callback is null");
            }
            return taskConfig;
        }
    }

    private MediaSelectionTaskConfig() {

    }

    public Context getContext() {
        return context;
    }

    public List<Uri> getVideoList() {
        return videoList;
    }

    public List<Uri> getImageList() {
        return imageList;
    }

    public int getRuntimeLimitMillis() {
        return runtimeLimitMillis;
    }

    public MediaSelectionTask.MsCallback getCallback() {
        return callback;
    }
}
