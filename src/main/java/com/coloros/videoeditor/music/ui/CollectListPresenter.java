/*
 * Loads the items for the collected-music tabs and pushes them to a list view held by weak
 * reference. Favorite music (-1001) and favorite narrator audio (-1004) are read at once from
 * their managers. Template music (-1003) is queried through an AsyncDbCommand, and its callback
 * delivers the result. Any other category id does nothing. The view is looked up again before each
 * delivery, so a view that has been collected just gets no update.
 */
package com.coloros.videoeditor.music.ui;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.manager.NarratorFavoriteManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.helper.MusicInTemplateTableHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CollectListPresenter implements MusicLibraryContract.ListPresenter {
    /**
     * Weak so this presenter does not keep the view alive; it is only read through get(), which
     * may return null.
     */
    private WeakReference<MusicLibraryContract.ListView> viewRef;

    /**
     * The presenter hands itself to the view through setPresenter, so callers need not keep the
     * instance.
     */
    public CollectListPresenter(MusicLibraryContract.ListView view) {
        this.viewRef = new WeakReference<>(view);
        // Read back through the reference rather than using the parameter, so a null view passed
        // in skips setPresenter.
        MusicLibraryContract.ListView attachedView = viewRef.get();
        if (attachedView != null) {
            attachedView.setPresenter(this);
        }
    }

    @Override
    public void requestCategoryItemList(int categoryId, int pageOffset,
                                        String songListKey, boolean isLoadMore) {
        Debugger.logDebug("CollectListPresenter",
                "requestCategoryItemList, categoryId = " + categoryId + ", offset = "
                        + pageOffset + ", categoryKey = " + songListKey);
        // favorite music
        if (categoryId == -1001) {
            List<BaseMusicEntity> list =
                    MusicFavoriteManager.getInstance().getAllFavoriteMusic();
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().showItemList(list, null, isLoadMore);
            }
        // favorite narrator audio
        } else if (categoryId == -1004) {
            List<BaseMusicEntity> list =
                    NarratorFavoriteManager.getInstance().getAllFavoriteMusic();
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().showItemList(list, null, isLoadMore);
            }
        // music saved from templates, loaded off the main thread
        } else if (categoryId == -1003) {
            // executeQuery produces the list and onResult receives it; isLoadMore is captured, so
            // the view gets the flag from this request.
            new AsyncDbCommand() {
                @Override
                protected Object executeQuery() {
                    return queryTemplateMusic();
                }

                protected List<BaseMusicEntity> queryTemplateMusic() {
                    return loadTemplateMusicList();
                }
            }.setCallback(new DaoResultCallback<List<BaseMusicEntity>>() {
                @Override
                public void onResult(List<BaseMusicEntity> baseMusicEntities) {
                    // Looked up again here because the view may have gone while the query ran.
                    if (viewRef != null) {
                        MusicLibraryContract.ListView view = viewRef.get();
                        if (view != null) {
                            view.showItemList(baseMusicEntities, null, isLoadMore);
                        }
                    }
                }
            }).execute();

        }
    }


    /**
     * Copies every template-music row into a new list; a null from the table helper yields an
     * empty list, so this method never returns null.
     */
    private List<BaseMusicEntity> loadTemplateMusicList() {
        List<BaseMusicEntity> list = new ArrayList<>();
        List<MusicInTemplateEntity> musicList = MusicInTemplateTableHelper.getInstance().getAll();
        if (musicList != null) {
            list.addAll(musicList);
        }
        return list;
    }
}
