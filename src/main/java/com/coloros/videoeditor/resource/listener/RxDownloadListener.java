/*
 * Download listener that also receives the RxJava Disposable of its subscription.
 */
package com.coloros.videoeditor.resource.listener;

import io.reactivex.disposables.Disposable;

public interface RxDownloadListener extends DownloadListener {
    /**
     * 订阅
     * @param d 订阅对象
     */
    void onSubscribe(Disposable d);
}
