/*
 * Shows works entries with the draft item binding but replaces thumbnail loading. The first frame
 * of the exported video at getOutputUri is decoded at the size given by findCachedView and
 * setThumbHeight, and a default drawable is shown when that file is gone. The thumbnail view's tag
 * records which item's frame is on screen.
 */
package com.coloros.videoeditor.drafts.ui.viewholder;

import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.drafts.entity.DraftItem;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.main.R;

public class WorksItemViewHolder extends DraftItemViewHolder {

    private static final String TAG = "WorksItemViewHolder";

    /**
     * Both stay 0 until set; while either is not positive, loadThumbnail logs an error and leaves
     * the image as it was.
     */
    private int thumbWidth = 0;
    private int thumbHeight = 0;

    public WorksItemViewHolder(View view) {
        super(view);
    }

    public void findCachedView(int width) {
        this.thumbWidth = width;
    }

    public void setThumbHeight(int thumb) {
        this.thumbHeight = thumb;
    }

    @Override
    protected void loadThumbnail(final DraftItem item) {
        if ((thumbWidth <= 0) || (thumbHeight <= 0)) {
            Debugger.logError(TAG, "onLoadThumbNail Thumbnail size "
                    + thumbWidth + "*" + thumbHeight + " is invalid");
            return;
        }

        // Items whose entity is not a WorksEntity are skipped, and the current image is left in
        // place.
        if (item == null || item.data == null ||
                !(item.data.getEntity() instanceof WorksEntity)) return;

        WorksEntity entity = (WorksEntity) (item.data.getEntity());
        boolean isFileExist = FileUtil.isPathExists(entity.getOutputUri());
        Debugger.logDebug(TAG, "onLoadThumbNail, isFieExit:" + isFileExist);
        if (isFileExist) {
            Size size = new Size(thumbWidth, thumbHeight);
            // Skips the request when the tag already equals this item, so rebinding the same item
            // keeps the frame already shown.
            if (thumbnailView.getTag() == null ||
                    (thumbnailView.getTag() != null && !thumbnailView.getTag().equals(item))) {
                ImageLoader.getInstance().loadVideoFrame(thumbnailView.getContext(), entity.getOutputUri(),
                        0, size, false, new ImageLoader.OnBitmapDownloadListener() {
                            @Override
                            public void onResourceReady(Drawable drawable) {
                                // The tag is set only once the frame arrives, so a pending load
                                // does not yet mark the view as showing this item.
                                thumbnailView.setTag(item);
                                thumbnailView.setImageDrawable(drawable);
                            }
                        });
            }
        }  else {
            Debugger.logError(TAG, "onLoadThumbNail file is not exist " + entity.getOutputUri());
            // Clearing the tag makes the next bind of an existing file load its frame again.
            thumbnailView.setTag(null);
            thumbnailView.setImageDrawable(
                    itemView.getContext().getDrawable(R.drawable.draft_thumbnail_defualt_drawable));
        }
    }
}
