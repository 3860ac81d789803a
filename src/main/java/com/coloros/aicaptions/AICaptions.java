/*
 * Runs AI caption recognition on a shared pool thread and reports the outcome to the caller's
 * callback. recognize builds a long-captions module wired to the callback and submits run, tying
 * the job's cancel to the module's cancel. run asks the caller for the audio input from the
 * module's config, then transforms each audio file in order, summing upload and recognition times
 * and merging captions until a file fails. The caller's data is built on the worker thread, and
 * the step and result callbacks are then posted to the main thread.
 */
package com.coloros.aicaptions;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.coloros.aicaptions.model.AICaptionsParamBean;
import com.coloros.aicaptions.model.AiCaptionBean;
import com.coloros.aicaptions.model.CaptionsModuleObject;
import com.coloros.aicaptions.model.CaptionsObject;
import com.coloros.aicaptions.module.SoloopLongCaptionsModuleImpl;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.Debugger;

/**
 * Entry point of AI captions: extracts the audio (through the caller's IInParamCallback), has each
 * audio file recognised by the long-captions module, merges the captions of all files and hands
 * them back. Cancelling the returned Future cancels the recognition in progress.
 */
public final class AICaptions {
    private static final String TAG = "AICaptions";
    /**
     * Shared by every call of recognize, so all recognitions are queued on this one pool.
     */
    private static final ThreadPool POOL = new ThreadPool(1, 1);

    private AICaptions() {
    }

    public static <RtnData> Future<Void> recognize(IInParamCallback<AICaptionsParamBean, Bundle> inParamCallback,
            IAiCaptionsCallback<RtnData> callback) {
        SoloopLongCaptionsModuleImpl<RtnData, AiCaptionBean> module = new SoloopLongCaptionsModuleImpl<>();
        module.setCallback(callback);
        // The AiCaptionBean constructor serves as the object callback, so each recognised sentence
        // becomes an AiCaptionBean.
        module.setObjectCallback(AiCaptionBean::new);
        return POOL.submit(jc -> {
            // The listener is registered before run starts, so cancelling the Future reaches
            // module.cancel even while transform is working; transform then returns null and run
            // ends without reporting anything.
            jc.setCancelListener(module::cancel);
            run(module, inParamCallback, callback);
            return null;
        });
    }

    private static <RtnData> void run(SoloopLongCaptionsModuleImpl<RtnData, AiCaptionBean> module,
            IInParamCallback<AICaptionsParamBean, Bundle> inParamCallback, IAiCaptionsCallback<RtnData> callback) {
        long startTime = System.currentTimeMillis();
        CaptionsModuleObject<AiCaptionBean> result = null;
        AICaptionsParamBean paramBean = null;
        try {
            // If this or any later step throws, the catch turns the exception into a message
            // result, and a fallback empty param bean is attached.
            paramBean = inParamCallback.createParamBean(module.getConfig());
            // Starts empty; the captions of each successful file are appended in file order.
            CaptionsObject<AiCaptionBean> merged = new CaptionsObject<>(null);
            long uploadTime = 0;
            long recognitionTime = 0;
            for (AICaptionsParamBean.AudioBean audioBean : paramBean.getAudioBeans()) {
                CaptionsModuleObject<AiCaptionBean> fileResult = module.transform(audioBean);
                if (fileResult == null) {
                    // Cancelled: nothing more is reported.
                    return;
                }
                uploadTime += fileResult.getUploadTime();
                recognitionTime += fileResult.getRecognitionTime();
                // A non-zero type ends the loop and that file's own result is reported, so
                // captions merged from earlier files are dropped. Example: with three files where
                // the second fails, the result is the second file's, and its times cover files one
                // and two.
                if (fileResult.getType() != 0) {
                    result = fileResult;
                    break;
                }
                if (fileResult.getCaptions() != null) {
                    merged.merge(fileResult.getCaptions());
                }
            }
            // Every file succeeded, so the merged captions become the result; they stay empty when
            // the param bean lists no audio files.
            if (result == null) {
                result = CaptionsModuleObject.ofCaptions(merged);
            }
            // The summed times overwrite the per-file times on whichever result was chosen.
            result.setUploadTime(uploadTime);
            result.setRecognitionTime(recognitionTime);
        } catch (Exception e) {
            Debugger.logError(TAG, "recognize failed: " + e);
            result = CaptionsModuleObject.ofMessage(e.getMessage());
        }
        // The callback always sees a non-null param bean, even when createParamBean threw.
        result.setParamBean(paramBean != null ? paramBean : new AICaptionsParamBean());
        result.setTransformTime(System.currentTimeMillis() - startTime);
        // Built on the worker thread so that converting the captions stays off the main thread;
        // only the delivery is posted.
        RtnData data = callback.buildCaptionPairs(result);
        final CaptionsModuleObject<AiCaptionBean> finalResult = result;
        new Handler(Looper.getMainLooper()).post(() -> {
            // The order listeners see is step 0 on success or 1 on failure, then onResult, then
            // step 6.
            callback.onStepChanged(finalResult.getType() == 0 ? 0 : 1);
            callback.onResult(finalResult, data);
            callback.onStepChanged(6);
        });
    }
}
