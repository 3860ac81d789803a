/*
 * Shows video tracks as rows that can be reordered. A long press on a row's handle resets that
 * holder's drag state and passes the holder to the DragListener. moveItem then shifts tracks in
 * the backing list and reports a single move instead of a full refresh. getTracks returns that
 * live list, so callers see the new order directly. setSelection records the selected row and a
 * track index that every row receives on its next bind.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.ui.holder.EditorHierarchyHolder;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditorHierarchyAdapter extends RecyclerView.Adapter<EditorHierarchyHolder> {

    private static String TAG = "EditorHierarchyAdapter";
    private Context context;
    private EditorEngine editorEngine;
    private List<IVideoTrack> tracks = new ArrayList<>();
    /**
     * Starts at 0, so the first row is highlighted until setSelection is called.
     */
    private int selectedPosition = 0;
    /**
     * Passed unchanged to every holder in onBindViewHolder.
     */
    private int trackIndex;
    private DragListener dragListener;

    public EditorHierarchyAdapter(Context context, EditorEngine editorEngine) {
        this.context = context;
        this.editorEngine = editorEngine;
    }

    @Override
    public EditorHierarchyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.editor_hierarchy_list_item, parent, false);
        return new EditorHierarchyHolder(view);
    }

    @Override
    public void onBindViewHolder(EditorHierarchyHolder holder, int position) {
        IVideoTrack track = tracks.get(position);
        holder.bindTrack(track, position == selectedPosition, trackIndex);
        // Set on every bind, so the captured holder matches the row just bound. Returning true
        // consumes the long press, so no click follows it.
        holder.itemView.findViewById(R.id.iv_word_point_container).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongPress(holder);
                return true;
            }
        });
    }

    private void onItemLongPress(EditorHierarchyHolder holder) {
        holder.resetDragState();
        if(dragListener!=null){
            dragListener.onDragStart(holder);
        }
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
     * 将fromPosition位置的表示移动到toPosition
     *
     * @param fromPosition 移动前的位置
     * @param toPosition   要移动到的位置
     */
    public void moveItem(int fromPosition, int toPosition) {
        // Moves by adjacent swaps, so the items in between shift one place and keep their order.
        // With A,B,C,D, moveItem(0, 2) gives B,A,C,D and then B,C,A,D.
        int count = getItemCount();
        // A target past the end is clamped to the last index.
        if (toPosition >= count) {
            Debugger.logWarn(TAG, "Index out of size");
            toPosition = count - 1;
        }
        if (fromPosition == toPosition) {
            return;
        }
        if (fromPosition < toPosition) {
            // 往前拖动
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(getTracks(), i, i + 1);
            }
        } else {
            // 往后拖动
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(getTracks(), i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition); //注意这里更新的位置不是重新刷新所有
    }

    public List<IVideoTrack> getTracks() {
        return tracks;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the list passed in are
     * not seen.
     */
    public void setTracks(List<? extends IVideoTrack> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the new highlight appears when the rows are next bound.
     */
    public void setSelection(int index, int newPosition) {
        selectedPosition = newPosition;
        trackIndex = index;
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public interface DragListener {
        void onDragStart(EditorHierarchyHolder holder);
    }

}
