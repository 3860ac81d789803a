/*
 * Binds tone entries into a menu list in which position 0 is a fixed "nothing" item and every
 * other row shows the tone's localized name and icon. The selected row gets a foreground drawable
 * level, an optional loading spinner and an optional looping wave animation. The two options are
 * adapter-wide flags, set through updateItemProgress and setAnimationEnabled, which rebind rows to
 * apply them. bindViewHolder runs the base binding and then reapplies the text colour selector and
 * the selected state.
 */
package com.coloros.videoeditor.textRead;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.CommonCircleProgressBar;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.editor.ui.adapter.BaseThumbNailRecycleAdapter;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.textRead.bean.ToneDbEntity;

import java.util.List;

/**
 * 智能配音底部数据列表对应的Adapter
 */
public class TextReadMenuDataAdapter extends BaseThumbNailRecycleAdapter<ToneDbEntity> {

    private boolean showProgress;
    private boolean useAnimation;
    private SparseArray<Integer> positionCache = new SparseArray<>();

    public TextReadMenuDataAdapter(Context context, List<ToneDbEntity> dataList) {
        super(context, dataList);
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_text_read_menu_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, ToneDbEntity item) {
        ViewGroup itemView = (ViewGroup) holder.itemView;
        TextView iconTextView = itemView.findViewById(R.id.icon_text);
        ImageView iconImageView = itemView.findViewById(R.id.icon_image);
        LottieAnimationView iconLottieView = itemView.findViewById(R.id.lottie_view);
        CommonCircleProgressBar progressBar = itemView.findViewById(R.id.loading_progress);

        iconTextView.setSelected(position == selectedPosition);
        iconImageView.setSelected(position == selectedPosition);
        // The name is picked by system language: simplified Chinese, then traditional Chinese,
        // otherwise English.
        if (position != 0) {
            if (ResourceUtils.isSimplifiedChinese()) {
                iconTextView.setText(item.getZhName());
            } else if (ResourceUtils.isTraditionalChinese()) {
                iconTextView.setText(item.getChName());
            } else {
                iconTextView.setText(item.getEnName());
            }
        }
        // Row 0 ignores its item and shows the localized "nothing" label with the no-filter icon.
        if (position == 0) {
            iconTextView.setText(context == null ? "" : context.getResources().getString(R.string.editor_text_read_nothing));
            iconImageView.setImageResource(R.drawable.editor_filter_none);
        } else {
            // The same default icon serves as both the placeholder and the error image while the
            // path loads.
            if (!TextUtils.isEmpty(item.getIconPath())) {
                ImageLoader.getInstance().loadWithDrawables(context, item.getIconPath(),
                        iconImageView,
                        context.getDrawable(R.drawable.icon_filter_default),
                        context.getDrawable(R.drawable.icon_filter_default));
            } else {
                iconImageView.setImageResource(R.drawable.icon_filter_default);
            }
        }

        Resources resources = iconImageView.getResources();
        Drawable drawable = iconImageView.getForeground();
        // Without a foreground drawable the method stops here, so the spinner and animation views
        // are left untouched.
        if (drawable == null || resources == null) {
            return;
        }
        if (position == selectedPosition) {
            // The progress and animation flags apply only to the selected row, and never to row 0.
            if (showProgress && position != 0) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            if (useAnimation && position != 0) {
                iconLottieView.setVisibility(View.VISIBLE);
                iconLottieView.setAnimation("anim/ai_cut_audio_wave.json");
                iconLottieView.setRepeatCount(LottieDrawable.INFINITE);
            } else {
                resetAnimation(iconLottieView);
            }
            iconLottieView.playAnimation();
            if (position == 0) {
                // Row 0 uses the selected level without a mask; all levels are integers read from
                // resources.
                drawable.setLevel(resources.getInteger(R.integer
                        .editor_filter_item_foreground_level_selected_no_mask));
            } else {
                drawable.setLevel(resources.getInteger(R.integer
                        .editor_filter_item_foreground_level_selected));
            }
        } else {
            // Unselected rows are fully reset, so a recycled view carries no spinner, animation or
            // highlight over.
            resetAnimation(iconLottieView);
            drawable.setLevel(resources.getInteger(R.integer.editor_filter_item_foreground_level_none));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels, rewinds to frame 0 and pauses, so the next play starts from the beginning, then
     * hides the view.
     */
    private void resetAnimation(LottieAnimationView lottieAnimationView) {
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setFrame(0);
        lottieAnimationView.pauseAnimation();
        lottieAnimationView.setVisibility(View.GONE);
    }

    /**
     * Rebinds every row, because which row shows the animation depends on the selection as well as
     * this flag.
     */
    public void setAnimationEnabled(boolean enabled) {
        this.useAnimation = enabled;
        notifyDataSetChanged();
    }

    /**
     * showProgress is one shared flag, not per position. Only the given row is rebound, and the
     * spinner appears only if that row is the selected one.
     */
    public void updateItemProgress(int position, boolean show) {
        showProgress = show;
        notifyItemChanged(position);
    }

    @Override
    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        TextView textView =
                (TextView) holder.itemView.findViewById(R.id.icon_text);

        // isSelectable always returns true here, so the text's selected state follows
        // selectedPosition alone.
        if (textView != null) {
            textView.setTextColor(context.getColorStateList(R.color.editor_preview_item_text_color_selector));
            textView.setSelected(position == selectedPosition && isSelectable(holder));
        }
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    /**
     * The position doubles as the item id, so ids follow positions rather than tones.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
