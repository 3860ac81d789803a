/*
 * Lists caption styles through the generic adapter. Every holder is a CaptionStyleVH built from
 * the parent, and a diff callback compares caption style beans.
 */
package com.coloros.videoeditor.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.ui.adapter.bean.CaptionStyleVH;

import java.util.Objects;

public class CaptionStyleAdapter extends BaseAdapter<CaptionStyleBean,CaptionStyleVH> {
    public CaptionStyleAdapter(RecyclerView recyclerView) {
        super(recyclerView, new CreateVHCallback<CaptionStyleBean, CaptionStyleVH>() {
            @Override
            public CaptionStyleVH createViewHolder(ViewGroup parent, int viewType) {
                return new CaptionStyleVH(parent);
            }
        });
        setDiffCallback(new CaptionStyleDiffCallback());
    }

    /**
     * Reads old and new lists through the base getters: getOldListSize() and getNewListSize() give
     * their sizes.
     */
    private static class CaptionStyleDiffCallback extends BaseAdapter.DiffCallback<CaptionStyleBean> {

        @Override
        public int getOldListSize() {
            return getOldList().size();
        }

        @Override
        public int getNewListSize() {
            return getNewList().size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Items count as the same when equals holds, so identity follows CaptionStyleBean's
            // own equals.
            return getOldList().get(oldItemPosition).equals(getNewList().get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            CaptionStyleBean oldItem = getOldList().get(oldItemPosition);
            CaptionStyleBean newItem = getNewList().get(newItemPosition);
            // Contents match only when the icon URL and the resolved style path both match, and
            // Objects.equals treats two nulls as equal. A change in either value marks the item
            // changed; for example, a new icon URL with the same path.
            return Objects.equals(oldItem.getIconUrl(), newItem.getIconUrl())
                    && Objects.equals(oldItem.getResolvedStylePath(), newItem.getResolvedStylePath());
        }

    }
}
