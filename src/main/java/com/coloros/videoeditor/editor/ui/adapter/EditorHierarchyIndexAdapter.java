/*
 * Numbers the rows beside the track list. Only tracks holding at least one clip are kept, and each
 * row shows its 1-based position, so the track objects serve only to count rows.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.editor.ui.holder.EditorHierarchyIndexHolder;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;

import java.util.ArrayList;
import java.util.List;

public class EditorHierarchyIndexAdapter extends RecyclerView.Adapter<EditorHierarchyIndexHolder> {

    private static String TAG = "EditorHierarchyIndexAdapter";
    private Context context;
    private List<IVideoTrack> tracks = new ArrayList<>();
    private int selectedPosition = -1;

    public EditorHierarchyIndexAdapter(Context context) {
        this.context = context;
    }

    @Override
    public EditorHierarchyIndexHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.editor_hierarchy_index_list_item, parent, false);
        return new EditorHierarchyIndexHolder(view);
    }

    @Override
    public void onBindViewHolder(EditorHierarchyIndexHolder holder, int position) {
        // Labels are 1-based: position 0 shows 1.
        holder.bindIndex(position + 1);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    /**
     * Keeps only tracks that have clips. With clip counts of 3, 0 and 2, the list gets two tracks
     * and the rows read 1 and 2. The list is cleared first, so an empty input leaves no rows.
     */
    public void setTracks(List<? extends IVideoTrack> track) {
        this.tracks.clear();
        List<IVideoTrack> videoTracks = new ArrayList<>();
        for (IVideoTrack t : track) {
            if (t.getClipCount() == 0) {
                continue;
            }
            videoTracks.add(t);
        }
        this.tracks.addAll(videoTracks);
        notifyDataSetChanged();
    }

}
