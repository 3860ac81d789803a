/*
 * Lists the clips of a track and highlights the row at selectedPosition; each holder gets its
 * clip, its selected flag and its own position. setClips copies the clips into the internal list
 * and refreshes all rows.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.editor.ui.holder.EditorHierarchyClipHolder;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.main.R;

import java.util.ArrayList;
import java.util.List;

public class EditorHierarchyClipAdapter extends RecyclerView.Adapter<EditorHierarchyClipHolder> {

    private static String TAG = "EditorHierarchyClipAdapter";
    private Context context;
    private List<IVideoClip> clips = new ArrayList<>();
    /**
     * -1 means no clip is highlighted.
     */
    private int selectedPosition = -1;

    public EditorHierarchyClipAdapter(Context context) {
        this.context = context;
    }

    @Override
    public EditorHierarchyClipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.editor_hierarchy_clip_list_item, parent, false);
        return new EditorHierarchyClipHolder(view);
    }

    @Override
    public void onBindViewHolder(EditorHierarchyClipHolder holder, int position) {
        holder.bindClip( clips.get(position),position == selectedPosition,position);
    }

    @Override
    public int getItemCount() {
        return clips.size();
    }

    @Override
    public long getItemId(int position) {
        // Falls back to the default, so no stable ids are reported.
        return super.getItemId(position);
    }

    /**
     * Only the new row is rebound. The row highlighted before keeps its look until it is bound
     * again, for example by setClips.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }
    public void setClips(List<IVideoClip> clips) {
        this.clips.clear();
        this.clips.addAll(clips);
        notifyDataSetChanged();
    }

}
