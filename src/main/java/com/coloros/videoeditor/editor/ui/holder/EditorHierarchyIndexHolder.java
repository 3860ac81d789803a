/*
 * Shows a track index as plain text in one list row.
 */
package com.coloros.videoeditor.editor.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.main.R;

/**
 * View holder for track index.
 */
public class EditorHierarchyIndexHolder extends RecyclerView.ViewHolder {

    private TextView indexText;

    public EditorHierarchyIndexHolder(View itemView) {
        super(itemView);
        if (itemView != null) {
            indexText = itemView.findViewById(R.id.tv_hierarchy_index);
        }
    }

    /**
     * Bind with track index
     *
     * @param trackIndex track index
     */
    public void bindIndex(int trackIndex) {
        // Concatenating with "" turns the int into decimal text, so 3 becomes "3"; the number is
        // shown exactly as passed, with no offset added.
        indexText.setText("" + trackIndex);
    }


}
