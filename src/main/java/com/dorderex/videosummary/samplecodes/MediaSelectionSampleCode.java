package com.dorderex.videosummary.samplecodes;

import android.content.Context;
import android.net.Uri;

import com.dorderex.videosummary.MediaSelection;
import com.dorderex.videosummary.MediaSelectionResult;
import com.dorderex.videosummary.MediaSelectionTask;
import com.dorderex.videosummary.MediaSelectionTaskConfig;

import java.util.List;

class MediaSelectionSampleCode {

    /**
     * Shows each call once: releasing the model right after loading it and cancelling right after
     * starting are for illustration, not a working flow.
     */
    void runExample(Context context, List<Uri> videoList, List<Uri> imageList) {
        //preload model
        MediaSelection.loadModel("your/model/path");

        //release the loaded model
        MediaSelection.releaseModel();

        MediaSelectionTaskConfig config = new MediaSelectionTaskConfig.Builder()
                .setContext(context)
                .setVideoList(videoList)
                .setImageList(imageList)
                .setRuntimeLimitMillis(10000)
                .setCallBack(new MediaSelectionTask.MsCallback() {
                    @Override
                    public void onSuccess(MediaSelectionResult result) {
                        // called with the selection result
                    }

                    @Override
                    public void onCancel() {
                        //if summary cancel, this function will be called.
                    }

                    @Override
                    public void onError(Exception exception) {
                        //if summary onerror, this function will be called.
                    }
                })
                .build();

        //Analyze videos and images asynchronously; the result is delivered through the callback.
        MediaSelectionTask task = MediaSelection.runAsyncTask(config);

        //You can cancel the analyze task.
        task.cancel();

        // waitForComplete can throw InterruptedException, so it waits on the calling thread; keep
        // it off the main thread.
        try {
            task.waitForComplete();
        } catch (InterruptedException e) {
            //ignore
        }
    }
}
