/*
 * Binds one media directory entry into a list row: its cover image, display name and item count. A
 * click on the row is forwarded to the listener set with setOnItemClickListener.
 */
package com.coloros.videoeditor.gallery.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.adapter.MediaDirAdapter;
import com.coloros.videoeditor.gallery.data.MediaDirInfo;
import com.coloros.videoeditor.gallery.timeline.viewholder.BaseViewHolder;

public class MediaDirViewHolder extends BaseViewHolder<MediaDirInfo> {
    public final View itemView;
    public final ImageView thumbnailView;
    public final TextView nameView;
    public final TextView countView;
    private MediaDirAdapter.OnItemClickListener onItemClickListener = null;

    public MediaDirViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.thumbnailView = (ImageView) itemView.findViewById(R.id.iv_media_dir_item);
        this.nameView = (TextView) itemView.findViewById(R.id.tv_name_media_dir_item);
        this.countView = (TextView) itemView.findViewById(R.id.tv_count_media_dir_item);
    }

    @Override
    public CharSequence getContentDescription() {
        return null;
    }

    @Override
    public void bindData(final MediaDirInfo info, final int position) {
        Debugger.logDebug("MediaDirViewHolder", "bindData,position:"+position+",data:"+info);
        // A null entry leaves the row showing whatever a previous binding of this recycled view
        // put there.
        if(info == null){ return;}

        // Loading the cover is handed to the shared ImageLoader, which receives the cover media
        // path and the target view.
        ImageLoader.getInstance().loadUrl(itemView.getContext(),info.mCoverMediaPath,thumbnailView);

        nameView.setText(info.mBucketDisplayName);

        // Concatenating with an empty string passes text to setText, whatever the numeric type of
        // the count.
        countView.setText(""+info.mCount);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // applies.
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(info);
                }
            }
        });
    }

    public void setOnItemClickListener(MediaDirAdapter.OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
