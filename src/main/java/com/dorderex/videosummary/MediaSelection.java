/*
 * Static entry point for the native selection model. Loading and releasing the model go through
 * synchronized methods, so the two never overlap, and task creation is passed on to
 * MediaSelectionTask.
 */
package com.dorderex.videosummary;

public final class MediaSelection {
    private static final String TAG = OuaUtil.getTagNameFor(MediaSelection.class);

    private MediaSelection() {}

    private static native void loadModelNative(String modelPath);

    private static native void releaseModelNative();

    public synchronized static void loadModel(String modelPath) {
        loadModelNative(modelPath);
    }

    public synchronized static void releaseModel() {
        releaseModelNative();
    }

    public static MediaSelectionTask runAsyncTask(MediaSelectionTaskConfig config) {
        return MediaSelectionTask.runAsyncTask(config);
    }
}
