/*
 * Feeds a RecyclerView with a list of theme entries followed by one trailing footer row.
 * getItemCount adds the footer slot only when the list is non-empty. getItemViewType marks the
 * last position as type 1 (footer) and the rest as type 2, and both onCreateViewHolder and
 * onBindViewHolder branch on that type. Data rows show the cover image, the theme name and a
 * label, and a tap on a cover is passed to the registered item listener with the bound position.
 * The footer text shows only while hasMore is set, and the footer spans the full row in a
 * staggered grid.
 */
package com.coloros.videoeditor.themevideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.recycleview.OnItemClickListener;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.coloros.videoeditor.themevideo.viewholder.DataViewHolder;
import com.coloros.videoeditor.themevideo.viewholder.FooterViewHolder;

import java.util.List;

/**
 * 推荐的封面adapter
 *
 */
public class VideoCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<ThemeEntity> themes;

    /**
     * Read only when the footer is bound, so a change shows on the footer's next bind.
     */
    private boolean hasMore;

    /**
     * May stay null; cover taps are then ignored.
     */
    private OnItemClickListener itemClickListener;

    public VideoCoverAdapter(Context context, List<ThemeEntity> themes) {
        this.context = context;
        this.themes = themes;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<ThemeEntity> getThemes() {
        return this.themes;
    }

    /**
     * Only swaps the list reference and sends no change notification, so callers must notify the
     * adapter for rows to refresh.
     */
    public void setThemes(List<ThemeEntity> data) {
        this.themes = data;
    }

    public boolean getHasMore() {
        return this.hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // @formatter:off
        if(viewType == 1) {
            // 尾局加载
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.loading_no_more, parent, false));
        } else {
            // Any view type other than 1 gets a data row.
            return new DataViewHolder(LayoutInflater.from(context).inflate(R.layout.them_video_cover_rv_item, parent, false));
        }
        // @formatter:on
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        // The footer sits at position themes.size(), so the themes.get(position) call in the else
        // branch only sees indices inside the list.
        if (itemType == 1) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.footText.setVisibility(hasMore ? View.VISIBLE : View.GONE);

        } else {
            ThemeEntity theme = themes.get(position);
            DataViewHolder dataViewHolder = (DataViewHolder) holder;
            ViewGroup.LayoutParams params = dataViewHolder.itemView.getLayoutParams();
            // The target size comes from the item view's layout params and the image is cropped to
            // fill it. The placeholder drawable is shown until the cover loads.
            ImageLoader.getInstance().loadWithScale(context, theme.getCoverUrl(), dataViewHolder.coverImage, ImageView.ScaleType.CENTER_CROP,
                    R.drawable.oversea_main_page_placeholder, params.width, params.height, null);
            //设置主题名称
            String themeName = theme.getThemeName();
            if (!TextUtils.isEmpty(themeName)) {
                dataViewHolder.coverDesc.setVisibility(View.VISIBLE);
                dataViewHolder.coverDesc.setText(themeName);
            } else {
                dataViewHolder.coverDesc.setVisibility(View.GONE);
            }
            // A new listener is installed on every bind and captures this bind's position, so a
            // recycled holder never reports the position of its previous row.
            dataViewHolder.coverImage.setOnClickListener(new ItemOnOnClickListener(position));

            String currentLabelType = theme.getLabelType();

            if (!TextUtil.isEmpty(currentLabelType)) {
                dataViewHolder.label.setVisibility(View.VISIBLE);
                // Label "1" selects the "new" text and background, and any other non-empty value
                // falls through to the "hot" style. Both styles use white text.
                if (currentLabelType.equals("1")) {
                    dataViewHolder.label.setText(R.string.oversea_main_page_new);
                    dataViewHolder.label.setBackgroundResource(R.drawable.oversea_main_page_new_bg);
                    dataViewHolder.label.setTextColor(context.getColor(R.color.white));
                } else {
                    dataViewHolder.label.setText(R.string.oversea_main_page_hot);
                    dataViewHolder.label.setBackgroundResource(R.drawable.oversea_main_page_hot_bg);
                    dataViewHolder.label.setTextColor(context.getColor(R.color.white));
                }
            } else {
                dataViewHolder.label.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // 设置瀑布流尾局占满一行
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder
                    .itemView.getLayoutParams();
            int viewType = getItemViewType(holder.getAdapterPosition());
            if (viewType == 1) {
                layoutParams.setFullSpan(true);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // @formatter:off
        if(position + 1 == getItemCount()) {
            // 尾局类型
            return 1;
        } else {
            return 2;
        }
        // @formatter:on
    }

    @Override
    public int getItemCount() {
        int count = themes == null ? 0 : themes.size();
        // A null or empty list yields 0 rows, so a footer is never shown on its own; otherwise one
        // extra slot is appended for the footer.
        return count == 0 ? count : count + 1;
    }

    class ItemOnOnClickListener implements View.OnClickListener {
        int position;

        public ItemOnOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    }
}
