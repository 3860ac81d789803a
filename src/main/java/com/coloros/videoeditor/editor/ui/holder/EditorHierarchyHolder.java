package com.coloros.videoeditor.editor.ui.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.editor.ui.CustomRecyclerView;
import com.coloros.videoeditor.editor.ui.adapter.EditorHierarchyClipAdapter;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;

/**
 * View holder for editor hierarchy
 */
public class EditorHierarchyHolder extends RecyclerView.ViewHolder {

    private CustomRecyclerView clipList;
    private EditorHierarchyClipAdapter clipAdapter;
    private Context context;

    public EditorHierarchyHolder(View itemView) { // track is item view
        super(itemView);
        context = itemView.getContext();
        clipList = itemView.findViewById(R.id.crv_middle_clip);
        // Clips of one track are laid out in a horizontal, non-reversed list inside this row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        clipAdapter = new EditorHierarchyClipAdapter(context);
        clipList.setAdapter(clipAdapter);
        clipList.setLayoutManager(linearLayoutManager);
    }

    /**
     * Bind with track
     * @param videoTrack Track
     * @param isSelected True if high lighted
     * @param selectedIndex High lighted clip index, 0 based
     */
    public void bindTrack(IVideoTrack videoTrack, boolean isSelected, int selectedIndex) {
        // A null track or one with no clips collapses the row instead of binding it, so it takes
        // no space in the parent list.
        if (videoTrack == null || videoTrack.getClipCount() == 0) { // return if no clip for this track
            setItemVisible(itemView, false);
            return;
        }
        setItemVisible(itemView, true);
        // The list is replaced before centering and highlighting, so selectedIndex applies to this
        // track's clips.
        clipAdapter.setClips(videoTrack.getClipList());
        if (isSelected) { // highlight and scroll to the selected clip
            clipList.centerItemAt(selectedIndex);
            clipAdapter.setSelectedPosition(selectedIndex);
        } else { // not highlight and scroll to the first clip
            // An unselected track is centered on its first clip and gets -1 as its selected index.
            clipList.centerItemAt(0);
            clipAdapter.setSelectedPosition(-1);
        }
    }

    /**
     * Clears what a previous drag left on the row (translation and elevation set while dragging).
     */
    public void resetDragState() {
        itemView.setTranslationX(0f);
        itemView.setTranslationY(0f);
        itemView.setTranslationZ(0f);
    }

    private void setItemVisible(View itemView, boolean visible) {
        // Null params or any type other than RecyclerView.LayoutParams leave the row unchanged.
        if (!(itemView.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
            return;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)itemView.getLayoutParams();
        if (visible) {
            params.width = RecyclerView.LayoutParams.WRAP_CONTENT;
            // Visible rows get wrap-content width and the fixed item height. Hidden rows get 0 by
            // 0 and GONE, which removes them from layout.
            params.height = context.getResources().getDimensionPixelSize(R.dimen.editor_hierarchy_list_item_height);
            itemView.setVisibility(View.VISIBLE);
        } else {
            params.width = 0;
            params.height = 0;
            itemView.setVisibility(View.GONE);
        }
        // The params are set back so that the changed size takes effect.
        itemView.setLayoutParams(params);
    }

}
