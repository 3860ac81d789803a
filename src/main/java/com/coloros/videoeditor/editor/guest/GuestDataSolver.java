/*
 * Turns a list of media id strings into picker items for the editor. startLoading queries the
 * media on a thread-pool job, orders it by the id list, drops items that fail the mime-type,
 * length or size checks, and passes the rest to a FileConvertHelper. When the helper finishes, the
 * solver releases it and builds PickerItemInfo entries, skipping failed conversions and using
 * converted paths where needed. It then posts them to Callback.onItemsReady on the main thread. On
 * the normal path the callbacks run in the order onLoadStart, onConvertEnd, onItemsReady, and the
 * first two run off the main thread.
 */
package com.coloros.videoeditor.editor.guest;

import android.os.Handler;
import android.os.Looper;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.gallery.data.IdListAlbum;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.util.VideoTypeUtils;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Load items info list from given id list
 */
public class GuestDataSolver implements FileConvertHelper.ConvertListener {
    private static final String TAG = "GuestDataSolver";

    private final ArrayList<String> idList;
    private final Callback callback;
    /**
     * Bound to the main looper so onItemsReady on the normal path runs on the UI thread.
     */
    private Handler handler;

    /**
     * Non-null while a conversion is running; release clears it so doConvert can run again.
     */
    private FileConvertHelper fileConvertHelper;

    private GuestDataSolver(ArrayList<String> idList, Callback callback) {
        this.idList = idList;
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null for a null id list, so callers must check the result. The callback may be null.
     */
    public static GuestDataSolver create(ArrayList<String> idList, Callback callback) {
        if (idList == null) {
            Debugger.e(TAG, "create for null id list");
            return null;
        } else {
            return new GuestDataSolver(idList, callback);
        }
    }

    public void startLoading() {
        Debugger.info(TAG, "startLoading");
        BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job() {
            @Override
            public Object run(ThreadPool.JobContext jobContext) {
                Debugger.info(TAG, "startLoading run start");
                List<MediaItem> mediaItemList = loadMediaItems();
                if (callback != null) {
                    // onLoadStart fires only after the media query has finished, not before it.
                    callback.onLoadStart();
                }

                // A null list comes only from a null album query. In that case onItemsReady(null)
                // is called directly on the worker thread, not through the main-thread handler.
                if (mediaItemList == null) {
                    Debugger.e(TAG, "loadMediaItems got null:" + idList);
                    callback.onItemsReady(null);
                    return null;
                }

                Debugger.info(TAG, "loadMediaItems end:size = " + mediaItemList.size());

                // check file info is valid or not
                Iterator<MediaItem> iter = mediaItemList.iterator();
                while (iter.hasNext()) {
                    MediaItem item = iter.next();
                    String mimeType = item.getMediaTypeName();
                    // An item is kept only if its mime type is supported and it passes both the
                    // length and size checks; the others are removed from the list in place.
                    boolean valid = VideoTypeUtils.isSupportedMimeType(
                            BaseApplication.getInstance().getContext(), mimeType) &&
                            VideoTypeUtils.isLongEnough(item) && VideoTypeUtils.hasValidSize(item);
                    if (!valid) {
                        iter.remove();
                    }
                }
                Debugger.info(TAG, "support edit mediaItems:size = " + mediaItemList.size());

                doConvert(mediaItemList);
                return null;
            }
        });
    }

    /**
     * A null source gives null. Otherwise, items that needed conversion and failed are left out,
     * and the rest keep their original order.
     */
    private List<PickerUtils.PickerItemInfo> buildPickerItems(List<ConvertInfo> souceList) {
        if (souceList == null) {
            Debugger.e(TAG, "convertInfoToPickerItem return null");
            return null;
        }
        List<PickerUtils.PickerItemInfo> result = new ArrayList<>();
        for (ConvertInfo src : souceList) {
            if (src.needConvert && src.convertFailed) {
                Debugger.e(TAG, "convert failed skip:" + src.srcFilePath);
                continue;
            }
            PickerUtils.PickerItemInfo item = new PickerUtils.PickerItemInfo();
            // Source type 4 maps to picker type 0; every other type maps to 1.
            if (src.mediaType == 4) {
                item.mediaType = 0;
            } else {
                item.mediaType = 1;
            }
            item.duration = src.duration;
            if (src.needConvert) {
                item.path = src.convertFilePath;
            } else {
                item.path = src.srcFilePath;
            }
            item.srcFilePath = src.srcFilePath;
            item.fileSystemPath = src.fileSystemPath;
            // True whenever a cache path was assigned, which includes items whose converted file
            // already existed and was reused.
            item.needConvert = !TextUtil.isEmpty(src.convertFilePath);
            item.labelNames = src.labelNames;
            result.add(item);
        }
        return result;
    }

    private List<MediaItem> loadMediaItems() {
        IdListAlbum album = new IdListAlbum(IdListAlbum.idListPath,
                BaseApplication.getInstance().getContext());
        album.setIdList(idList);
        // Queries every id in one range, from 0 to the id count, and then reorders the result to
        // match the id list.
        List<MediaItem> rawItemList = album.queryMediaItems(0, idList.size());
        List<MediaItem> mediaItemList = sortItemList(rawItemList, idList);
        Debugger.info(TAG, "loadMediaItems end size = "
                + (mediaItemList == null ? "null" : mediaItemList.size()));
        return mediaItemList;
    }

    /**
     * Follows idList order by parsing each id as an int and matching it against getIndex. For
     * example, ids ["7","3"] give [item 7, item 3]. Null ids are skipped and missing ids are only
     * logged. A non-numeric id throws NumberFormatException from parseInt.
     */
    private List<MediaItem> sortItemList(List<MediaItem> mediaItemList,
            ArrayList<String> idList) {
        if (mediaItemList == null) {
            Debugger.e(TAG, "sortItemList mediaItemList == null");
            return null;
        }
        List<MediaItem> result = new ArrayList<>();
        for (String id : idList) {
            if (id == null) {
                continue;
            }
            int idInt = Integer.parseInt(id);
            for (MediaItem item : mediaItemList) {
                if (item == null) {
                    continue;
                }
                if (item.getIndex() == idInt) {
                    result.add(item);
                }
            }
        }
        if (result.size() != idList.size()) {
            Debugger.e(TAG, "sortItemList result.size() != idList.size()");
        }
        return result;
    }

    /**
     * do convert for mediaItemList
     */
    private void doConvert(List<MediaItem> mediaItemList) {
        if (mediaItemList == null) {
            return;
        }
        // A second call while a helper is active releases that helper and returns without starting
        // a new conversion.
        if (fileConvertHelper != null) {
            Debugger.e(TAG, "doConvert mFileConvertHelper != null, don't support repetitive "
                    + "operation");
            fileConvertHelper.release();
            return;
        }

        Debugger.info(TAG, "doConvert start");
        fileConvertHelper = new FileConvertHelper(mediaItemList);
        fileConvertHelper.setConvertListener(this);
        // Returns right away once an engine conversion is pending; completion arrives through
        // onConvertFinished.
        fileConvertHelper.convertAll();
    }

    @Override
    public void onConvertFinished(List<ConvertInfo> srcList) {
        // Convert end
        if (callback != null) {
            callback.onConvertEnd();
        }
        // Releasing first frees the converter; the srcList built by the helper is still read
        // afterwards to make the picker items.
        release();

        Debugger.info(TAG, "startLoading convert end");
        if (callback != null) {
            final List<PickerUtils.PickerItemInfo> pickerItems = buildPickerItems(srcList);
            // Picker items are built on the current thread and then delivered on the main thread
            // 50 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onItemsReady(pickerItems);
                }
            }, 50);
        }
    }

    /**
     * Call this method to release resources
     */
    public void release() {
        if (fileConvertHelper != null) {
            fileConvertHelper.release();
            fileConvertHelper = null;
        }
    }

    /**
     * Callback when item info ready
     */
    public interface Callback {
        /**
         * On the normal path, called on a worker thread after the media query and before
         * filtering.
         */
        void onLoadStart();

        void onItemsReady(List<PickerUtils.PickerItemInfo> list);

        void onConvertEnd();
    }
}
