/*
 * Pages media items of the media set at the param's path, using the same scheme as the general
 * media loader. A fresh load starts at 0 and asks for 500 or the number already held, whichever is
 * larger. An append load starts at itemCount with 500. preProcessData merges pages into one shared
 * list and records an empty page as the end of the data. tryLoadNextPage requests an append page
 * near the end of what is loaded.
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

public class MediaVideoDataLoader extends BaseDataLoader<List<MediaItem>, MediaLoadParam> {
    private com.coloros.videoeditor.gallery.data.MediaSet mediaSet = null;
    private List<MediaItem> items = new ArrayList<>();
    private int itemCount;
    private boolean noMoreData = false;

    @Override
    protected List<MediaItem> loadData(MediaLoadParam loadParam, boolean append) {
        Debugger.logInfo("MediaVideoDataLoader", "loadData,");
        mediaSet = DataManager.getInstance().getMediaSet(loadParam.getPath());
        if (mediaSet != null) {
            // Example: with 750 items held, an append load asks for items 750 to 1249.
            int start = itemCount;
            int count = 500;
            if (!append) {
                if (items != null && !items.isEmpty()) {
                    // With 900 items held, a fresh load asks for 900 from index 0, so the shown
                    // range is refreshed in one page.
                    count = Math.max(items.size(), 500);
                }
                start = 0;
            }
            // The param's count is zeroed here, and the fresh-load count above does not read it.
            loadParam.setCount(0);
            // A content change then calls onContentChanged, which posts a fresh non-append load.
            mediaSet.addContentListener(this);
            long startTime = System.currentTimeMillis();
            // Selected params on a LocalMixAlbum fetch the page with the param's index as flags;
            // others use getItemsPage.
            if (loadParam.isSelected() && mediaSet instanceof LocalMixAlbum) {
                Debugger.logDebug("MediaVideoDataLoader", "loadData,singleDir");
                List<MediaItem> mediaItemList =
                        mediaSet.getItemsPageWithFlags(start, count, loadParam.getIndex());
                Debugger.logDebug("MediaVideoDataLoader",
                        " load data use time: " + Debugger.formatElapsed(startTime));
                return mediaItemList;
            } else {
                List<MediaItem> mediaItemList = mediaSet.getItemsPage(start, count);
                Debugger.logInfo("MediaVideoDataLoader",
                        "load data use time: " + Debugger.formatElapsed(startTime));
                return mediaItemList;
            }
        }
        return null;
    }

    @Override
    public void tryLoadNextPage(int endMediaItemIndex) {
        // A queued or running load blocks new page requests until the handler resets loading.
        if (loading) {
            Debugger.logDebug("MediaVideoDataLoader","tryLoadNextPage mLoading = true");
            return;
        }

        // After an empty page no append is tried until a fresh non-empty load clears the flag.
        if (noMoreData) {
            return;
        }

        // load the next page once the index comes within 250 items of the end
        if (itemCount - 250 > 0) {
            // Example: with 600 items the threshold is 350, so index 350 or above requests the
            // next page.
            if (endMediaItemIndex >= itemCount - 250) {
                if (loadParam != null && callback != null) {
                    loadMore = false;
                    loading = true;
                    // Passing append as true makes loadData continue from itemCount instead of
                    // restarting.
                    requestLoad(loadParam, callback.get(), loadMore, true);
                }
            }
        }
    }

    @Override
    protected List<MediaItem> preProcessData(List<MediaItem> mediaItems, boolean append) {

        // A null page becomes an empty list, which also marks noMoreData.
        List<MediaItem> mediaItemList = new ArrayList<>();
        if (mediaItems != null) {
            mediaItemList.addAll(mediaItems);
        }
        noMoreData = mediaItemList.isEmpty();
        if (!append) {
            // Only a fresh load discards what is held; append pages extend it.
            items.clear();
        }
        items.addAll(mediaItemList);
        itemCount = items.size();

        // The same list instance goes to the callback on every load.
        return items;
    }

    @Override
    public void release() {
        // The base release stops the loader thread before the listener is removed.
        super.release();
        if (mediaSet != null) {
            mediaSet.removeContentListener(this);
        }
    }
}
