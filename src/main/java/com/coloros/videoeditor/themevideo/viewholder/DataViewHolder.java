/*
 * Looks up the five child views of a theme item layout by id, once, when the holder is
 * constructed. The adapter then sets the cover image, name and label through these fields without
 * repeating the lookups.
 */
package com.coloros.videoeditor.themevideo.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.main.R;

public class DataViewHolder extends RecyclerView.ViewHolder {

    public ImageView coverImage;

    public TextView coverDesc;

    public TextView label;

    public ImageView taskIcon;

    public TextView countdown;

    /**
     * Construct
     *
     * @param view view
     */
    public DataViewHolder(View view) {
        super(view);
        coverImage = view.findViewById(R.id.iv_video_cover);
        coverDesc = view.findViewById(R.id.tv_cover_desc);
        label = view.findViewById(R.id.tv_label);
        taskIcon = view.findViewById(R.id.img_task_icon);
        countdown = view.findViewById(R.id.tv_countdown);
    }
}
