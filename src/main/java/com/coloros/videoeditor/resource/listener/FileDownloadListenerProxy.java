/*
 * Wraps a FileDownloadListener and forwards each of its four callbacks by posting a Runnable to
 * the MainSwitchHandler singleton. The wrapped listener therefore runs when that handler executes
 * the task, not on the caller's thread. Arguments are captured as they are at call time, and each
 * call is posted separately.
 */
package com.coloros.videoeditor.resource.listener;

import com.coloros.common.networklib.utils.MainSwitchHandler;

public class FileDownloadListenerProxy implements FileDownloadListener {
    private FileDownloadListener listener;

    public FileDownloadListenerProxy(FileDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(final String result) {
        // With a null listener nothing is posted, so a proxy built around null swallows every
        // callback; the field is only set in the constructor, so this check cannot change later.
        if (listener != null) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(result);
                }
            });
        }
    }

    @Override
    public void onProgress(final int progress) {
        if (listener != null) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress);
                }
            });
        }
    }

    @Override
    public void onErrorMessage(String msg) {
        if (listener != null) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onErrorMessage(msg);
                }
            });
        }
    }

    @Override
    public void onFailed(final int errorCode) {
        if (listener != null) {
            MainSwitchHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(errorCode);
                }
            });
        }
    }
}
