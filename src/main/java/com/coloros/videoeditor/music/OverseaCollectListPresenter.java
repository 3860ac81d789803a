/*
 * Loads the user's collected music for the overseas library and hands it to the list view as one
 * list, newest first. requestCategoryItemList builds an AsyncDbCommand. Its executeQuery merges
 * favorite music from MusicFavoriteManager with every template-audio row from
 * MusicInTemplateTableHelper, then sorts the merged list by collect time. The DataWrapper it
 * returns reaches the callback's onResult, which passes the merged list and the template-only list
 * to the view. The loading flag is shared by the two halves: it is set before the command runs and
 * cleared only in onResult.
 */
package com.coloros.videoeditor.music;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.CollectUpdateTime;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.helper.MusicInTemplateTableHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Presenter for the collected-music list; it holds its view only weakly, so a view that has gone
 * away is skipped instead of being called.
 */
public class OverseaCollectListPresenter implements MusicLibraryContract.ListPresenter {
    private static final String TAG = "OverseaCollectListPresenter";

    private WeakReference<MusicLibraryContract.ListView> viewRef;
    private boolean loading;

    /**
     * Registers itself with the view right away, so the view has a presenter as soon as this
     * object is built.
     */
    public OverseaCollectListPresenter(MusicLibraryContract.ListView view) {
        viewRef = new WeakReference<>(view);
        MusicLibraryContract.ListView listener = viewRef.get();
        if (listener != null) {
            listener.setPresenter(this);
        }
    }

    /**
     * categoryId, offset and categoryKey are only logged; every call loads the whole collected
     * list, and refresh is passed through to showItemList.
     */
    @Override
    public void requestCategoryItemList(final int categoryId, int offset, final String categoryKey, final boolean refresh) {
        Debugger.logDebug(TAG, "requestCategoryItemList, categoryId = " + categoryId + ", offset = " + offset + ", categoryKey = " + categoryKey);
        // Any call made while a load is pending is dropped, whatever its arguments, until onResult
        // clears the flag.
        if (loading){
            Debugger.logDebug(TAG,"requestCategoryItemList loading data return");
            return;
        }
        loading = true;
        AsyncDbCommand<DataWrapper> asyncDbCommand = new AsyncDbCommand<DataWrapper>() {
            @Override
            protected DataWrapper executeQuery() {
                return collectItems();
            }

            protected DataWrapper collectItems() {
                List<BaseMusicEntity> localList = new ArrayList<>();
                // A null favorites list is treated as empty, so the template audio is still
                // returned.
                List<BaseMusicEntity> onLineList = MusicFavoriteManager.getInstance().getAllFavoriteMusic();
                if (onLineList !=null) {
                    localList.addAll(onLineList);
                }
                List<MusicInTemplateEntity> musicInTemplateEntityList = loadAllLocalTemplateAudio();
                localList.addAll(musicInTemplateEntityList);

                // newest collected first
                Collections.sort(localList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        // The raw Comparator casts each element, so every favorite and template
                        // entity must implement CollectUpdateTime or the sort throws
                        // ClassCastException; for times 100 and 200, Long.compare(200, 100) is
                        // positive, so the 200 item goes first.
                        CollectUpdateTime c1 = (CollectUpdateTime) o1;
                        CollectUpdateTime c2 = (CollectUpdateTime) o2;
                        return Long.compare(c2.getCollectUpdateTime(), c1.getCollectUpdateTime());
                    }
                });
                Debugger.logDebug(TAG,"requestCategoryItemList allList:"+localList);
                // items is the merged and sorted list; templateItems keeps the template rows in
                // the order getAll returned them.
                return new DataWrapper(localList,musicInTemplateEntityList);
            }
        };
        asyncDbCommand.setCallback(new DaoResultCallback<OverseaCollectListPresenter.DataWrapper>(){
            @Override
            public void onResult(DataWrapper result) {
                List<BaseMusicEntity> data = result.items;
                MusicCategoryStrategyInfo strategyInfo = new MusicCategoryStrategyInfo();
                // Only the template rows go into the strategy info; the view receives the full
                // merged list separately.
                strategyInfo.setMusicList(result.templateItems);
                if (viewRef != null) {
                    MusicLibraryContract.ListView view = viewRef.get();
                    if (view != null) {
                        view.showItemList(data, strategyInfo, refresh);
                    }
                }
                // Cleared after the view call, so another request becomes possible even when the
                // view was already gone.
                loading = false;
            }
        });
        asyncDbCommand.execute();
    }

    /**
     * Returns a new list holding the same entity objects as getAll, or an empty list when getAll
     * returns null.
     */
    private List<MusicInTemplateEntity> loadAllLocalTemplateAudio() {
        List<MusicInTemplateEntity> musicInTemplateEntityList = new ArrayList<>();
        Debugger.logDebug(TAG, "loadAllLocalTemplateAudioSync");
        List<MusicInTemplateEntity> all = MusicInTemplateTableHelper.getInstance().getAll();
        if (all == null) {
            return musicInTemplateEntityList;
        }
        for (MusicInTemplateEntity musicEntity : all) {
            long collectTime = musicEntity.getCollectTime();
            Debugger.logDebug(TAG, "loadAllLocalTemplateAudioSync collectTime" + collectTime);
            // no collect time yet: fall back to the update time
            if (collectTime == -1) {
                String updateTime = musicEntity.getUpdateTime();
                if (!TextUtils.isEmpty(updateTime)) {
                    try {
                        // For example, an update time of "12345" becomes a collect time of 12345;
                        // an unparsable string is logged and the value stays -1, so that row sorts
                        // after any non-negative time.
                        long updateTimeValue = Long.parseLong(updateTime);
                        Debugger.logDebug(TAG, "loadAllLocalTemplateAudioSync time:" + updateTimeValue);
                        // This changes the in-memory entity only; this method does not write it
                        // back to the table.
                        musicEntity.setCollectTime(updateTimeValue);
                    } catch (Exception e) {
                        Debugger.logError(TAG, "loadAllLocalTemplateAudioSync error:" + e.getMessage());
                    }
                }
            }
        }
        musicInTemplateEntityList.addAll(all);
        return musicInTemplateEntityList;
    }

    /**
     * Carries both lists from executeQuery to onResult in a single result object.
     */
    static final class DataWrapper {
        List<BaseMusicEntity> items;
        List<MusicInTemplateEntity> templateItems;

        public DataWrapper(List<BaseMusicEntity> items, List<MusicInTemplateEntity> templateItems) {
            this.items = items;
            this.templateItems = templateItems;
        }
    }
}
