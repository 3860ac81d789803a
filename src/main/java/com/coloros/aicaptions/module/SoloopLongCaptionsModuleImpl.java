/*
 * Turns one audio file into captions. It uploads the file, then polls the order until a result, a
 * failure, a cancel, or the end of the wait rounds. The calling thread blocks on this object's
 * monitor while RxJava callbacks on other threads record their outcome in fields and call
 * notifyAll. A final reply is parsed by the strategy into captions, and transform returns them
 * with upload and recognition timings. Errors come back as failure objects and a cancel returns
 * null. cancel disposes the pending request and wakes the blocked thread.
 */
package com.coloros.aicaptions.module;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.aicaptions.AICaptionsException;
import com.coloros.aicaptions.R;
import com.coloros.aicaptions.http.AiCaptionService;
import com.coloros.aicaptions.http.data.AiResultResponse;
import com.coloros.aicaptions.http.data.IflyGetVoiceDataResponse;
import com.coloros.aicaptions.model.AICaptionsParamBean;
import com.coloros.aicaptions.model.CaptionsModuleObject;
import com.coloros.aicaptions.strategy.IflyTekLongCaptionsStrategyImpl;
import com.coloros.aicaptions.util.AudioUtil;
import com.coloros.common.networklib.body.RequestBodyImpl;
import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.webservice.WebServiceFactory;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SoloopLongCaptionsModuleImpl<RtnData, TransformData> extends DefaultCaptionsModule<AICaptionsParamBean.AudioBean, RtnData, TransformData> {
    private static final String TAG = "SoloopLongCaptionsModuleImpl";

    private AiCaptionService mDefaultService;
    /**
     * Set by the order callbacks once polling can stop, whether with data, a reported failure or a
     * request error.
     */
    private boolean mIsResultReceived = false;
    /**
     * Written by callback threads; transform and waitForResult throw it after waking, and it takes
     * precedence over a cancel.
     */
    private Exception mCurrentError;
    /**
     * Value returned by the upload call, later sent as the orderId query parameter.
     */
    private String mUploadFileName;
    private final IflyTekLongCaptionsStrategyImpl<TransformData> mStrategy = new IflyTekLongCaptionsStrategyImpl<>();
    /**
     * The request in flight; each poll round replaces it, so cancel disposes whichever request is
     * pending.
     */
    private Disposable mDisposable;
    private boolean mCancel = false;

    public SoloopLongCaptionsModuleImpl() {
        mDefaultService = WebServiceFactory.getInstance().create(AiCaptionService.class);
    }

    @Override
    public void cancel() {
        Debugger.logDebug(TAG, "onCancel");
        // A disposed request never calls back, so the notify below is what wakes a thread blocked
        // in waitForSignal, and this flag then makes transform return null.
        mCancel = true;
        Disposable disposable = mDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
        notifyWaiters();
    }

    /**
     * Must be called while holding this object's monitor; wait releases it so a callback can enter
     * notifyWaiters. There is no timeout, and an interrupt ends the wait just like a notify.
     */
    private void waitForSignal() {
        try {
            if (!mCancel) {
                this.wait();
            }
        } catch (InterruptedException ignore) {
        }
    }

    @Override
    public CaptionsModuleObject<TransformData> transform(AICaptionsParamBean.AudioBean audioBean) throws Exception {
        // Cleared on entry so a cancel from an earlier run does not abort this one.
        mCancel = false;
        long uploadFileUseTime = 0;
        long waitResultUseTime = 0;
        try {
            long uploadUseTime;
            callback.onStepChanged(2);
            mStrategy.clear();
            mCurrentError = null;
            mUploadFileName = null;
            long transformStartTime = System.currentTimeMillis();
            long uploadFileStartTime;
            long duration = 0;
            try {
                // An unparsable duration leaves 0, which waitForResult raises to the 3-second
                // minimum first round.
                duration = Long.parseLong(AudioUtil.getAudioDuration(audioBean.getFilePath()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            uploadFileStartTime = System.currentTimeMillis();
            // Subscribing while holding the monitor means the io-thread callback cannot enter
            // notifyWaiters until wait has released it, so the signal cannot be lost.
            synchronized (SoloopLongCaptionsModuleImpl.this) {
                Debugger.logDebug(TAG, "doUploadFileRequest start");
                mDisposable = uploadFile(audioBean.getFilePath(), true)
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::onUploadComplete, this::onUploadError);
                waitForSignal();
            }
            // Counts the time spent blocked waiting for the callback, not only the transfer.
            uploadUseTime = (System.currentTimeMillis() - uploadFileStartTime);
            uploadFileUseTime = uploadUseTime;

            Debugger.logDebug(TAG, "wait upload end");
            if (mCurrentError != null) {
                throw mCurrentError;
            } else {
                if (mCancel) {
                    // A cancel yields null rather than a failure object, so callers must handle
                    // null.
                    return null;
                }
                long startTime = System.currentTimeMillis();
                Debugger.logDebug(TAG, "waitResultText start");
                waitForResult(mUploadFileName, duration, audioBean);
                Debugger.logDebug(TAG, "waitResultText end");
                waitResultUseTime = System.currentTimeMillis() - startTime;
                if (mCurrentError != null) {
                    throw mCurrentError;
                } else {
                    if (mCancel) {
                        return null;
                    }
                    Debugger.logDebug(TAG, "getCaptions: use time : " + Debugger.formatElapsed(transformStartTime));
                    CaptionsModuleObject<TransformData> captionsModuleObject = CaptionsModuleObject.ofCaptions(mStrategy.getCaptions());
                    captionsModuleObject.setUploadTime(uploadFileUseTime);
                    captionsModuleObject.setRecognitionTime(waitResultUseTime);
                    return captionsModuleObject;
                }
            }
        } catch (Exception e) {
            Debugger.printException(e);
            CaptionsModuleObject<TransformData> captionsModuleObject = CaptionsModuleObject.ofMessage(e.getMessage());
            captionsModuleObject.setUploadTime(uploadFileUseTime);
            captionsModuleObject.setRecognitionTime(waitResultUseTime);
            return captionsModuleObject;
        }
    }

    /**
     * Records an AICaptionsException with a fixed code and a localized message, then wakes
     * transform, which rethrows it.
     */
    private void onUploadError(Throwable error) throws Exception {
        Debugger.logError(TAG, "doUploadFileRequest,error = " + error);
        String message = AppUtil.getInstance().getAppGlobal().getApplication().getString(R.string.text_ai_captions_upload_file_error_default);
        mCurrentError = new AICaptionsException("A65535", message);
        notifyWaiters();
    }

    private void onUploadComplete(String fileUrl) throws Exception {
        Debugger.logDebug(TAG, "doUploadFileRequest:" + fileUrl);
        // Written before notifying, so transform sees the value once it reacquires the monitor.
        mUploadFileName = fileUrl;
        notifyWaiters();
    }

    /**
     * Audio this module accepts: mono pcm at a sample rate of 16000, between 1 second and 4 hours,
     * with the limits in milliseconds.
     */
    @Override
    public Bundle getConfig() {
        Bundle bundle = new Bundle();
        bundle.putString("fileFormat.key", "pcm");
        bundle.putLong("sampleRate.key", 16000L);
        bundle.putInt("channel.key", 1);
        // 4 hours
        bundle.putLong("limitDuration.key", 14400000L);
        // 1 second
        bundle.putLong("minDuration.key", 1000L);
        return bundle;
    }

    private void notifyWaiters() {
        synchronized (SoloopLongCaptionsModuleImpl.this) {
            // notifyAll throws IllegalMonitorStateException unless the monitor is held.
            this.notifyAll();
        }
    }

    /**
     * failType values 1 to 6 each get their own localized message; any other value, 0 included,
     * gets the default failure text.
     */
    private String getErrorMessage(int failType) {
        Application context = AppUtil.getInstance().getAppGlobal().getApplication();
        String errorMsg;
        switch (failType) {
            case 1:
                errorMsg = context.getString(R.string.text_ai_captions_result_file_upload_failed);
                break;
            case 2:
                errorMsg = context.getString(R.string.text_ai_captions_result_audio_transform_failed);
                break;
            case 3:
                errorMsg = context.getString(R.string.text_ai_captions_result_audio_recognition_failed);
                break;
            case 4:
                errorMsg = context.getString(R.string.text_ai_captions_result_audio_too_long);
                break;
            case 5:
                errorMsg = context.getString(R.string.text_ai_captions_result_audio_checkout_failed);
                break;
            case 6:
                errorMsg = context.getString(R.string.text_ai_captions_get_result_error);
                break;
            default:
                errorMsg = context.getString(R.string.text_ai_captions_result_audio_default_failed);
                break;
        }
        return errorMsg;
    }

    /**
     * Polls up to 15 rounds, and each round delays the query and then blocks until a callback or
     * cancel notifies. A reply whose status is neither 4 nor -1 leaves mIsResultReceived false, so
     * the next round queries again.
     */
    private void waitForResult(String fileUrl, long duration, final AICaptionsParamBean.AudioBean audio) throws Exception {
        float minutes = duration * 1.0f / 15000f;
        // First delay is duration / 15000 seconds with a floor of 3, and the cast truncates. For
        // example, 600000 gives 40 and then fourteen 3-second rounds, and 100000 gives 6.67, which
        // becomes 6.
        long[] rounds = splitWaitRounds((long) Math.max(minutes, 3f));
        mIsResultReceived = false;
        for (long seconds : rounds) {
            if (!mIsResultReceived && !mCancel) {
                synchronized (SoloopLongCaptionsModuleImpl.this) {
                    Debugger.logDebug(TAG, " waitResultText" + " wait a round:" + seconds);
                    mDisposable = mDefaultService.queryOrder(fileUrl).delaySubscription(seconds, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.single())
                            .subscribe(response -> onOrderResult(audio, response), this::onResultError);
                    waitForSignal();
                    Debugger.logDebug(TAG, " waitResultText" + " wait round end");
                }
            } else {
                break;
            }
        }
        // Fails on a recorded error, or when every round ran out without a final reply; a cancel
        // with no error returns quietly.
        if (mCurrentError != null || !mIsResultReceived && !mCancel) {
            Debugger.logDebug(TAG, "waitResultText failed" + " mCurrentError != null:" + (mCurrentError != null));
            Application context = AppUtil.getInstance().getAppGlobal().getApplication();
            String tip = mCurrentError != null
                    ? mCurrentError.getMessage()
                    : context.getString(R.string.text_ai_captions_get_result_failed);
            throw new AICaptionsException("B65535", tip);
        }
    }

    /**
     * Status 4 is final: orderResult is decoded into Result and handed to the strategy. Status -1
     * ends polling, and with fail type 6 it sets no error, so transform returns whatever captions
     * the strategy holds.
     */
    private void onOrderResult(AICaptionsParamBean.AudioBean audio, AiResultResponse data) throws Exception {
        Debugger.logDebug(TAG, "getOrderResult" + " onSuccess");
        if (data != null) {
            // 4: order finished with a result
            if (data.status == 4) {
                Debugger.logDebug(TAG, "getOrderResult" + " got result, empty = " + TextUtils.isEmpty(data.orderResult));
                mIsResultReceived = true;
                IflyGetVoiceDataResponse.Result result = JsonUtil.fromJsonType(data.orderResult, TypeToken.get(IflyGetVoiceDataResponse.Result.class));
                mStrategy.parseResult(result, objectCallback, audio);
            } else if (data.status == -1) {
                // fail type 6 does not produce an error
                if (data.failType != 6) {
                    mCurrentError = new Exception(getErrorMessage(data.failType));
                }
                Debugger.logDebug(TAG, "getOrderResult" + " got status is STATUS_GET_RESULT_ORDER_FAILED");
                mIsResultReceived = true;
            }
        }
        // Also reached for null replies and pending statuses, so those still move the loop on to
        // its next round.
        notifyWaiters();
    }

    /**
     * A failed query ends polling at once with a generic get-result-failed message, which
     * waitForResult rethrows.
     */
    private void onResultError(Throwable error) throws Exception {
        notifyWaiters();
        mIsResultReceived = true;
        String message = AppUtil.getInstance().getAppGlobal().getApplication().getString(R.string.text_ai_captions_get_result_failed);
        mCurrentError = new Exception(message);
    }

    /**
     * Builds a multipart form with name, duration, language, size and the file. The Single is
     * cold, so nothing is sent until transform subscribes to it.
     */
    private Single<String> uploadFile(String filePath, boolean isCn) {
        File audioFile = new File(filePath);
        RequestBody requestFile = RequestBody.create(MimeType.FILE.getMediaType(), audioFile);
        long duration = Long.parseLong(AudioUtil.getAudioDuration(filePath));
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM)
                .addFormDataPart("fileName", audioFile.getName())
                .addFormDataPart("duration", String.valueOf(duration))
                .addFormDataPart("language", getLanguageCode(isCn))
                .addFormDataPart("fileSize", String.valueOf(audioFile.length()))
                .addFormDataPart("file", audioFile.getName(), requestFile);
        RequestBody requestBody = new RequestBodyImpl(builder.build(), null);
        return mDefaultService.uploadFile(requestBody);
    }

    /**
     * Returns 15 delays in seconds: the given first one, then 3 for each of the rest, so 40 gives
     * [40, 3, ..., 3].
     */
    private long[] splitWaitRounds(long firstRoundSeconds) {
        long[] rounds = new long[15];
        for (int i = 0; i < rounds.length; i++) {
            if (i == 0) {
                rounds[i] = firstRoundSeconds;
            } else {
                rounds[i] = 3;
            }
        }
        return rounds;
    }

    /**
     * transform always passes true, so uploads are tagged cn.
     */
    private String getLanguageCode(boolean isCn) {
        return isCn ? "cn" : "en";
    }

}
