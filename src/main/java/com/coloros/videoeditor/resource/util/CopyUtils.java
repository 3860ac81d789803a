/*
 * Copies bytes from an input stream into a file or output stream, reporting start, progress,
 * finish and failure through a FileDownloadListener. copyFile and copyFileWithMode open the
 * destination file, then either copy on the calling thread or use the Rx path in copyNormalAsync.
 * Both paths end in copyNormal, which runs the byte loop and closes both streams. The async path
 * runs that loop on an IO scheduler and hands progress, finish and failure back on the Android
 * main thread. In every path the listener's onComplete marks the start of copying and
 * onErrorMessage marks the end.
 */
package com.coloros.videoeditor.resource.util;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyUtils {
    private static final String TAG = CopyUtils.class.getSimpleName();

    /**
     * Always takes the asynchronous path, so it returns before copying finishes and the listener
     * hears about the result later.
     */
    public static void copyFile(InputStream inputStream, String destFilePath, FileDownloadListener listener) {
        copyFileWithMode(false, inputStream, destFilePath, listener);
    }

    /**
     * Opening the FileOutputStream creates or truncates the destination. If opening fails, or the
     * close after a sync copy throws, the listener gets onFailed(2), the same code copyNormal uses
     * for a null stream. With isSync true, the whole copy and every listener call happen on the
     * calling thread before this method returns.
     */
    public static void copyFileWithMode(boolean isSync, InputStream inputStream, String destFilePath, FileDownloadListener listener) {
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(destFilePath);
            if (isSync) {
                Debugger.logDebug(TAG, "copyNormal sync to start");
                copyNormal(inputStream, fileOutputStream, destFilePath, listener);
                fileOutputStream.close();
                Debugger.logDebug(TAG, "copyNormal sync finished fileOutputStream.close");
                return;
            }
            // Returns at once; from here the async path owns fileOutputStream, and copyNormal
            // closes it through its buffered wrapper.
            copyNormalAsync(inputStream, fileOutputStream, destFilePath, listener);
        } catch (IOException e) {
            Debugger.logError(TAG, "copyNormal, e=" + e.getMessage());
            if (listener != null) {
                listener.onFailed(2);
            }
        }
    }

    /**
     * Runs copyNormal inside an Observable that subscribes on Schedulers.io() and observes on the
     * Android main thread. The byte loop stays off the main thread, while progress, finish and
     * failure reach the listener on the main thread. listener must be non-null here, because every
     * callback below calls it without a check.
     */
    public static void copyNormalAsync(InputStream inputStream, OutputStream outputStream, String destFilePath, FileDownloadListener listener) {
        Debugger.logDebug(TAG, "copyNormalAsync start");
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override // io.reactivex.ObservableOnSubscribe
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                Debugger.logDebug(CopyUtils.TAG, "copyNormalAsync in subscribe start");
                // The inner listener turns copyNormal's callbacks into emitter events: progress
                // becomes onNext, finish becomes onComplete, and failure becomes an error whose
                // message carries the code.
                CopyUtils.copyNormal(inputStream, outputStream, destFilePath, new FileDownloadListener() {
                    @Override // com.coloros.videoeditor.resource.listener.FileDownloadListener
                    public void onComplete(String filePath) {
                        Debugger.logDebug(CopyUtils.TAG, "copyNormalAsync in subscribe callback onStart");
                        // Unlike the other callbacks, this start signal is not routed through the
                        // emitter, so it reaches the caller on the IO thread before any progress.
                        listener.onComplete(filePath);
                    }

                    @Override // com.coloros.videoeditor.resource.listener.FileDownloadListener
                    public void onProgress(int progress) {
                        // Boxed so it can travel as an onNext item and be forwarded on the main
                        // thread by the Observer below.
                        emitter.onNext(Integer.valueOf(progress));
                    }

                    @Override // com.coloros.videoeditor.resource.listener.FileDownloadListener
                    public void onErrorMessage(String errMsg) {
                        Debugger.logDebug(CopyUtils.TAG, "copyNormalAsync in subscribe callback onFinish destFilePath:" + errMsg);
                        // Ends the stream; the Observer's onComplete then passes destFilePath to
                        // the outer listener's onErrorMessage on the main thread.
                        emitter.onComplete();
                        Utils.closeQuietly(inputStream);
                        Utils.closeQuietly(outputStream);
                    }

                    @Override // com.coloros.videoeditor.resource.listener.FileDownloadListener
                    public void onFailed(int errCode) {
                        Debugger.logDebug(CopyUtils.TAG, "copyNormalAsync in subscribe callback onError errCode:" + errCode);
                        // The code travels as the Throwable message so that onError below can
                        // parse it back. tryOnError does not throw if the emitter is already
                        // finished or disposed.
                        emitter.tryOnError(new Throwable(String.valueOf(errCode)));
                        Utils.closeQuietly(inputStream);
                        Utils.closeQuietly(outputStream);
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Integer>() {
            @Override // io.reactivex.Observer
            public void onSubscribe(Disposable disposable) {
                Debugger.logDebug(CopyUtils.TAG, "copyNormalAsync in Observer callback onSubscribe " + disposable);
            }

            @Override // io.reactivex.Observer
            public void onNext(Integer integer) {
                publishProgress(integer);
            }

            public void publishProgress(Integer integer) {
                listener.onProgress(integer.intValue());
            }

            @Override // io.reactivex.Observer
            public void onError(Throwable throwable) {
                try {
                    // Reverses the encoding from the inner onFailed: message "1" becomes
                    // onFailed(1). A message that is not a number is only logged, and the listener
                    // hears nothing.
                    int errCode = Integer.parseInt(throwable.getMessage());
                    listener.onFailed(errCode);
                } catch (Exception ex) {
                    Debugger.logError(CopyUtils.TAG, "copyNormalAsync in Observer. ex" + ex.getMessage());
                }
                Debugger.logDebug(CopyUtils.TAG, "copyNormalAsync in Observer callback onError " + throwable.getMessage() + "\nto close stream");
            }

            @Override // io.reactivex.Observer
            public void onComplete() {
                // This is the finish signal, carrying destFilePath, which matches what copyNormal
                // sends at end of stream.
                listener.onErrorMessage(destFilePath);
                Debugger.logDebug(CopyUtils.TAG, "copyNormalAsync in Observer callback onComplete  to close stream");
            }
        });
    }

    /**
     * Null streams fail with code 2, and read or write failures fail with code 1. onComplete
     * fires before the first read as the start signal. Both streams are closed before return,
     * including the ones the caller passed in.
     */
    public static void copyNormal(InputStream inputStream, OutputStream outputStream, String destFilePath, FileDownloadListener listener) {
        if (inputStream == null || outputStream == null) {
            if (listener != null) {
                listener.onFailed(2);
            }
            return;
        }
        Debugger.logDebug(TAG, "copyNormal with stream. destFilePath:" + destFilePath + " start thread:" + Thread.currentThread().getId() + " " + Thread.currentThread().getName());
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
        try {
            // Copies in chunks of at most 1024 bytes.
            byte[] buffer = new byte[1024];
            int progress = 0;
            // available() is read once, before copying starts, and serves as the total for every
            // percentage, so the progress figures are only as exact as that estimate.
            float totalLen = (float) inputStream.available();
            float currentDataLen = 0.0f;
            if (listener != null) {
                listener.onComplete(destFilePath);
            }
            while (true) {
                int count = bufferedInputStream.read(buffer, 0, buffer.length);
                if (count != -1) {
                    bufferedOutputStream.write(buffer, 0, count);
                    // Flushing after each chunk pushes it to the underlying stream before progress
                    // is reported for it.
                    bufferedOutputStream.flush();
                    currentDataLen += (float) count;
                    if (listener != null) {
                        // Rounds to the nearest whole percent. With totalLen 2048, the first
                        // 1024-byte chunk gives 1024/2048*100+0.5 = 50.5, stored as 50, and the
                        // second chunk gives 100.
                        progress = (int) (((currentDataLen / totalLen) * 100.0f) + 0.5f);
                        listener.onProgress(progress);
                    }
                } else {
                    if (listener != null) {
                        // Reached only at end of stream; this is the success signal.
                        listener.onErrorMessage(destFilePath);
                    }
                    break;
                }
            }
        } catch (Exception e3) {
            // Any exception while reading or writing, including unchecked ones, ends the copy with
            // code 1, and the bytes already written stay in the destination.
            Debugger.logError(TAG, "copyNormal e:" + e3.getMessage());
            if (listener != null) {
                listener.onFailed(1);
            }
        } finally {
            Debugger.logDebug(TAG, "copyNormal with stream. to close stream");
            try {
                // Closing the buffered wrappers also closes the caller's streams. If the input
                // close throws, the output close on the next line does not run.
                bufferedInputStream.close();
                bufferedOutputStream.close();
            } catch (IOException e4) {
                Debugger.logError(TAG, "copyNormal finally. e" + e4.getMessage());
            }
        }
    }
}
