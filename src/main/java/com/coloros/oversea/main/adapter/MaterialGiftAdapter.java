/*
 * Binds a list of gift beans to rows in a RecyclerView, where each row shows a thumbnail, a title
 * and an optional task countdown, and tapping a row opens the screen for that material. The
 * material category type picks the branch: 1 is a sticker category, 2 an effect category and 3 a
 * music category. Each of these branches reads a different nested bean for its image, its title
 * and its launch extras. For a gift tied to a task id above zero, the row's badge, countdown and
 * clickable flag come from MaterialTaskManage. setGifts replaces the whole list and redraws every
 * row.
 */
package com.coloros.oversea.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextureVideoViewOutlineProvider;
import com.coloros.oversea.main.MaterialGiftCoreActivity;
import com.coloros.oversea.main.pojo.MaterialGiftBean;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.oversea.preview.PreviewMaterialActivity;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.ui.OverseaMusicListActivity;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;

import java.util.ArrayList;
import java.util.List;

public class MaterialGiftAdapter extends RecyclerView.Adapter<MaterialGiftAdapter.MaterialGiftViewHolder> {
    /**
     * Used to inflate rows, load images, read resources and start activities; onItemClick also
     * checks whether it is a MaterialGiftCoreActivity.
     */
    private Context context;


    private List<MaterialGiftBean> items = new ArrayList<>();
    /**
     * Built once in the constructor from the dp_8 dimension and shared by every row's icon.
     */
    private TextureVideoViewOutlineProvider outlineProvider;


    public MaterialGiftAdapter(Context ctx) {
        context = ctx;
        outlineProvider = new TextureVideoViewOutlineProvider(ctx.getResources().getDimensionPixelSize(R.dimen.dp_8));
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not shown until this is called again; a null list throws from addAll.
     */
    public void setGifts(List<MaterialGiftBean> gifts) {
        items.clear();
        items.addAll(gifts);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MaterialGiftViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_material_gift, viewGroup, false);
        return new MaterialGiftViewHolder(view);
    }

    /**
     * Holders are reused, so every view this method changes is set on each path, except the icon
     * and title when the category type is not 1, 2 or 3.
     */
    @Override
    public void onBindViewHolder(@NonNull MaterialGiftViewHolder holder, int position) {
        MaterialGiftBean bean = items.get(position);
        // Clips the icon to the outline of the shared provider.
        holder.icon.setOutlineProvider(outlineProvider);
        holder.icon.setClipToOutline(true);
        long taskId = bean.getTaskId();
        if(bean.getMaterialCategoryType() == 1){
            StickerCategoryBean stickerCategoryBean = bean.getStickerCategoryBean();
            ImageLoader.getInstance().loadUrl(context, stickerCategoryBean.getThumbnailUrl(), holder.icon);
            holder.contentText.setText(stickerCategoryBean.getCategoryName());
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else if(bean.getMaterialCategoryType() == 2){
            FxCategoryBean fxCategoryBean = bean.getFxCategoryBean();
            ImageLoader.getInstance().loadUrl(context,fxCategoryBean.getThumbnailUrl(),holder.icon);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The effect title follows the device language: the Simplified Chinese name, the
            // Traditional Chinese name, or the English name for every other locale.
            if (ResourceUtils.isSimplifiedChinese()) {
                holder.contentText.setText(fxCategoryBean.getZhName());
            } else if (ResourceUtils.isTraditionalChinese()) {
                holder.contentText.setText(fxCategoryBean.getChName());
            } else {
                holder.contentText.setText(fxCategoryBean.getEnName());
            }
        }else if(bean.getMaterialCategoryType() == 3){
            CategoryVO categoryVO = bean.getCategoryVO();
            ImageLoader.getInstance().loadUrl(context,categoryVO.getCoverUrl(),holder.icon);
            // Music covers use FIT_CENTER, so the whole cover stays visible; the other two types
            // are cropped to fill the icon.
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.contentText.setText(categoryVO.getCategoryName());
        }

        // The task id is cast to int here, and the holder's clickable flag is read when the tap
        // happens rather than at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(bean, holder.clickable, (int) taskId);
            }
        });
        // Reset first, because a recycled holder may still show the badge from an earlier row;
        // only the last task branch below shows it again.
        holder.taskIcon.setVisibility(View.GONE);
        // Rows with a task id of zero or less are plain gifts: no countdown, clickable. An unknown
        // task id or status 3 hides the countdown and marks the row not clickable.
        if (taskId > 0) {
            MaterialTaskBean taskBean = MaterialTaskManage.getInstance().getTask(taskId);
            if (taskBean == null) {
                holder.countdownText.setVisibility(View.GONE);
                holder.clickable = false;
            } else if (1 == taskBean.getTaskStatus()) {
                holder.countdownText.setVisibility(View.VISIBLE);
                int days = taskBean.getCountDownTime();
                if (days <= 0) {
                    holder.countdownText.setText(R.string.expired_again);
                    holder.clickable = true;
                } else {
                    // days picks the plural form and also fills its number, so 1 gives the
                    // singular string and 5 the plural one.
                    holder.countdownText.setText(String.format(context.getResources().getQuantityString(R.plurals.remaining_days, days, days)));
                    holder.clickable = false;
                }
            } else if (3 == taskBean.getTaskStatus()) {
                holder.countdownText.setVisibility(View.GONE);
                holder.clickable = false;
            } else {
                holder.countdownText.setVisibility(View.GONE);
                holder.clickable = true;
                holder.taskIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.countdownText.setVisibility(View.GONE);
            holder.clickable = true;
        }
        // The last row hides its divider; INVISIBLE keeps the row height. For 4 items, only
        // position 3 hides it.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Logs a gift_click event with the task id as text, but only when the context is a
     * MaterialGiftCoreActivity. It then opens the screen that matches the category type; other
     * types open nothing.
     */
    public void onItemClick(MaterialGiftBean bean, boolean clickable, int taskId) {
        if(context instanceof MaterialGiftCoreActivity) {
            ((MaterialGiftCoreActivity) context).trackEvent("gift_click", bean.getTaskId()+"");
        }
        if(bean.getMaterialCategoryType() == 1){
            openStickerPreview(bean.getStickerCategoryBean(), taskId);
        }else if(bean.getMaterialCategoryType() == 2){
            openFxPreview(bean.getFxCategoryBean(), taskId);
        }else if(bean.getMaterialCategoryType() == 3){
            openMusicList(bean.getCategoryVO(), taskId);
        }
    }

    /**
     * Stores the task id on the bean, then opens the preview with source 1. The category id goes
     * under two keys, together with the description and the preview URL. A null bean opens
     * nothing.
     */
    private void openStickerPreview(StickerCategoryBean bean, int taskId) {
        if (bean != null) {
            bean.setOverseasTaskId(taskId);
            Intent intent = new Intent(context, PreviewMaterialActivity.class);
            intent.putExtra("category", bean.getId());
            intent.putExtra("key_material_task_id", taskId);
            intent.putExtra("key_material_source", 1);
            intent.putExtra("key_category_name", bean.getCategoryDesc());
            intent.putExtra("key_preview_url", bean.getPreviewUrl());
            intent.putExtra("oversea_sticker_category_id", bean.getId());
            context.startActivity(intent);
        }
    }

    /**
     * Stores the task id on the category, then passes the whole category object to the music list
     * under key_music_category.
     */
    private void openMusicList(CategoryVO bean, int taskId) {
        bean.setMaterialTaskId(taskId);
        Intent intent = new Intent(context, OverseaMusicListActivity.class);
        intent.putExtra("key_music_category", bean);
        context.startActivity(intent);
    }

    /**
     * Stores the task id on the bean, then passes the whole bean with source 2; a null bean opens
     * nothing.
     */
    private void openFxPreview(FxCategoryBean bean, int taskId) {
        if (bean != null) {
            bean.setOverseasTaskId(taskId);
            Intent intent = new Intent(context, PreviewMaterialActivity.class);
            intent.putExtra("key_material_source", 2);
            intent.putExtra("category_bean", bean);
            context.startActivity(intent);
        }
    }

    public class MaterialGiftViewHolder extends RecyclerView.ViewHolder {

        protected ImageView icon;
        protected TextView contentText;
        protected TextView countdownText;
        protected ImageView taskIcon;
        protected TextView divider;
        /**
         * Set on every bind from the task state, and read by the row's click listener.
         */
        protected boolean clickable;


        public MaterialGiftViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        public void bindViews(View parent) {
            icon = parent.findViewById(R.id.img_icon);
            contentText = parent.findViewById(R.id.txt_content);
            countdownText = parent.findViewById(R.id.tv_countdown);
            taskIcon = parent.findViewById(R.id.oversea_item_icon_task);
            divider = parent.findViewById(R.id.line);
        }
    }

}
