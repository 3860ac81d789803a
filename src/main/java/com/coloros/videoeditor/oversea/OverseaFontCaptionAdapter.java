/*
 * Binds caption styles into grid cells. The selected cell gets a highlight background and is
 * published as the view model's current style, while the others get a transparent one. The icon is
 * a fixed "none" image for the default caption id and a rounded image loaded from the icon URL
 * otherwise. A progress overlay shows while a download is between 0 and 99.
 */
package com.coloros.videoeditor.oversea;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.oversea.preview.font.FontPreviewViewModel;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.main.R;

import java.util.List;

public class OverseaFontCaptionAdapter extends BaseRecycleAdapter<CaptionStyleBean> {
    private final int cornerRadius;
    private FontPreviewViewModel previewViewModel;

    /**
     * The view model is looked up only when the context is a FragmentActivity; otherwise it stays
     * null, and binding skips publishing the selection. The corner radius is the dimension in
     * pixels, truncated to int.
     */
    public OverseaFontCaptionAdapter(Context context, List<CaptionStyleBean> items) {
        super(context, items);
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            previewViewModel = ViewModelProviders.of(activity).get(FontPreviewViewModel.class);
        }
        cornerRadius = (int) context.getResources().getDimension(R.dimen.picture_preview_item_corner_size);
    }

    @Override
    public int getLayoutId() {
        return R.layout.oversea_caption_font_recycle_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder hold, int position, CaptionStyleBean item) {
        View bgView = hold.itemView.findViewById(R.id.edit_recycle_item_font_bg_view);
        // Binding the selected row is what sets the current style, so each rebind of that row
        // publishes it again.
        if (position == selectedPosition) {
            bgView.setBackgroundResource(R.drawable.video_fx_item_select_bg);
            if (previewViewModel != null) {
                previewViewModel.getCurrentStyle().setValue(item);
            }
        } else {
            bgView.setBackgroundResource(R.color.transparent);
        }

        ImageView iconView = hold.itemView.findViewById(R.id.edit_recycle_item__font_image);
        if (TextUtils.equals(item.getSubtitleId(), "defaultCaptionId")) {
            iconView.setImageResource(R.drawable.editor_transition_effect_none);
        } else {
            ImageLoader.getInstance().loadRoundedWithThumbnails(context, item.getIconUrl(), iconView,
                    cornerRadius, R.drawable.icon_sticker_default, R.drawable.icon_sticker_default);
        }
        LinearLayout downloadLinearLayout = hold.itemView.findViewById(R.id.edit_recycle_item_font_download_progress_ll);
        RoundProgressView progressView = hold.itemView.findViewById(R.id.edit_recycle_item_font_download_progress);
        int progress = item.getProgress();
        // A progress below 0, or at 100 or more, hides the overlay; 42, for example, shows it at
        // 42.
        if (progress < 0 || progress >= 100) {
            downloadLinearLayout.setVisibility(View.GONE);
        } else {
            downloadLinearLayout.setVisibility(View.VISIBLE);
            progressView.setProgress(progress);
        }
    }

    /**
     * Sets the selected position directly; the fragment calls this before setItems, so the new
     * items are bound with that selection.
     */
    public void initSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        // Every item can be selected, and by isDeselectable below it can also be deselected again.
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return true;
    }
}
