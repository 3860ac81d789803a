/*
 * Binds each overseas sticker item: icon, task badge, corner mark, download ring, favourite icon
 * and selection state. It reads selectedPosition, selectedPositions and downloadProgress from
 * StickerListDataAdapter and records each bound sticker's position by id in positionById. When the
 * selected item is bound, its favourite flag is posted to a StickerPreviewViewModel scoped to the
 * hosting activity, so a preview screen sharing that model follows the current selection. It
 * reports itself deselectable, which moves the fragment's tap handling to selection callbacks.
 */
package com.coloros.videoeditor.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.utils.Debugger;
import com.coloros.oversea.preview.sticker.StickerPreviewViewModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;

/**
 * 海外版贴纸预览适配器
 */

public class OverseaStickerPreviewAdapter extends StickerListDataAdapter {

    private static final String TAG = "OverseaStickerPreviewAdapter";

    /**
     * Pixel size of the rounded icon corners, read once from resources when the adapter is built.
     */
    private final int cornerRadius;

    private StickerPreviewViewModel mPreviewViewModel;

    public OverseaStickerPreviewAdapter(Context context) {
        super(context);
        cornerRadius = (int) context.getResources().getDimension(R.dimen.picture_preview_item_corner_size);
    }

    /**
     * Fetched lazily and scoped to the activity, so other users of the same activity get the same
     * instance. It stays null when the context is not a FragmentActivity, and bindItem then skips
     * the post.
     */
    public StickerPreviewViewModel getPreviewViewModel() {
        if (mPreviewViewModel == null) {
            if (context instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) context;
                mPreviewViewModel = ViewModelProviders.of(fragmentActivity).get(StickerPreviewViewModel.class);
            }
        }

        return mPreviewViewModel;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, BaseItemData data) {
        // The cast holds because createCustomViewHolder always builds OverseaStickerViewHolder;
        // data.data is assumed to be a StickerEntity.
        OverseaStickerViewHolder stickerHolder = (OverseaStickerViewHolder) holder;
        stickerHolder.selectCheckBox.setVisibility(allowDoubleClick ? View.VISIBLE : View.GONE);
        stickerHolder.selectCheckBox.setChecked(selectedPositions.get(position) != null);
        StickerEntity stickerEntity = (StickerEntity) data.data;
        // Keeps the latest bound position for each sticker id; rebinding overwrites the old entry.
        positionById.put(stickerEntity.getStickerId(), position);
        // Same condition under which tryUnlockByTask looks up the task: a positive task id and a
        // task icon flag of 0.
        if (stickerEntity.getTaskId() > 0 && stickerEntity.getIsShowTaskIcon() == 0) {
            stickerHolder.taskIconView.setVisibility(View.VISIBLE);
        } else {
            stickerHolder.taskIconView.setVisibility(View.GONE);
        }
        // Only subscript type 1 shows the mark; every other value hides it.
        if (stickerEntity.getSubscriptType() > 0) {

            // 角标类型为1时显示
            if (stickerEntity.getSubscriptType() == 1) {
                stickerHolder.markView.setVisibility(View.VISIBLE);
            } else {
                stickerHolder.markView.setVisibility(View.GONE);
            }

        } else {
            stickerHolder.markView.setVisibility(View.GONE);
        }

        stickerHolder.progressView = stickerHolder.itemView.findViewById(R.id.sticker_download_progress);
        // A missing entry counts as -1. Values 0 to 99 show the ring, so 45 shows 45%. Values of
        // 100 or more hide it and delete the entry, so later binds treat the sticker as not
        // downloading.
        int progress = downloadProgress.get(position) != null ? downloadProgress.get(position) : -1;
        if (progress >= 0 && progress < 100) {
            stickerHolder.progressView.setVisibility(View.VISIBLE);
            stickerHolder.progressView.setProgress(progress);
        } else {
            stickerHolder.progressView.setVisibility(View.GONE);
            if (downloadProgress.get(position) != null) {
                downloadProgress.remove(position);
            }
        }
        // An item with id -1 in category 0 is drawn as the delete entry: a fixed drawable, with
        // every badge hidden even if it was set above.
        if (stickerEntity.getId() == -1 && stickerEntity.getCategoryId() == 0) {
            stickerHolder.iconView.setImageResource(R.drawable.editor_drawable_stickers_delete);
            stickerHolder.chosenIconView.setVisibility(View.GONE);
            stickerHolder.collectIconView.setVisibility(View.GONE);
            stickerHolder.markView.setVisibility(View.GONE);
            stickerHolder.taskIconView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().loadRoundedWithThumbnails(context, stickerEntity.getIconUrl(), stickerHolder.iconView, cornerRadius, R.drawable.icon_sticker_default, R.drawable.icon_sticker_default);
            stickerHolder.chosenIconView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            stickerHolder.collectIconView.setVisibility(stickerEntity.isLocalFavorited() ? View.VISIBLE : View.GONE);
        }

        // postValue hands the value to observers on the main thread later, so the ViewModel gets
        // the selected item's favourite state on every rebind.
        if (position == selectedPosition) {
            final StickerPreviewViewModel viewModel = getPreviewViewModel();
            Debugger.logDebug(TAG, "bindData StickerPreviewViewModel:" + viewModel);
            if (viewModel != null) {
                viewModel.getFavouriteState().postValue(stickerEntity.isLocalFavorited());
            }
        }
    }



    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        return new OverseaStickerViewHolder(inflater.inflate(R.layout.oversea_item_sticker_list, parent, false));
    }

    @Override
    public boolean isDeselectable() {
        return true;
    }
    /**
     * Caches the item's child views once per holder so that binding does not search the layout
     * again.
     */
    static class OverseaStickerViewHolder extends BaseRecycleViewHolder {
        ImageView iconView;
        ImageView taskIconView;

        TextView markView;
        RoundProgressView progressView;
        ImageView collectIconView; // 收藏图标
        CheckBox selectCheckBox;
        ImageView chosenIconView; // 已选中图标

        public OverseaStickerViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.sticker_icon);
            taskIconView = itemView.findViewById(R.id.task_icon_item_sticker_list);
            markView = itemView.findViewById(R.id.tv_sticker_item_mark);
            progressView = itemView.findViewById(R.id.sticker_download_progress);
            collectIconView = itemView.findViewById(R.id.iv_material_collection);
            selectCheckBox = itemView.findViewById(R.id.cb_material_select);
            chosenIconView = itemView.findViewById(R.id.iv_chosen);
        }
    }
}
