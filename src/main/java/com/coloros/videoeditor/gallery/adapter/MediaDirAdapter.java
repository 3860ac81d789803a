/*
 * Shows media directories as rows, each built as a MediaDirViewHolder and filled through bindData
 * with its MediaDirInfo and position. The click listener given to the constructor is handed to
 * each holder when it is created. calculateDiff only computes changes between the current list and
 * a new one; the caller must still apply the result, while setMediaDirs swaps the list reference
 * and redraws every row.
 */
package com.coloros.videoeditor.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.MediaDirInfo;
import com.coloros.videoeditor.gallery.timeline.viewholder.BaseViewHolder;
import com.coloros.videoeditor.gallery.ui.MediaDirViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MediaDirAdapter extends RecyclerView
        .Adapter<BaseViewHolder> {
    /**
     * Public and replaced by setMediaDirs, which may set it to null; getItemCount guards that
     * case.
     */
    public List<MediaDirInfo> mediaDirs = new ArrayList<>(0);
    private OnItemClickListener onItemClickListener;

    public MediaDirAdapter(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // A null parent gives no context to inflate from, so no holder is returned.
        if (viewGroup == null) {
            return null;
        }
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.media_dir_item, viewGroup, false);
        MediaDirViewHolder mediaDirViewHolder = new MediaDirViewHolder(itemView);
        mediaDirViewHolder.setOnItemClickListener(onItemClickListener);
        return mediaDirViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseHolder, int position) {
        if (baseHolder == null) {
            return;
        }
        // A null entry leaves the holder unbound for that position.
        MediaDirInfo mediaDirInfo = mediaDirs.get(position);
        if (mediaDirInfo == null) {
            return;
        }
        baseHolder.bindData(mediaDirInfo, position);
    }

    @Override
    public int getItemCount() {
        if (mediaDirs == null) {
            return 0;
        }
        return mediaDirs.size();
    }

    /**
     * Diffs the current list against medias with move detection off, without changing mediaDirs or
     * the displayed rows.
     */
    public DiffUtil.DiffResult calculateDiff(List<MediaDirInfo> medias) {
        Debugger.logDebug("MediaDirAdapter", "getDiffResult,");
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallBack(mediaDirs,
                medias), false);
        return diffResult;
    }

    public void setMediaDirs(List<MediaDirInfo> mediaDirs) {
        this.mediaDirs = mediaDirs;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(MediaDirInfo mediaDirInfo);
    }

    private static class DiffCallBack extends DiffUtil.Callback {
        private final List<MediaDirInfo> oldList;
        private final List<MediaDirInfo> newList;

        public DiffCallBack(List<MediaDirInfo> oldList, List<MediaDirInfo> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public boolean areItemsTheSame(
                int oldItemPosition,
                int newItemPosition) {
            // Every old item counts as the same item as every new one, so positions are paired in
            // order rather than by identity: old [A, B] against new [A, C] gives one change at
            // position 1, and a size difference adds insertions or removals.
            return true;
        }

        @Override
        public boolean areContentsTheSame(
                int oldItemPosition,
                int newItemPosition) {
            // Contents are compared with MediaDirInfo.equals; a null list is treated as no match.
            if (oldList == null || newList == null) {
                return false;
            }
            return oldList
                    .get(oldItemPosition)
                    .equals(newList.get(newItemPosition));
        }
    }
}
