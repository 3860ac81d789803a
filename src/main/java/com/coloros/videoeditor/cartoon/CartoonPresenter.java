/*
 * Presenter for the cartoon view. It holds the view only through a weak reference and registers
 * itself with that view from its constructor by calling setPresenter.
 */
package com.coloros.videoeditor.cartoon;

import android.content.Context;

import java.lang.ref.WeakReference;

public class CartoonPresenter implements ICartoonContract.Presenter {
    private WeakReference<ICartoonContract.View> viewRef;
    private Context context;

    public CartoonPresenter(ICartoonContract.View view, Context context) {
        this.context = context;
        viewRef = new WeakReference<>(view);
        ICartoonContract.View localView = viewRef.get();
        if (localView != null) {
            localView.setPresenter(this);
        }
    }
}
