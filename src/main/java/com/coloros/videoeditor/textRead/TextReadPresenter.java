/*
 * Loads all stored tones through TextReadManager on an IO thread and delivers them to the view on
 * the main thread, or tells the view to remove its bottom views on failure. The view is held
 * weakly and registered with this presenter in the constructor, so results that arrive after the
 * view has been collected are dropped.
 */
package com.coloros.videoeditor.textRead;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.manager.TextReadManager;
import com.coloros.videoeditor.textRead.bean.ToneDbEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

public class TextReadPresenter implements ITextReadContract.Presenter {
    /**
     * Held weakly so a pending load does not keep the view alive.
     */
    private WeakReference<ITextReadContract.View> viewRef;

    /**
     * The presenter hands itself to the view during construction through setPresenter.
     */
    public TextReadPresenter(ITextReadContract.View view) {
        // setPresenter is called immediately, so the view must be ready to accept the presenter
        // while it is still being set up.
        viewRef = new WeakReference<>(view);
        ITextReadContract.View view1 = viewRef.get();
        if (view1 != null){
            view1.setPresenter(this);
        }
    }

    @Override
    public void loadToneList() {
        // Each call starts a new load; callbacks are observed on the main thread so they can touch
        // the view directly.
        TextReadManager.getInstance().getAllTones()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ToneDbEntity>>() {
                    @Override
                    public void accept(List<ToneDbEntity> toneDbEntityList) throws Exception {
                        ITextReadContract.View view = null;
                        if (viewRef != null) {
                            view = viewRef.get();
                        }
                        if (view != null) {
                            view.showToneList(toneDbEntityList);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError("TextReadPresenter", "requestTone, requestToneListData error：" + throwable);
                        // A failure only logs and asks the view to remove its bottom views; no
                        // retry follows.
                        ITextReadContract.View view = null;
                        if (viewRef != null) {
                            view = viewRef.get();
                        }
                        if (view != null){
                            view.removeBottomViews();
                        }
                    }
                });
    }
}
