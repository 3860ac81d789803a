/*
 * Watches one or more media-store URIs through DataManager and records, in an atomic flag, whether
 * content changed since the owner last called consumeDirty. The flag starts set, so the first
 * consumeDirty reports a change. An optional callback is told of changes once per consume cycle,
 * unless repeatNotify is set.
 */
package com.coloros.videoeditor.gallery.data;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicBoolean;

public class ChangeNotifier implements IChangeNotifier {
    private AtomicBoolean dirty = new AtomicBoolean(true);
    private ChangeNotifierCallback callback;
    private boolean notified = false;
    private boolean repeatNotify = false; // set to true to notify the callback on every content change
    public ChangeNotifier(Uri... contentUris) {
        if (null != contentUris) {
            for (Uri contentUri : contentUris) {
                DataManager dataManager = DataManager.getInstance();
                dataManager.registerNotifier(contentUri, this);
            }
        }
    }

    public ChangeNotifier(ChangeNotifierCallback callback, Uri... contentUris) {
        this(contentUris);
        this.callback = callback;
    }

    /**
     * Atomically clears the flag and re-arms the callback; returns true only if a change was
     * pending.
     */
    public boolean consumeDirty() {
        boolean result = dirty.compareAndSet(true, false);
        notified = false;
        return result;
    }

    @Override
    public void markDirty(boolean self) {
        dirty.set(true);
    }

    @Override
    public void dispatchChange(boolean self) {
        if (null != callback && dirty.get() && !notified) {
            callback.onChanged();
            if (!repeatNotify) {
                notified = true;
            }
        }
    }

    public interface ChangeNotifierCallback {
        void onChanged();
    }

}
