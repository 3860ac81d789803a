/*
 * Shows one clip of a track as a thumbnail taken at the clip's trim-in time, and marks the
 * highlighted clip with a foreground overlay drawable.
 */
package com.coloros.videoeditor.editor.ui.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.ui.ThumbnailView;
import com.coloros.videoeditor.main.R;

/**
 * Clip view holder in video hierarchy
 */
public class EditorHierarchyClipHolder extends RecyclerView.ViewHolder {

    private ThumbnailView thumbnailView;
    private Context context;

    public EditorHierarchyClipHolder(View itemView) {
        super(itemView);
        if (itemView != null) {
            thumbnailView = itemView.findViewById(R.id.thumbnail_clip);
            context = itemView.getContext();
        }
    }

    /**
     * Bind with clip
     * @param clip Clip
     * @param highLight High light
     * @param index Index
     */
    public void bindClip(IVideoClip clip, boolean highLight, int index) {
        // Taking the frame at getTrimIn() makes the thumbnail match the first frame the clip
        // actually uses, not the start of the source file.
        thumbnailView.setMediaFilePathAtTime(clip.getFilePath(), clip.getTrimIn());
        // high light selected clip
        if (highLight) {
            thumbnailView.setForeground(context.getDrawable(R.drawable.editor_menu_item_foreground));
        } else {
            // Clearing the foreground is needed because holders are recycled; without it a reused
            // holder would keep a previous row's highlight.
            thumbnailView.setForeground(null);
        }
    }


}
