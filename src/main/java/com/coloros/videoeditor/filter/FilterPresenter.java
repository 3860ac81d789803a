/*
 * Loads a page of filters for a category and passes it to a weakly held view. The repository
 * request runs on the io scheduler, and its result is delivered on the Android main thread. On
 * success the list goes to showFilters; on error the error is logged and the view gets
 * loadIconDrawable(385).
 */
package com.coloros.videoeditor.filter;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.filter.repository.FilterRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

public class FilterPresenter implements IFilterContract.Presenter {
    private static final String TAG = "FilterPresenter";

    /**
     * A weak reference lets the view be collected while a request is pending; each callback checks
     * for a cleared reference and then does nothing.
     */
    private WeakReference<IFilterContract.View> viewRef;
    public FilterPresenter(IFilterContract.View view) {
        viewRef = new WeakReference<>(view);
        IFilterContract.View filterView = viewRef.get();
        if (filterView != null) {
            filterView.setPresenter(this);
        }
    }

    @Override
    public void loadData(int categoryId, int number, int offset) {
        // Each call starts a new subscription; number and offset pass straight through to the
        // repository.
        FilterRepository.getInstance().requestFilterListByCategory(categoryId,
                number, offset).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onFiltersLoaded(list),
                        error -> onLoadError(error));
    }

    /**
     * The raw List goes to showFilters without element checks, so the repository must emit
     * FilterEntity items.
     */
    private void onFiltersLoaded(List filterList) throws Exception{
        Debugger.logDebug(TAG, "loadData, get filterList success.");
        IFilterContract.View filterView = viewRef == null ? null : viewRef.get();
        if (filterView != null) {
            filterView.showFilters(filterList);
        }
    }

    /**
     * Runs on the main thread, like the success callback, because of observeOn.
     */
    private void onLoadError(Throwable throwable) throws Exception{
        Debugger.logError(TAG, "loadData, get filterList by category error\uff1a" + throwable);
        IFilterContract.View filterView = viewRef == null ? null : viewRef.get();
        if (filterView != null) {
            filterView.loadIconDrawable(385);
        }
    }
}
