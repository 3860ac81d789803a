/*
 * Loads narrator categories for the library view. requestCategory asks NarratorCategoryStrategy to
 * load them and forwards either the list or the error code to the view, which is held by a weak
 * reference. The constructor binds the view to this presenter.
 */
package com.coloros.videoeditor.music;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.music.data.category.BaseCategoryInfo;
import com.coloros.videoeditor.music.strategy.NarratorCategoryStrategy;
import com.coloros.videoeditor.resource.listener.OnCategoryLoadingListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Narrator library presenter.
 */
public class NarratorPresenter implements MusicLibraryContract.Presenter {
    private WeakReference<MusicLibraryContract.View> viewRef;

    public NarratorPresenter(MusicLibraryContract.View view) {
        // 将View的弱引用绑定
        viewRef = new WeakReference<>(view);

        // 在View中绑定Presenter 双向绑定
        MusicLibraryContract.View rView = viewRef.get();
        if (rView != null) {
            rView.setPresenter(this);
        }
    }

    /**
     * It is used to obtaining categories information.
     */
    @Override
    public void requestCategory() {
        Debugger.logDebug("NarratorPresenter", "requestCategory start");
        NarratorCategoryStrategy.getInstance().loadCategories(
                new OnCategoryLoadingListener<BaseCategoryInfo>() {
                    @Override
                    public void onLoadingFinish(int code, List<BaseCategoryInfo> categories) {
                        // 返回数据. categories为标签分类
                        if (viewRef != null) {
                            // If the view has been collected, the result is dropped without
                            // notice.
                            MusicLibraryContract.View v = viewRef.get();
                            if (v != null) {
                                // The code passed to onLoadingFinish is not checked, so the view
                                // gets whatever list the strategy delivers with it.
                                v.showCategories(categories);
                            }
                        }
                    }

                    @Override
                    public void onLoadingError(int code) {
                        if (viewRef != null) {
                            MusicLibraryContract.View v = viewRef.get();
                            if (v != null) {
                                // Only the code reaches the view; no category list is sent on
                                // error.
                                v.showError(code);
                            }
                        }
                    }
                });
    }
}
