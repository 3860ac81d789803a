/*
 * RecyclerView adapter that shows music categories as cover tiles, with a footer row added after
 * them. getItemCount adds one slot when there is at least one category. getItemViewType treats
 * that last position as the footer, and onBindViewHolder indexes categories directly for every
 * other position. Each cover tile shows the image, an optional name and, when the category has a
 * material task, a countdown or lock icon based on the task status. Clicks on the cover image go
 * to the item click listener with the bound position.
 */
package com.coloros.videoeditor.music.adapter;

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
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.themevideo.viewholder.DataViewHolder;
import com.coloros.videoeditor.themevideo.viewholder.FooterViewHolder;

import java.util.List;

public class OverseaMusicTabCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnItemClickListener itemClickListener;

    /**
     * The list passed in is kept by reference, so changes made through getCategories or by the
     * caller show up on the next bind.
     */
    private List<CategoryVO> categories;
    private boolean footerVisible;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public OverseaMusicTabCoverAdapter( Context context, List<CategoryVO> categories) {
        this.context = context;
        this.categories = categories;
    }

    public List<CategoryVO> getCategories(){
        return categories;
    }

    /**
     * Only stores the flag; it appears when the footer is next bound.
     */
    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: footer, 2: cover item
        if (viewType == 1) {
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.loading_no_more, parent, false));
        }
        return new DataViewHolder(LayoutInflater.from(context).inflate(R.layout.oversea_music_rv_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            ((FooterViewHolder) holder).footText.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
        }else {
            // This is safe because the footer is always the last position, so data positions run
            // from 0 to size - 1.
            CategoryVO categoryVO = categories.get(position);
            DataViewHolder dataViewHolder = (DataViewHolder) holder;
            // The item's layout width and height are used as the target size for loading the
            // cover.
            ViewGroup.LayoutParams params = dataViewHolder.itemView.getLayoutParams();
            // 封面图
            ImageLoader.getInstance().loadWithScale(context, categoryVO.getCoverUrl(),
                    dataViewHolder.coverImage, ImageView.ScaleType.CENTER_CROP, R.drawable.oversea_main_page_placeholder,
                    params.width, params.height, null);
            // 描述
            String desc = categoryVO.getCategoryName();
            // Both branches set visibility because holders are reused and could otherwise keep a
            // previous item's state.
            if (!TextUtils.isEmpty(desc)) {
                dataViewHolder.coverDesc.setVisibility(View.VISIBLE);
                dataViewHolder.coverDesc.setText(desc);
            }else {
                dataViewHolder.coverDesc.setVisibility(View.GONE);
            }
            // 活动
            if (categoryVO.getMaterialTaskId() > 0){
                MaterialTaskBean materialTaskBean = MaterialTaskManage.getInstance().getTask(categoryVO.getMaterialTaskId());
                if (null == materialTaskBean){
                    dataViewHolder.taskIcon.setVisibility(View.GONE);
                    dataViewHolder.countdown.setVisibility(View.GONE);
                }else if (1 == materialTaskBean.getTaskStatus()){
                    dataViewHolder.taskIcon.setVisibility(View.GONE);
                    dataViewHolder.countdown.setVisibility(View.VISIBLE);
                    int countdown = materialTaskBean.getCountDownTime();
                    // A countdown of 0 or less shows the expired text instead of a day count.
                    if (countdown <=0){
                        dataViewHolder.countdown.setText(R.string.expired_again);
                    }else {
                        // The count chooses the plural form and also fills it, so 3 gives the "3
                        // days" form of remaining_days.
                        dataViewHolder.countdown.setText(String.format(
                                context.getResources().getQuantityString(R.plurals.remaining_days,
                                        countdown,
                                        countdown)));
                    }
                }else if (3 == materialTaskBean.getTaskStatus()){
                    dataViewHolder.taskIcon.setVisibility(View.GONE);
                    dataViewHolder.countdown.setVisibility(View.GONE);
                }else {
                    dataViewHolder.countdown.setVisibility(View.GONE);
                    dataViewHolder.taskIcon.setVisibility(View.VISIBLE);
                    dataViewHolder.taskIcon.setImageResource(R.drawable.icon_task_lock_item);
                }
            }else {
                dataViewHolder.taskIcon.setVisibility(View.GONE);
                dataViewHolder.countdown.setVisibility(View.GONE);
            }
            // The listener captures the position at bind time, so the reported index is only as
            // current as the last bind.
            dataViewHolder.coverImage.setOnClickListener(new ItemOnOnClickListener(position));
        }
    }

    /**
     * Forwards a click as its stored position, and does nothing when no item listener is set.
     */
    class ItemOnOnClickListener implements View.OnClickListener {
        int position;

        public ItemOnOnClickListener(int pos) {
            position = pos;
        }
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    }

    /**
     * In a staggered grid the footer is given full span so it sits under all columns.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            if (getItemViewType(holder.getLayoutPosition()) == 1) {
                p.setFullSpan(true);
            }
        }
    }

    /**
     * With 5 categories the count is 6, so position 5 is the footer (type 1) and positions 0 to 4
     * are covers (type 2).
     */
    @Override
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount()) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        // one extra slot for the footer when there is data
        int count = categories == null ? 0 : categories.size();
        // An empty or null list gives no rows at all, so no footer is shown.
        if (count == 0) {
            return count;
        } else {
            return count + 1;
        }
    }

}
