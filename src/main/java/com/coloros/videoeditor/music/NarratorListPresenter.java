/*
 * Supplies narrator item lists to a weakly held list view. The two favorite categories are
 * answered at once from NarratorFavoriteManager. Any other category becomes a
 * MusicCategoryStrategyInfo with id and offset and is requested from NarratorCategoryStrategy,
 * whose listener forwards the items or an error code to the view. The constructor binds the view
 * to this presenter.
 */
package com.coloros.videoeditor.music;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.music.strategy.NarratorCategoryStrategy;
import com.coloros.videoeditor.resource.listener.OnMusicLoadingListener;
import com.coloros.videoeditor.resource.manager.NarratorFavoriteManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Narrator list presenter.
 */
public class NarratorListPresenter implements MusicLibraryContract.ListPresenter {
    private WeakReference<MusicLibraryContract.ListView> viewRef;

    public NarratorListPresenter(MusicLibraryContract.ListView view) {
        // 将View的弱引用绑定
        viewRef = new WeakReference<>(view);

        // 在View中绑定Presenter 双向绑定
        MusicLibraryContract.ListView rView = viewRef.get();
        if (rView != null) {
            rView.setPresenter(this);
        }
    }

    @Override
    public void requestCategoryItemList(int categoryId, int offset, String categoryKey,
                                        boolean append) {
        Debugger.logDebug("NarratorListPresenter", "requestCategoryItemList, "
                + "categoryId = " + categoryId + ", offset = " + offset + ", categoryKey = "
                + categoryKey);
        // 收藏
        if (categoryId == -1001) {
            // This path is synchronous and ignores offset, so the whole favorite list is sent on
            // each request.
            List<BaseMusicEntity> items = NarratorFavoriteManager.getInstance()
                    .getAllFavoriteMusic();
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().showItemList(items, null, append);
            }
        } else if (categoryId == -1004) {
            // -1004 returns the same favorite list as -1001.
            List<BaseMusicEntity> items =
                    NarratorFavoriteManager.getInstance().getAllFavoriteMusic();
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().showItemList(items, null, append);
            }
        } else {
            // -1: look the category id up by its key
            if (categoryId == -1) {
                // categoryKey is used only here. A caller passing -1 must supply a key that the
                // strategy can map to an id.
                categoryId =
                        NarratorCategoryStrategy.getInstance().getCategoryId(categoryKey);
            }
            MusicCategoryStrategyInfo strategy = new MusicCategoryStrategyInfo();
            strategy.setCategoryId(categoryId);
            // offset lets the strategy page through a category, while append tells the view
            // whether to add to its current list.
            strategy.setOffset(offset);
            NarratorCategoryStrategy.getInstance().requestNarrator(strategy,
                    new OnMusicLoadingListener<MusicCategoryStrategyInfo, BaseMusicEntity>() {
                        @Override
                        public void onLoadingFinish(int code, MusicCategoryStrategyInfo category,
                                                    List<BaseMusicEntity> items) {
                            Debugger.logDebug("NarratorListPresenter", "onFinish, code : "
                                    + code);
                            // 1: success
                            if (code == 1 && items != null) {
                                if (viewRef != null) {
                                    MusicLibraryContract.ListView view = viewRef.get();
                                    if (view != null) {
                                        // The category returned by the strategy is passed on,
                                        // unlike the favorites path, which passes null.
                                        view.showItemList(items, category, append);
                                    }
                                }
                            } else {
                                // Any other code, or code 1 with null items, ends here, so
                                // showError can be called with 1.
                                if (viewRef != null) {
                                    MusicLibraryContract.ListView view = viewRef.get();
                                    if (view != null) {
                                        view.showError(code);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onLoadingError(int code) {
                            Debugger.logError("NarratorListPresenter", "onError, code : "
                                    + code);
                            // Errors reported by the strategy reach the same showError as
                            // unsuccessful finishes.
                            if (viewRef != null) {
                                MusicLibraryContract.ListView view = viewRef.get();
                                if (view != null) {
                                    // 返回数据. code为错误码
                                    view.showError(code);
                                }
                            }
                        }
                    });
        }
    }
}
