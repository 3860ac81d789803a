/*
 * Base for collections of media. Its defaults describe an empty set with no subsets, so subclasses
 * override the paging, count and subset methods they support. Listeners are held in a WeakHashMap
 * guarded by listenerLock, and onChanged, the ChangeNotifier callback, calls onContentChanged on
 * each registered listener. getCoverItem is built only on getMediaItems and the subset methods, so
 * it works for any subclass that overrides them.
 */
package com.coloros.videoeditor.gallery.data;

import com.coloros.common.thread.Future;
import com.coloros.common.utils.Debugger;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class MediaSet extends MediaObject implements ChangeNotifier.ChangeNotifierCallback {
    /**
     * A future that is already done and yields 0 without running anything; cancel and waitDone do
     * nothing.
     */
    private static final Future<Integer> emptyFuture = new Future<Integer>() {
        @Override
        public void cancel() {
        }

        @Override
        public Integer get() {
            return getEmptyResult();
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public void waitDone() {
        }

        public Integer getEmptyResult() {
            return 0;
        }
    };
    protected final Object lock = new Object();
    private final Object listenerLock = new Object();
    protected String name;
    /**
     * Listeners are weak keys, so a listener with no other reference can drop out without
     * removeContentListener; the stored values are always null.
     */
    private WeakHashMap<ContentListener, Object> listeners = new WeakHashMap<>();

    public abstract String getFullName();

    public abstract long getLastModified();

    public MediaSet(Path path, long version) {
        super(path, version);
    }

    public int getTotalMediaCount() {
        return 0;
    }

    public List<MediaItem> getMediaItems(int start, int count) {
        return new ArrayList<>();
    }

    public List<MediaItem> getItemsPage(int start, int count) {
        return new ArrayList<>();
    }

    public List<MediaItem> getItemsPageWithFlags(int start, int count, int flags) {
        return new ArrayList<>();
    }

    public List<MediaDirInfo> getDirInfos(int start, int count) {
        return new ArrayList<>();
    }

    public List<MediaDirInfo> getDirInfosPage(int start, int count) {
        return new ArrayList<>();
    }

    public List<MediaSet> getSubSets() {
        return null;
    }

    /**
     * Takes the first item of this set. If there is none, asks each subset in index order and
     * returns the first cover found, recursing down the tree; returns null when no set in the tree
     * has items.
     */
    public MediaItem getCoverItem() {
        List<MediaItem> list = getMediaItems(0, 1);
        if (list.size() > 0) {
            return list.get(0);
        }
        int subSetCount = getSubSetCount();
        for (int i = 0; i < subSetCount; i++) {
            MediaItem cover = getSubSet(i).getCoverItem();
            if (cover != null) {
                return cover;
            }
        }
        return null;
    }

    public int getSubSetCount() {
        return 0;
    }

    /**
     * A subclass that returns a nonzero getSubSetCount must also override this, or getCoverItem
     * throws.
     */
    public MediaSet getSubSet(int index) {
        throw new IndexOutOfBoundsException();
    }

    /**
     * Adding a listener twice only logs, so it is still called once per change.
     */
    public void addContentListener(ContentListener listener) {
        synchronized (this.listenerLock) {
            if (this.listeners.containsKey(listener)) {
                Debugger.logDebug("MediaSet", "addContentListener, already add this listener");
            } else {
                this.listeners.put(listener, null);
            }
        }
    }

    public void removeContentListener(ContentListener listener) {
        synchronized (this.listenerLock) {
            if (!this.listeners.containsKey(listener)) {
                Debugger.logDebug("MediaSet", "removeContentListener, listener do not exist");
            } else {
                this.listeners.remove(listener);
            }
        }
    }

    @Override
    public void onChanged() {
        // Listeners are called while listenerLock is held, so adds and removes on other threads
        // wait until all listeners have returned.
        synchronized (this.listenerLock) {
            for (ContentListener listener : this.listeners.keySet()) {
                listener.onContentChanged();
            }
        }
    }

    public String getName() {
        return this.name;
    }

    /** Secondary text of the set; none unless a subclass supplies one (as MediaItem.getSubtitle). */
    public String getSubtitle() {
        return null;
    }
}
