package com.coloros.videoeditor.faceSticker;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.manager.FaceStickerManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads face stickers by category and sets them to the view
 */
public class FaceStickerPresenter implements IFaceStickerContract.Presenter {
    private static final String TAG = "FaceStickerPresenter";
    private WeakReference<IFaceStickerContract.View> viewRef;

    /**
     * The view is held weakly so the presenter does not keep it alive. The constructor registers
     * itself with the view through setPresenter.
     */
    public FaceStickerPresenter(IFaceStickerContract.View view) {
        viewRef = new WeakReference<>(view);
        IFaceStickerContract.View stickerView = viewRef.get();
        if (stickerView != null) {
            stickerView.setPresenter(this);
        }
    }

    @Override
    public void loadData(int categoryId, int number, int offset) {
        // The returned subscription is not stored. Both callbacks check whether the view still
        // exists instead.
        FaceStickerManager.getInstance().requestStickersByCategory(categoryId, number,
                offset).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(faceStickerList -> onDataLoaded(faceStickerList),
                        error -> onLoadError(error));
    }

    /**
     * after loadData success, set to view
     */
    private void onDataLoaded(List faceStickerList) throws Exception{
        Debugger.logDebug(TAG, "loadData, get faceStickerList success.");
        // The view may be collected before the response arrives. The result is then dropped
        // silently.
        IFaceStickerContract.View stickerView = viewRef == null ? null : viewRef.get();
        if (stickerView != null) {
            stickerView.showFaceStickers(faceStickerList);
        }
    }

    /**
     * 加载表情数据失败
     */
    private void onLoadError(Throwable throwable) throws Exception{
        Debugger.logError(TAG, "loadData, get faceStickerList by category error\uff1a" + throwable);
        IFaceStickerContract.View stickerView = viewRef == null ? null : viewRef.get();
        if (stickerView != null) {
            // The failure path passes the fixed value 1921, not the categoryId that was requested.
            stickerView.loadIconDrawable(1921);
        }
    }
}
