/*
 * Pages media items from the media set at the param's path and accumulates them in one list. A
 * fresh load starts at 0 and asks for the most of 500, the number already held and the param's
 * requested count. An append load starts at itemCount and asks for 500. preProcessData merges each
 * page into items and records whether the page was empty. tryLoadNextPage starts an append load
 * when the visible index nears the end of what is loaded.
 */
package com.coloros.videoeditor.gallery.dataloader.impl;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.data.DataManager;
import com.coloros.videoeditor.gallery.data.LocalMixAlbum;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.MediaSet;
import com.coloros.videoeditor.gallery.dataloader.BaseDataLoader;
import com.coloros.videoeditor.gallery.dataloader.param.MediaLoadParam;

import java.util.ArrayList;
import java.util.List;

public class MediaDataLoader extends BaseDataLoader<List<MediaItem>, MediaLoadParam> {
    private com.coloros.videoeditor.gallery.data.MediaSet mediaSet = null;
    private List<MediaItem> items = new ArrayList<>();
    /**
     * Mirrors items.size() after each merge; it is the start offset for the next append page.
     */
    private int itemCount;
    private boolean noMoreData = false;

    @Override
    protected List<MediaItem> loadData(MediaLoadParam loadParam, boolean append) {
        Debugger.logInfo("MediaDataLoader", "loadData, more=" + append);
        mediaSet = DataManager.getInstance().getMediaSet(loadParam.getPath());
        if (mediaSet != null) {
            // Example: with 1000 items held, an append load asks for items 1000 to 1499.
            int start = itemCount;
            int count = 500;
            if (!append) {
                if (items != null && !items.isEmpty()) {
                    // Reloading at least as many items as are already held refreshes the whole
                    // shown range in one page; with 1200 held, count becomes 1200.
                    count = Math.max(items.size(), 500);
                }
                // A requested count such as 800 raises the default 500 to 800.
                count = Math.max(loadParam.getCount(), count);
                start = 0;
            }
            // Reset so the requested count applies to one load only; later reloads size from items
            // or 500.
            loadParam.setCount(0);
            Debugger.logDebug("MediaDataLoader", "loadData,start=" +start+";count="+count);
            // Registering makes content changes call onContentChanged, which starts a fresh
            // non-append load.
            mediaSet.addContentListener(this);
            long startTime = System.currentTimeMillis();
            // When the param is selected and the set is a LocalMixAlbum, the page is fetched with
            // the param's index as flags.
            if (loadParam.isSelected() && mediaSet instanceof LocalMixAlbum) {
                Debugger.logDebug("MediaDataLoader", "loadData,singleDir");
                List<MediaItem> mediaItemList =
                        mediaSet.getItemsPageWithFlags(start, count, loadParam.getIndex());
                Debugger.logDebug("MediaDataLoader",
                        "MediaDataLoader load data use time: " + Debugger.formatElapsed(startTime));
                return mediaItemList;
            } else {
                List<MediaItem> mediaItemList = mediaSet.getMediaItems(start, count);
                Debugger.logInfo("MediaDataLoader",
                        "MediaDataLoader load data use time: " + Debugger.formatElapsed(startTime));
                return mediaItemList;
            }
        }
        // A null result reaches preProcessData as an empty page, which clears items on a fresh
        // load and sets noMoreData.
        return null;
    }

    @Override
    public void tryLoadNextPage(int endMediaItemIndex) {
        // Skips while a request is queued or running, so one scroll position cannot post several
        // append pages.
        if (loading) {
            Debugger.logDebug("MediaDataLoader","tryLoadNextPage mLoading = true");
            return;
        }

        // Set by the last empty page; a later non-empty fresh load clears it.
        if (noMoreData) {
            return;
        }

        // load the next page once the index comes within 250 items of the end
        if (itemCount - 250 > 0) {
            // Example: with 500 items, an index of 250 or more triggers a load and 249 does not;
            // with 250 or fewer items no page is requested.
            if (endMediaItemIndex >= itemCount - 250) {
                Debugger.logInfo("MediaDataLoader","tryLoadNextPage " + endMediaItemIndex);
                if (loadParam != null && callback != null) {
                    // The base callback receives false for loadMore; the append flag is what makes
                    // this load continue from itemCount.
                    loadMore = false;
                    loading = true;
                    requestLoad(loadParam, callback.get(), loadMore, true);
                }
            }
        }
    }

    @Override
    protected List<MediaItem> preProcessData(List<MediaItem> mediaItems, boolean append) {

        // Copying turns a null page into an empty list, so the merge below never handles null.
        List<MediaItem> mediaItemList = new ArrayList<>();
        if (mediaItems != null) {
            mediaItemList.addAll(mediaItems);
        }
        Debugger.logInfo("MediaDataLoader","preProcessData ");
        noMoreData = mediaItemList.isEmpty();
        if (!append) {
            // A fresh load replaces the held items instead of extending them.
            items.clear();
        }
        items.addAll(mediaItemList);
        itemCount = items.size();

        // The same list instance is returned after every load and is changed on the loader thread
        // by later loads.
        return items;
    }

    @Override
    public void release() {
        // The thread is stopped first, so no load can register the listener again after it is
        // removed.
        super.release();
        if (mediaSet != null) {
            mediaSet.removeContentListener(this);
        }
    }
}
