/*
 * Loads the background list for a BackgroundDataContract.View and delivers the result on the main
 * thread. The constructor binds itself to the view through setPresenter. load fetches from
 * BackgroundRepository on the io scheduler and observes on the Android main thread, then passes
 * either the list to showData or an error code to showError. The view is held weakly, so a result
 * that arrives after the view has been collected is dropped.
 */
package com.coloros.videoeditor.background.fragment;

import com.coloros.videoeditor.background.data.BackgroundDataEntity;
import com.coloros.videoeditor.background.repository.BackgroundRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Background data presenter.
 */
public class BackgroundPresenter implements BackgroundDataContract.Presenter {

    /**
     * Weak so a pending request does not keep the view alive; both callbacks read it again and
     * skip delivery when it is gone.
     */
    private WeakReference<BackgroundDataContract.View> viewRef;

    /**
     * Background data presenter.
     *
     * @param view BackgroundDataContract.View.
     */
    public BackgroundPresenter(BackgroundDataContract.View view) {
        viewRef = new WeakReference<>(view);
        // The presenter hands itself to the view through setPresenter, so constructing it completes
        // the binding.
        BackgroundDataContract.View activeView = viewRef.get();
        if (activeView != null) {
            activeView.setPresenter(this);
        }
    }

    @Override
    public void load() {
        // Each call starts a new subscription; the fetch runs on Schedulers.io() and both
        // consumers run on the main thread, where the view methods may touch UI.
        BackgroundRepository.getInstance()
                .fetchBackgroundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BackgroundDataEntity>>() {
                    @Override
                    public void accept(List<BackgroundDataEntity> backgroundData) throws Exception {
                        handleData(backgroundData);
                    }

                    private void handleData(List<BackgroundDataEntity> datas) throws Exception {
                        if (viewRef == null) {
                            return;
                        }
                        BackgroundDataContract.View activeView = viewRef.get();
                        if (activeView != null) {
                            activeView.showData(datas);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) throws Exception {
                        if (viewRef == null) {
                            return;
                        }
                        BackgroundDataContract.View activeView = viewRef.get();
                        if (activeView != null) {
                            // Every failure, whatever the Throwable, reaches the view as the
                            // single code -1.
                            activeView.showError(-1);
                        }
                    }
                });
    }
}
