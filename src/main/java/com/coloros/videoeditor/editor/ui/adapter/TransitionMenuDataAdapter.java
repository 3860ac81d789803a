/*
 * Binds TransitionEntity entries into menu items that show a name picked by locale and a thumbnail
 * loaded by ImageIconLoader. The selected item is marked with a foreground drawable and selected
 * text.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.ImageIconLoader;
import com.coloros.videoeditor.resource.room.entity.TransitionEntity;

import java.util.List;

public class TransitionMenuDataAdapter extends BaseThumbNailRecycleAdapter<TransitionEntity> {

    /**
     * public constructor
     * @param context The context.
     * @param items The source data array.
     */
    public TransitionMenuDataAdapter(Context context, List<TransitionEntity> items) {
        super(context, items);
        // bindItem loads thumbnails only when this loader is non-null.
        imageIconLoader = new ImageIconLoader(context, BaseApplication.getInstance().getThreadPool());
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_transition_menu_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, final int position, TransitionEntity item) {
        RelativeLayout transitionLayout = (RelativeLayout) holder.itemView;
        TextView iconText = (TextView) transitionLayout.findViewById(R.id.icon_text);
        ImageView iconImage = (ImageView) transitionLayout.findViewById(R.id.icon_image);

        iconText.setSelected(position == selectedPosition);
        iconImage.setSelected(position == selectedPosition);
        // Simplified Chinese is checked first, then Traditional Chinese, and otherwise the English
        // name is used.
        if (ResourceUtils.isSimplifiedChinese()) {
            iconText.setText(item.getZhName());
        } else if (ResourceUtils.isTraditionalChinese()) {
            iconText.setText(item.getChName());
        } else {
            iconText.setText(item.getEnName());
        }
        // The root view takes the transition id, so code holding this view can recover the
        // transition through getId().
        transitionLayout.setId(item.getTransitionId());

        if (imageIconLoader != null) {
            imageIconLoader.loadThumbnail(item, iconImage);
        }
        // Only the selected item gets the foreground; others have it cleared, since a recycled
        // view keeps the previous one.
        if (position == selectedPosition) {
            iconImage.setForeground(context.getDrawable(R.drawable.editor_menu_item_foreground));
        } else {
            iconImage.setForeground(null);
        }
    }

    @Override
    public void bindViewHolder(BaseRecycleViewHolder holder, final int position) {
        super.bindViewHolder(holder, position);
        TextView iconTextView = holder.itemView.findViewById(R.id.icon_text);
        if (iconTextView != null) {
            iconTextView.setTextColor(context.getColorStateList(R.color.editor_preview_item_text_color_selector));
            iconTextView.setSelected((position == selectedPosition) && isSelectable(holder));
        }
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder viewHolder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    /**
     * Ids equal positions, not transition ids.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
