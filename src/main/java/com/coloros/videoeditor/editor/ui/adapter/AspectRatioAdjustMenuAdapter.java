/*
 * Binds aspect-ratio menu entries to cells whose framed container and icon are sized by the
 * entry's ratio text. The constructor reads dimension resources into size fields and builds a map
 * from ratio strings to sizes. bindItem looks up the entry's text, falls back to a default size
 * for unknown text, then sets the background, selection, label and sizes, and finally loads the
 * icon from its URL or hides it. The size fields are static, so every constructor call rewrites
 * them for all instances.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.main.R;

import java.util.HashMap;
import java.util.List;

public class AspectRatioAdjustMenuAdapter extends BaseRecycleAdapter<IconTextMenuData> {
    /**
     * Keyed by the exact entry text, such as "16:9". Each value holds container width and height,
     * then icon width and height, in pixels.
     */
    private HashMap<String, IconParam> iconParams;
    private static int smallIconSize;
    private static int mediumIconSize;
    private static int largeIconSize;
    private static int extraLargeIconSize;

    private static int maxIconSize;

    public AspectRatioAdjustMenuAdapter(Context context, List<IconTextMenuData> listItem) {
        super(context, listItem);
        initIconParams();
    }

    private void initIconParams() {
        iconParams = new HashMap<>();
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        smallIconSize = (int) context.getResources().getDimension(R.dimen.editor_aspect_adjust_layout_14);
        mediumIconSize = (int) context.getResources().getDimension(R.dimen.editor_aspect_adjust_layout_16);
        largeIconSize = (int) context.getResources().getDimension(R.dimen.editor_aspect_adjust_layout_22);
        extraLargeIconSize = (int) context.getResources().getDimension(R.dimen.editor_aspect_adjust_layout_42);
        maxIconSize = (int) context.getResources().getDimension(R.dimen.editor_aspect_adjust_layout_48);
        // The container shape follows the ratio. "3:4" gets medium width by large height, a tall
        // box, and "4:3" swaps these. "original" reuses the sizes of "16:9". The icon inside is
        // small by small in every entry.
        iconParams.put("1:1", new IconParam(mediumIconSize, mediumIconSize, smallIconSize, smallIconSize));
        iconParams.put("3:4", new IconParam(mediumIconSize, largeIconSize, smallIconSize, smallIconSize));
        iconParams.put("4:3", new IconParam(largeIconSize, mediumIconSize, smallIconSize, smallIconSize));
        iconParams.put("9:16", new IconParam(smallIconSize, largeIconSize, smallIconSize, smallIconSize));
        iconParams.put("16:9", new IconParam(largeIconSize, smallIconSize, smallIconSize, smallIconSize));
        iconParams.put("original", new IconParam(largeIconSize, smallIconSize, smallIconSize, smallIconSize));
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_aspect_ratio_adjust_menu_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, IconTextMenuData menuItemData) {
        RelativeLayout itemView = (RelativeLayout) holder.itemView;
        TextView text = itemView.findViewById(R.id.icon_text);
        ImageView image = itemView.findViewById(R.id.icon_image);
        RelativeLayout rl = itemView.findViewById(R.id.ico_image_relative);
        text.setSelected(position == selectedPosition);
        image.setSelected(position == selectedPosition);
        // The lookup always uses getText, even when the label comes from getTextResId, so the text
        // must hold the ratio key for the sizing to match.
        IconParam iconParam = iconParams.get(menuItemData.getText());
        if (iconParam == null) {
            // Text missing from the map gets the same sizes as "4:3": large width by medium
            // height.
            iconParam = new IconParam(largeIconSize, mediumIconSize, smallIconSize, smallIconSize);
        }
        // An extra resource id of 0 leaves the container background as it was.
        if (menuItemData.getExtraResId() != 0) {
            rl.setBackgroundResource(menuItemData.getExtraResId());
        }
        rl.setSelected(position == selectedPosition);
        // A string resource takes precedence, and the raw text is used only when the resource id
        // is 0.
        if (menuItemData.getTextResId() != 0) {
            text.setText(menuItemData.getTextResId());
        } else {
            text.setText(menuItemData.getText());
        }
        int width = iconParam.getContainerWidth();
        int height = iconParam.getContainerHeight();
        // Fresh RelativeLayout.LayoutParams carry only the width and height given here.
        rl.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        width = iconParam.getIconWidth();
        height = iconParam.getIconHeight();
        image.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        // The image is shown only for a non-empty URL. INVISIBLE still keeps its space in the
        // layout, so the cell's size does not change.
        if (!TextUtil.isEmpty(menuItemData.getIconUrl())) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadUrl(context, menuItemData.getIconUrl(), image);
        } else {
            image.setVisibility(View.INVISIBLE);
        }
        text.setTextColor(context.getColorStateList(R.color.editor_aspect_ratio_adjust_text_color_selector));
    }

    @Override
    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        TextView text = holder.itemView.findViewById(R.id.icon_text);
        if (text != null) {
            // isSelectable is always true here, so this sets the same state as bindItem's own
            // setSelected on the label.
            text.setSelected(position == selectedPosition && isSelectable(holder));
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
     * Holds the four pixel sizes for one ratio. The values are set only in the constructor.
     */
    class IconParam {
        public IconParam(int containerWidth, int containerHeight, int iconWidth, int iconHeight) {
            this.containerWidth = containerWidth;
            this.containerHeight = containerHeight;
            this.iconWidth = iconWidth;
            this.iconHeight = iconHeight;
        }

        private int containerWidth;
        private int containerHeight;
        private int iconWidth;
        private int iconHeight;

        public int getContainerWidth() {
            return containerWidth;
        }

        public int getContainerHeight() {
            return containerHeight;
        }

        public int getIconWidth() {
            return iconWidth;
        }

        public int getIconHeight() {
            return iconHeight;
        }
    }
}
