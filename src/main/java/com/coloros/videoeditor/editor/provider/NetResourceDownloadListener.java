/*
 * Handles the callbacks for one item, the element at index in list, of one resource type named by
 * the entry's key. It registers the file path so the download can be cancelled, and reports
 * progress under a key for that item. On onErrorMessage it stores the downloaded path in the
 * shared result set and counts the task as finished. A failure code becomes an error on the
 * emitter that all tasks of the same subscriber share.
 */
package com.coloros.videoeditor.editor.provider;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.pojo.template.TemplateResourceSetHelper;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import io.reactivex.ObservableEmitter;

import java.util.List;
import java.util.Map;

class NetResourceDownloadListener implements FileDownloadListener {
    final ResourceDownloadSubscriber owner;
    final Map.Entry entry;
    final ObservableEmitter emitter;
    final List list;
    final int index;
    final TemplateResourceSetHelper.ResourceResultSet resultSet;

    NetResourceDownloadListener(ResourceDownloadSubscriber owner, Map.Entry entry, ObservableEmitter emitter, List list, int index, TemplateResourceSetHelper.ResourceResultSet resultSet) {
        this.owner = owner;
        this.entry = entry;
        this.emitter = emitter;
        this.list = list;
        this.index = index;
        this.resultSet = resultSet;
    }

    @Override
    public void onComplete(String filePath) {
        Debugger.logDebug(ResourceProvider.TAG,
                "downloadResource, onStart, type:" + (String) entry.getKey());
        synchronized (owner.provider) {
            // Keyed by file path so that clearCache can map the path back to its type and that
            // type's executor.
            owner.provider.taskTypes.put(filePath, (String) entry.getKey());
        }
    }

    @Override
    public void onProgress(int progress) {
        synchronized (owner.lock) {
            if (emitter != null && emitter.isDisposed()) {
                Debugger.logDebug(ResourceProvider.TAG,
                        "downLoadNetResource,onProgress downEmitter.isDisposed");
                return;
            }
        }
        // A key such as "sticker/12", built as type/id, keeps each item's progress in its own
        // entry of the subscriber's map, so items of one type do not overwrite each other.
        owner.updateProgress(progress, owner.needLocal,
                (String) entry.getKey() + "/" + String.valueOf(list.get(index)), owner.listener);
    }

    @Override
    public void onErrorMessage(String destFilePath) {

        Debugger.logDebug(ResourceProvider.TAG,
                "downloadResource onFinish type:" + (String) entry.getKey() + ",index:" + index + ",id:"
                        + String.valueOf(list.get(index)) + ", destFilePath: " + destFilePath);

        // This must run before onTaskFinished, because the last task to finish emits resultSet,
        // and this item's path has to be in it by then.
        resultSet.addResourceResult((String) entry.getKey(),
                list.get(index), destFilePath);
        owner.onTaskFinished(emitter, resultSet);
    }

    @Override
    public void onFailed(int code) {
        try {
            synchronized (owner.lock) {
                emitter.tryOnError(new Throwable("error: "
                        + entry.getValue() + list.get(index)
                        + " errorCode:" + code));
            }
        } catch (Throwable t) {
        }
    }
}
