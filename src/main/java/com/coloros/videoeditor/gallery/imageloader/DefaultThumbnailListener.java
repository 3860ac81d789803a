package com.coloros.videoeditor.gallery.imageloader;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class DefaultThumbnailListener implements ThumbnailListener {
    /**
     * A weak reference, so a pending load does not keep the view or its activity alive.
     */
    private WeakReference<ImageView> viewRef;

    /**
     * Instantiates a new default thumbnail listener.
     *
     * @param view the view
     */
    public DefaultThumbnailListener(ImageView view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * On respond.
     *
     * @param respond the respond
     */
    @Override
    public void onRespond(ThumbnailRespond respond) {

        ImageView view = viewRef.get();

        if (view == null) {
            return;
        }
        if (respond == null) {
            return;
        }

        //check view tag before update
        Object tag = view.getTag();
        // An untagged view accepts any result. A tagged view accepts only the bitmap for its own
        // data, and a null bitmap clears the image.
        if ((tag == null)
                || tag.equals(respond.getData())) {
            view.setImageBitmap(respond.getBitmap());
        }
    }

    /**
     * get view .
     *
     * @return the view
     */
    public ImageView getView() {
        return viewRef.get();
    }
}
