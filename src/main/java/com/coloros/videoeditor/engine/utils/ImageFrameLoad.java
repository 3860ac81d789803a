/*
 * Shows video frame thumbnails in ImageViews through a lazily created NvsIconGenerator, either
 * straight from its cache or asynchronously. On a cache miss the view is tagged with the returned
 * task id and held weakly in pendingViews. The generator's callback later scans that set and fills
 * and removes only the views whose tag still equals the finished task id. release cancels work,
 * drops the callback and forgets the pending views.
 */
package com.coloros.videoeditor.engine.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.meicam.sdk.NvsIconGenerator;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ImageFrameLoad {

    private NvsIconGenerator iconGenerator;
    /**
     * Weak references let views be collected while a request is pending; cleared references are
     * skipped but stay in the set until release clears it.
     */
    private Set<WeakReference<ImageView>> pendingViews;

    public void loadIcon(ImageView imageView, String mediaPath, long frameTime) {
        // An empty path returns without touching the view, so the view keeps whatever image it
        // had.
        if (TextUtils.isEmpty(mediaPath)) {
            return;
        }
        if (iconGenerator == null) {
            iconGenerator = new NvsIconGenerator();
            iconGenerator.setIconCallback(new NvsIconGenerator.IconCallback() {
                @Override
                public void onIconReady(Bitmap bitmap, long timestamp, long taskId) {
                    if (pendingViews != null) {
                        Iterator<WeakReference<ImageView>> iterator = pendingViews.iterator();
                        while (iterator.hasNext()) {
                            WeakReference<ImageView> weakRef = iterator.next();
                            if (weakRef == null) {
                                continue;
                            }
                            ImageView item = weakRef.get();
                            if (item != null) {
                                Object itemTag = item.getTag();
                                if (itemTag instanceof Long) {
                                    // Matching on the tag means a recycled view that was asked for
                                    // a newer frame ignores the bitmaps of its older tasks.
                                    if (((long) itemTag) == taskId) {
                                        item.setImageBitmap(bitmap);
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
        Bitmap bitmap = iconGenerator.getIconFromCache(mediaPath, frameTime, 0);
        if (null == bitmap) {
            long taskId = iconGenerator.getIcon(mediaPath, frameTime, 0);
            if (pendingViews == null) {
                pendingViews = new HashSet<>();
            }
            // The tag is the task id boxed as a Long, which is what the callback's instanceof
            // check expects.
            imageView.setTag(taskId);
            // WeakReference does not override equals, so a new reference to the same view would
            // sit beside the old one in the HashSet; the old entry is first removed by identity.
            Iterator<WeakReference<ImageView>> iterator = pendingViews.iterator();
            while (iterator.hasNext()) {
                WeakReference<ImageView> weakRef = iterator.next();
                if (weakRef == null) {
                    continue;
                }
                ImageView item = weakRef.get();
                if (item != null) {
                    if (item == imageView) {
                        iterator.remove();
                        break;
                    }
                }
            }
            pendingViews.add(new WeakReference<>(imageView));
            return;
        }
        // On a cache hit any pending entry for this view is removed, so a late callback for an
        // earlier request cannot replace the cached frame.
        imageView.setImageBitmap(bitmap);
        if (pendingViews != null) {
            Iterator<WeakReference<ImageView>> iterator = pendingViews.iterator();
            while (iterator.hasNext()) {
                WeakReference<ImageView> weakRef = iterator.next();
                if (weakRef == null) {
                    continue;
                }
                ImageView item = weakRef.get();
                if (item != null) {
                    if (item == imageView) {
                        iterator.remove();
                        return;
                    }
                }
            }
        }
    }

    public void release() {
        if (iconGenerator != null) {
            iconGenerator.cancelTask(0);
            iconGenerator.setIconCallback(null);
            iconGenerator.release();

        }
        if (pendingViews != null) {
            pendingViews.clear();
        }
    }
}
