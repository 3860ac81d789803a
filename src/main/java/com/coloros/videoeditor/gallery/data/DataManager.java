/*
 * Process-wide singleton that turns Paths into media objects and fans out media-store change
 * events. An object comes first from the Path itself and otherwise from the source named by the
 * path's first segment. For each watched URI, one observer is registered with the ContentResolver
 * on the main looper. That observer holds its notifiers weakly and, on a change, marks all of them
 * dirty before dispatching to any.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;

public class DataManager {
    private static volatile DataManager instance;
    private Context appContext;
    /**
     * Keyed by source name; LinkedHashMap keeps the order in which sources were added.
     */
    private HashMap<String, MediaSource> sources = new LinkedHashMap<>();
    private int sourceLoadCount = 0;
    private final Handler mainHandler;
    /**
     * One observer per URI; every access synchronizes on this map.
     */
    private HashMap<Uri, NotifyBroker> brokers = new HashMap<>();

    private DataManager(Context context) {
        appContext = context.getApplicationContext();
        mainHandler = new Handler(context.getMainLooper());
        initSources();
    }

    /**
     * Double-checked locking on the volatile field; the instance keeps only the application
     * context.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    Context context = AppUtil.getInstance().getAppGlobal().getAppContext();
                    instance = new DataManager(context);
                }
            }
        }
        return instance;
    }
    /**
     * Returns at once when sources already exist, so a second call never adds a duplicate
     * LocalSource.
     */
    public synchronized void initSources() {
        if (!sources.isEmpty()) {
            return;
        }
        addSource(new LocalSource(appContext));
        if (sourceLoadCount > 0) {
            for (MediaSource source : sources.values()) {
                source.release();
            }
        }
    }

    void addSource(MediaSource source) {
        sources.put(source.getName(), source);
    }

    /**
     * Returns only the object already bound to the path; nothing is created.
     */
    public MediaObject peekMediaObject(Path path) {
        return path.getObject();
    }

    /**
     * A null path, an unknown source, or a source that returns null or throws all give null; each
     * case except the null path is logged.
     */
    public MediaObject loadMediaObject(Path path) {
        if (null == path) {
            return null;
        }

        MediaObject obj = path.getObject();
        if (obj != null) {
            return obj;
        }


        MediaSource source = sources.get(path.getFirstSegment());
        if (source == null) {
            Debugger.logWarn("DataManager", "cannot find media source for path: " + path);
            return null;
        }

        try {
            obj = source.getMediaObject(path);
            if (obj == null) {
                Debugger.logWarn("DataManager", "cannot create media object: " + path);
            }
            return obj;
        } catch (Throwable err) {
            Debugger.logWarnWithThrowable("DataManager", "exception in creating media object: " + path, err);
            return null;
        }
    }

    public MediaSet getMediaSet(Path path) {
        MediaObject obj = loadMediaObject(path);
        if (!(obj instanceof MediaSet)) return null;
        return (MediaSet) obj;
    }

    private static class NotifyBroker extends ContentObserver {

        /**
         * Weak keys let notifiers be collected without unregistering; the values are unused.
         */
        private WeakHashMap<IChangeNotifier, Object> notifiers = new WeakHashMap<>();

        public NotifyBroker(Handler handler) {
            super(handler);
        }

        public synchronized void addNotifier(IChangeNotifier notifier) {
            notifiers.put(notifier, null);
        }

        @Override
        public synchronized void onChange(boolean selfChange) {
            for (IChangeNotifier notifier : notifiers.keySet()) {
                notifier.markDirty(selfChange);
            }

            for (IChangeNotifier notifier : notifiers.keySet()) {
                notifier.dispatchChange(selfChange);
            }
        }
    }

    public void registerNotifier(Uri url, IChangeNotifier notifier) {
        // synchronized(brokers)包裹了所有的对brokers的操作，实现了线程安全
        NotifyBroker broker;
        synchronized (brokers) {
            broker = brokers.get(url);
            if (null == broker) {
                broker = new NotifyBroker(mainHandler);
                // Passing true also reports changes to URIs below this one, such as a single
                // item's URI.
                appContext.getContentResolver().registerContentObserver(url, true, broker);
                brokers.put(url, broker);
            }
        }

        // Added outside the map lock; the broker synchronizes this call itself.
        broker.addNotifier(notifier);
    }

}
