/*
 * Binds BackgroundDataEntity items into picture thumbnails with a checked highlight, a tap
 * callback and a per-row download progress overlay. Callers drive it from outside:
 * updateCheckedPosition moves the highlight and updateProgress records a percentage, and both
 * rebind the affected rows. bindItem then reads checkedPosition and progressMap to draw each row.
 * Taps go to the ItemClickListener set through setItemClickListener, together with the bound
 * position and entity.
 */
package com.coloros.videoeditor.background.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.videoeditor.background.data.BackgroundDataEntity;
import com.coloros.videoeditor.main.R;

import java.util.List;

public class BackgroundListDataAdapter extends BaseRecycleAdapter<BackgroundDataEntity> {
    private ItemClickListener itemClickListener;

    private Context mContext;

    /**
     * Download progress keyed by adapter position; an entry stays only while its value is in 0..99
     * and is removed the next time that row binds with any other value.
     */
    private SparseArray<Integer> progressMap = new SparseArray<>();

    /**
     * Position of the highlighted row; -1 until something is checked.
     */
    private int checkedPosition = -1;

    /**
     * Construct.
     *
     * @param context :the context.
     * @param items   :the items.
     */
    public BackgroundListDataAdapter(Context context, List<BackgroundDataEntity> items) {
        super(context, items);
        this.mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.eidtor_background_picture_item;
    }


    @Override
    public boolean isSelectable(BaseRecycleViewHolder baseRecycleViewHolder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    public void onBindViewHolder(BaseRecycleViewHolder baseRecycleViewHolder, int position) {
        super.onBindViewHolder(baseRecycleViewHolder, position);
    }

    @Override
    public void bindItem(BaseRecycleViewHolder baseRecycleViewHolder, final int position, final BackgroundDataEntity item) {
        View clickFrameLayout = baseRecycleViewHolder.itemView.findViewById(R.id.bg_mask_view);
        if (position == checkedPosition) {
            clickFrameLayout.setBackgroundResource(R.drawable.video_fx_item_select_bg);
        } else {
            clickFrameLayout.setBackgroundResource(R.color.transparent);
        }

        ImageView imageView = (ImageView) baseRecycleViewHolder.itemView.findViewById(R.id.bg_icon);

        final String thumbnailUrl = item.getThumbnailUrl();
        final int type = item.getType();
        // Type -1 is the empty choice and shows a fixed icon; other types load the thumbnail URL,
        // with the sticker default drawable used as both placeholder and error image.
        if (type == -1) {
            imageView.setImageResource(R.drawable.icon_background_item_null);
        } else {
            ImageLoader.getInstance().loadWithDrawables(mContext, thumbnailUrl, imageView,
                    mContext.getDrawable(R.drawable.icon_sticker_default),
                    mContext.getDrawable(R.drawable.icon_sticker_default)
            );
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A type 1 item with no thumbnail URL is ignored on tap, so the listener never
                // receives it.
                if (TextUtils.isEmpty(thumbnailUrl) && item.getType() == 1) {
                    return;
                }

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item);
                }
            }
        });

        LinearLayout layout = (LinearLayout) baseRecycleViewHolder.itemView.findViewById(R.id.bg_download_progress_layout);
        RoundProgressView progressBar = (RoundProgressView) baseRecycleViewHolder.itemView.findViewById(R.id.bg_download_progress);

        // -1 means no recorded progress and falls into the hidden branch below.
        int progress = -1;
        if (progressMap.get(position) != null) {
            progress = progressMap.get(position);
        }

        // Example: 42 shows the overlay at 42; 100 or a negative value hides it and removes the
        // entry, so a finished download is not drawn again on later binds.
        if (progress >= 0 && progress < 100) {
            layout.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            layout.setVisibility(View.GONE);
            if (progressMap.get(position) != null) {
                progressMap.remove(position);
            }
        }
    }


    /**
     * Refreshes the previously checked row so its highlight is redrawn as cleared, then the new
     * row so bindItem draws the highlight; when the position is unchanged only that row is
     * refreshed.
     */
    public void updateCheckedPosition(int position) {
        if (checkedPosition != position) {
            //取消选中之前的item
            notifyItemChanged(checkedPosition);
        }
        checkedPosition = position;
        //选中后刷新
        notifyItemChanged(checkedPosition);
    }

    /**
     * Overwrites any earlier value for the position and rebinds just that row; keys are plain
     * positions and do not shift if items move.
     */
    public void updateProgress(int position, int progress) {
        progressMap.put(position, progress);
        notifyItemChanged(position);
    }


    /**
     * Item click callback.
     */
    public interface ItemClickListener {
        /**
         * onItemClick
         *
         * @param position int.
         * @param item     BackgroundDataEntity.
         */
        void onItemClick(int position, BackgroundDataEntity item);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
