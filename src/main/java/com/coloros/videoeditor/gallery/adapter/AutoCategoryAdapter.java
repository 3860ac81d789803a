/*
 * Shows categories as rows with a thumbnail, a title and a count, and forwards row taps to a
 * listener together with that row's CategoryInfo. setCategories and setEnabled each replace state
 * and redraw every row, and onBindViewHolder reads both, so changes reach the rows on their next
 * bind.
 */
package com.coloros.videoeditor.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.RoundImageView;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.imageloader.IThumbnailLoader;
import com.coloros.videoeditor.gallery.imageloader.MediaPickerThumbnailLoader;
import com.coloros.videoeditor.gallery.model.CategoryInfo;

import java.util.List;

public class AutoCategoryAdapter extends RecyclerView.Adapter<AutoCategoryAdapter
        .CategoryViewHolder> {
    /**
     * Built in the constructor from the given context and reused for every row's thumbnail.
     */
    private IThumbnailLoader thumbnailLoader;
    private Context context;
    private List<CategoryInfo> categories;
    private OnItemClickListener onItemClickListener;

    public AutoCategoryAdapter(Context context) {
        this.context = context;
        thumbnailLoader = new MediaPickerThumbnailLoader(true, this.context);
    }

    /**
     * Defaults to true, so rows take clicks until setEnabled(false) is called.
     */
    private boolean enabled = true;

    /**
     * Keeps the caller's list by reference and refreshes all rows; passing null shows no rows
     * because getItemCount then returns 0.
     */
    public void setCategories(List<CategoryInfo> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .editor_material_auto_category_item, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        // Out-of-range positions, a null entry or an empty title return without touching the
        // holder's views or click listener.
        if (position < 0) {
            return;
        }
        if (categories == null || position >= categories.size()) {
            return;
        }
        if (categories == null || categories.size() == 0) {
            return;
        }
        final CategoryInfo categoryInfo = categories.get(position);
        if (categoryInfo == null) {
            return;
        }
        if (TextUtil.isEmpty(categoryInfo.getTitle())) {
            return;
        }
        // The value from getTimestamp, cast to int, picks the plural form the locale's rules give
        // for that number and is also passed as the format argument, so a value of 12 selects the
        // form for 12 with 12 written into it.
        holder.countView.setText(String.format(context.getResources().getQuantityString(R
                .plurals.category_item, (int) categoryInfo.getTimestamp(), categoryInfo
                .getTimestamp())));
        holder.typeNameView.setText(categoryInfo.getTitle());
        holder.itemView.setEnabled(enabled);

        thumbnailLoader.loadThumbnail(categories.get(position).getMediaItem(), holder.thumbnailView);

        // A new listener is set on every bind; it captures this row's CategoryInfo and reads
        // onItemClickListener at click time, so a listener set later still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, categoryInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (categories != null) {
            return categories.size();
        }
        return 0;
    }

    /** Whether the category rows take clicks; applied to each row as it is bound. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // The adapter position itself serves as the item id.
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CategoryInfo categoryInfo);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView thumbnailView;
        private TextView typeNameView;
        private TextView countView;
        private ImageView goView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.auto_recognition_category_item_image_view);
            typeNameView = itemView.findViewById(R.id.auto_recognition_category_item_type_name);
            countView = itemView.findViewById(R.id.auto_recognition_category_item_type_count);
            goView = itemView.findViewById(R.id.auto_recognition_category_item_go);
        }
    }
}
