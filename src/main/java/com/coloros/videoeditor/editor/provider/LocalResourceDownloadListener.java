/*
 * Handles the callbacks of the single local-resource download started by
 * ResourceDownloadSubscriber.downloadLocal. It forwards progress under the "local" key, counts the
 * task as finished when onErrorMessage arrives, and turns a failure code into an error on the
 * emitter it shares with the other tasks.
 */
package com.coloros.videoeditor.editor.provider;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.pojo.template.TemplateResourceSetHelper;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import io.reactivex.ObservableEmitter;

class LocalResourceDownloadListener implements FileDownloadListener {
    final ResourceDownloadSubscriber owner;
    final ObservableEmitter emitter;
    final TemplateResourceSetHelper.ResourceResultSet resultSet;

    LocalResourceDownloadListener(ResourceDownloadSubscriber owner, ObservableEmitter emitter, TemplateResourceSetHelper.ResourceResultSet resultSet) {
        this.owner = owner;
        this.emitter = emitter;
        this.resultSet = resultSet;
    }
    @Override
    public void onComplete(String filePath) {
        // Records the path under the provider's monitor so that ResourceProvider.clearCache can
        // map it to the "local" executor and cancel this download.
        synchronized (owner.provider) {
            owner.provider.taskTypes.put(filePath, "local");
        }
    }

    @Override
    public void onProgress(int progress) {
        // Progress that arrives after the downstream was disposed is dropped and never reaches the
        // shared progress map.
        synchronized (owner.lock) {
            if (emitter != null && emitter.isDisposed()) {
                Debugger.logDebug(ResourceProvider.TAG,
                        "downloadLocalResource,onProgress downEmitter.isDisposed");
                return;
            }
        }
        owner.updateProgress(progress, owner.needLocal,
                "local", owner.listener);
    }

    @Override
    public void onErrorMessage(String filePath) {
        // Only raises the finish count; unlike the net listener, it adds nothing to the result
        // set.
        owner.onTaskFinished(emitter, resultSet);
    }

    @Override
    public void onFailed(int code) {
        try {
            synchronized (owner.lock) {
                Debugger.logDebug(ResourceProvider.TAG,
                        "downloadLocalResource onError errorCode:"
                                + code);
                emitter.tryOnError(new Throwable("downLocalResource error errorCode:"
                        + code));
            }
        } catch (Throwable t) {
        }
    }


}
