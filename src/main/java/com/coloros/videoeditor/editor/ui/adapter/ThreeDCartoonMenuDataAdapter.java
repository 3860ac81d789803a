/*
 * Binds CloudEffectEntity entries into menu items that show a name picked by locale and a rounded
 * icon. Position 0 is always shown as a fixed none entry, whatever its data holds. The selected
 * item gets a foreground drawable and selected text, and findPositionByEffectId moves the
 * selection to a given effect.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextureVideoViewOutlineProvider;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.CloudEffectEntity;

import java.util.List;

public class ThreeDCartoonMenuDataAdapter extends BaseThumbNailRecycleAdapter<CloudEffectEntity> {
    private static final String TAG = "ThreeDCartoonMenuDataAdapter";

    /**
     * Clips icons to an outline sized from the dp_10 dimension in pixels; one instance is shared
     * by all items.
     */
    private TextureVideoViewOutlineProvider outlineProvider;

    /**
     * public constructor.
     * 
     * @param context The context.
     * @param items The source data array.
     */
    public ThreeDCartoonMenuDataAdapter(Context context, List<CloudEffectEntity> items) {
        super(context, items);
        outlineProvider = new TextureVideoViewOutlineProvider(this.context.getResources().getDimensionPixelSize(
                R.dimen.dp_10));
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_three_d_menu_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, CloudEffectEntity item) {
        TextView iconText = (TextView) holder.getView(R.id.icon_text);
        ImageView iconImage = (ImageView) holder.getView(R.id.icon_image);

        iconText.setSelected(position == selectedPosition);

        // Simplified Chinese is checked first, then Traditional Chinese, and every other locale
        // falls back to the English name.
        if (ResourceUtils.isSimplifiedChinese()) {
            iconText.setText(item.getZhName());
        } else if (ResourceUtils.isTraditionalChinese()) {
            iconText.setText(item.getChName());
        } else {
            iconText.setText(item.getEnName());
        }
        Debugger.logDebug(TAG, "mCurrentSelection" + selectedPosition + "position" + position);
        // The first entry always shows the none label and icon, replacing the name set above.
        if (position == 0) {
            iconText.setText(R.string.editor_text_music_none);
            ImageLoader.getInstance().loadResource(context,
                    R.drawable.editor_filter_none, iconImage);
        } else {
            // The same default drawable is passed for both fallback slots while the icon URL
            // loads.
            ImageLoader.getInstance().loadWithDrawables(context,
                    item.getIconUrl(), iconImage,
                    context.getDrawable(R.drawable.icon_filter_default),
                    context.getDrawable(R.drawable.icon_filter_default));
        }
        iconImage.setOutlineProvider(outlineProvider);
        // The foreground is set or cleared on every bind, since a recycled view keeps the previous
        // one.
        iconImage.setClipToOutline(true);
        if (selectedPosition == position) {
            iconImage.setForeground(context.getDrawable(R.drawable.cloud_effect_item_foreground));
        } else {
            iconImage.setForeground(null);
        }
    }

    /**
     * Scans in list order, and the first match becomes the selected position and is returned; e.g.
     * ids [3, 5, 9] with effectId 9 select and return 2. With no match or a null list it returns
     * 0, the none entry, and leaves the selection unchanged.
     */
    public int findPositionByEffectId(int effectId) {
        if (getItems() != null) {
            for (int i = 0; i < getItems().size(); i++) {
                if (getItems().get(i).getCloudEffectId() == effectId) {
                    setSelectedPosition(i);
                    return i;
                }
            }
        }
        return 0;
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
     * Ids are positions, so they follow list order rather than the effect.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
