/*
 * Sorts the media folders found in MediaStore into three sets of bucket ids, using folder lists
 * from app resources: white-listed folders, black-listed folders, and media folders that are in
 * the media white list and not black-listed. The single instance from getInstance holds a
 * ChangeNotifier on the external files uri. isWhiteListed and the bucket getters first call
 * refreshIfNeeded, which queries again only when the notifier reports a change. The bucket arrays
 * are static, and the getters hand out clones.
 */
package com.coloros.videoeditor.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.Environment;
import com.coloros.common.utils.File;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.gallery.R;

import java.util.HashMap;

public class WhiteList {
    private static final Uri[] contentUris = new Uri[]{MediaStore.Files.getContentUri("external")};
    /**
     * The three lists are read from resources during class initialization, so the application
     * context must already be available when this class is first used.
     */
    private static final String[] folderWhiteList = AppUtil.getInstance().getAppGlobal().getContext().getResources().getStringArray(R.array.folder_white_list);
    private static final String[] folderBlackList = AppUtil.getInstance().getAppGlobal().getContext().getResources().getStringArray(R.array.folder_black_list);
    private static final String[] mediaWhiteList = AppUtil.getInstance().getAppGlobal().getContext().getResources().getStringArray(R.array.media_white_list);
    /**
     * Chosen once at class load: relative_path when the app targets Q, otherwise _data, a full
     * file path that toFolderPath reduces to a folder.
     */
    public static String[] columns = null;
    private static volatile WhiteList instance = null;
    private static SparseArray<String> mediaBuckets = new SparseArray<>();
    private static SparseArray<String> blackBuckets = new SparseArray<>();
    private static SparseArray<String> whiteBuckets = new SparseArray<>();
    private ChangeNotifier notifier = new ChangeNotifier(contentUris);

    static {
        if (AppUtil.getInstance().getAppGlobal().isTargetQ()) {
            columns = new String[]{"bucket_id", "relative_path"};
        } else {
            columns = new String[]{"bucket_id", "_data"};
        }
    }

    /**
     * Double-checked locking; instance is volatile, so another thread sees a fully built object.
     */
    public static WhiteList getInstance() {
        if (instance == null) {
            synchronized (WhiteList.class) {
                if (instance == null) {
                    instance = new WhiteList();
                }
            }
        }
        return instance;
    }

    public synchronized void refresh() {
        // The subquery keeps one _id per bucket among images and videos (media_type 1 and 3), so
        // the loop sees one row, and one folder, per bucket.
        String selections = "_id in (select _id from files where media_type in (1,3) group by bucket_id)";
        ContentResolver resolver = AppUtil.getInstance().getAppGlobal().getContext().getContentResolver();
        Cursor cursor = null;
        // The cursor is closed on each exit: after the loop, when the query returns null, after a
        // caught Exception, and before any other Throwable is rethrown.
        try {
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), columns, selections, null, null);
            if (cursor != null) {
                new HashMap<>();
                while (cursor.moveToNext()) {
                    String folder = null;
                    int bucketId = cursor.getInt(cursor.getColumnIndex("bucket_id"));
                    if (AppUtil.getInstance().getAppGlobal().isTargetQ()) {
                        folder = cursor.getString(cursor.getColumnIndex("relative_path"));
                        Debugger.logDebug("WhiteList", "init : target Q :" + folder);
                    } else {
                        folder = toFolderPath(cursor.getString(cursor.getColumnIndex("_data")));
                        Debugger.logDebug("WhiteList", "init : below Q :" + folder);
                    }
                    // The white and black checks are independent, so one folder can land in both
                    // whiteBuckets and blackBuckets; only mediaBuckets leaves out black-listed
                    // folders.
                    if (isInFolderWhiteList(folder)) {
                        whiteBuckets.put(bucketId, folder);
                    }
                    boolean inBlackList = false;
                    if (isInFolderBlackList(folder)) {
                        inBlackList = true;
                        blackBuckets.put(bucketId, folder);
                    }
                    if (!inBlackList && isInMediaWhiteList(folder)) {
                        mediaBuckets.put(bucketId, folder);
                    }
                }
                Utils.closeQuietly(cursor);
                return;
            }
            Utils.closeQuietly(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.closeQuietly(cursor);
            return;
        } catch (Throwable th) {
            Utils.closeQuietly(cursor);
            throw th;
        }
    }

    private synchronized boolean isInFolderWhiteList(String path) {
        if (!TextUtils.isEmpty(path)) {
            path = path.toLowerCase();
            for (String w : folderWhiteList) {
                if (!TextUtils.isEmpty(w)) {
                    w = w.toLowerCase();
                }
                if (path.startsWith(w) || (w.endsWith("/*") && path.startsWith(w.substring(0, w.lastIndexOf("/*") + 1)))) {
                    return true;
                }
            }
        }
        Debugger.logDebug("WhiteList", "checkFolderWhiteList: not :" + path);
        return false;
    }

    /**
     * Same matching as isInFolderWhiteList, against the folder black list.
     */
    private synchronized boolean isInFolderBlackList(String path) {
        if (!TextUtils.isEmpty(path)) {
            path = path.toLowerCase();
            for (String w : folderBlackList) {
                if (!TextUtils.isEmpty(w)) {
                    w = w.toLowerCase();
                }
                if (path.startsWith(w) || (w.endsWith("/*") && path.startsWith(w.substring(0, w.lastIndexOf("/*") + 1)))) {
                    return true;
                }
            }
        }
        Debugger.logDebug("WhiteList", "checkFolderBlackList: not :" + path);
        return false;
    }

    /**
     * Same matching as isInFolderWhiteList, against the media white list; unlike the lookups
     * below, it does not refresh first.
     */
    public synchronized boolean isInMediaWhiteList(String path) {
        if (!TextUtils.isEmpty(path)) {
            path = path.toLowerCase();
            for (String w : mediaWhiteList) {
                if (!TextUtils.isEmpty(w)) {
                    w = w.toLowerCase();
                }
                if (path.startsWith(w) || (w.endsWith("/*") && path.startsWith(w.substring(0, w.lastIndexOf("/*") + 1)))) {
                    return true;
                }
            }
        }
        Debugger.logDebug("WhiteList", "checkMediaWhiteList: not :" + path);
        return false;
    }

    /**
     * Refreshes only when consumeDirty returns true. Callers hold the instance lock, so a refresh
     * never overlaps a lookup.
     */
    private synchronized void refreshIfNeeded() {
        if (this.notifier.consumeDirty()) {
            refresh();
        }
    }

    /**
     * True when whiteBuckets holds a folder for this bucket id that TextUtil.isEmpty does not
     * report as empty.
     */
    public synchronized boolean isWhiteListed(int key) {
        boolean whiteListed;
        refreshIfNeeded();
        if (TextUtil.isEmpty(whiteBuckets.get(key))) {
            whiteListed = false;
        } else {
            whiteListed = true;
        }
        return whiteListed;
    }

    public synchronized SparseArray<String> getMediaBuckets() {
        refreshIfNeeded();
        // Returns a clone, so a caller editing the result does not change the stored array.
        return mediaBuckets.clone();
    }

    public synchronized SparseArray<String> getBlackBuckets() {
        refreshIfNeeded();
        return blackBuckets.clone();
    }

    /**
     * Cuts at the first storage root from Environment.getAllPaths that occurs in the path,
     * dropping that root and the one character after it; the path is returned unchanged when no
     * root occurs.
     */
    private String stripStoragePrefix(String path) {
        for (String prefix : Environment.getAllPaths(AppUtil.getInstance().getAppGlobal().getContext())) {
            int index = path.indexOf(prefix);
            if (index >= 0) {
                return path.substring(index + prefix.length() + 1);
            }
        }
        return path;
    }

    /**
     * Keeps the part up to and including the last File.SEPARATOR. With a storage root of
     * /storage/emulated/0 and a separator of '/', the path /storage/emulated/0/DCIM/Camera/a.jpg
     * becomes DCIM/Camera/. Returns File.SEPARATOR when no separator remains, and null for an
     * empty result.
     */
    private String toFolderPath(String path) {
        String relative = stripStoragePrefix(path);
        if (TextUtils.isEmpty(relative)) {
            return null;
        }
        int lastIndex = relative.lastIndexOf(File.SEPARATOR);
        if (lastIndex >= 0) {
            return relative.substring(0, lastIndex + 1);
        }
        return File.SEPARATOR;
    }
}
