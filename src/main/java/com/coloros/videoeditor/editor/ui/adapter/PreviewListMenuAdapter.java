/*
 * Builds the editor preview's bottom menu, each row an icon button with a label taken from
 * IconTextMenuData. Rows get a default size when they have no layout parameters, and their view
 * ids come from the menu data. Positions 2, 4 and 5 are drawn disabled during TimeUtil's offline
 * period. The first bind of the selected row also fires the item-selected callback once, so the
 * initial tab is announced without a tap.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.TimeUtil;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.main.R;

import java.util.List;

/**
 * 编辑预览菜单的数据Adapter
 */
public class PreviewListMenuAdapter
        extends BaseRecycleAdapter {
    /**
     * Stays true until the selected row has been bound with a click listener set. After that the
     * automatic selection callback never fires again.
     */
    private boolean pendingInitialSelect = true;

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, Object item) {
        bindMenuItem(holder, position, (IconTextMenuData) item);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param items   数据列表
     */
    public PreviewListMenuAdapter(Context context, List items) {
        super(context, items);

        context.getResources().getDisplayMetrics();
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder viewHolder = super.createItemViewHolder(parent, viewType);
        // 初始化布局参数
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        // A row without layout parameters gets full width and the bottom tab bar height. Rows that
        // already have parameters keep them.
        if (null == lp) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.editor_bottom_tab_bar_height));
        }
        viewHolder.itemView.setLayoutParams(lp);
        return viewHolder;
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_preview_menu_item;
    }

    /**
     * 绑定DataItem与ViewHolder
     *
     * @param holder        Item对应的ViewHolder
     * @param position 当前Item位置
     * @param item  当前Item
     */
    public void bindMenuItem(BaseRecycleViewHolder holder,
                             int position, IconTextMenuData item) {
        LinearLayout linearLayout = (LinearLayout) holder.itemView;
        TextView labelText = (TextView) holder.getView(R.id.icon_text);
        ImageButton imageButton = (ImageButton) holder.getView(R.id.icon_button);

        // A non-zero text resource id wins over the plain text string.
        if (item.getTextResId() != 0) {
            labelText.setText(item.getTextResId());
        } else {
            labelText.setText(item.getText());
        }

        // The row view takes the item's resource id as its own id, so handlers can tell the menu
        // entries apart by view id.
        linearLayout.setId(item.getResId());
        imageButton.setBackgroundResource(item.getExtraResId());

        // Disabled rows get a dim label at 0.3 alpha and a disabled button and row. The others are
        // reset to 0.8 alpha and enabled, since recycled views may carry the disabled state.
        if (isItemDisabled(position)) {
            labelText.setAlpha(0.3f);
            imageButton.setEnabled(false);
            holder.itemView.setEnabled(false);
        } else {
            labelText.setAlpha(0.8f);
            imageButton.setEnabled(true);
            holder.itemView.setEnabled(true);
        }
        // Fires onItemSelected for the pre-selected row only while the flag is set and a listener
        // exists. If the listener is attached after that row was first bound, the callback waits
        // for a later bind of that row.
        if(pendingInitialSelect && itemClickListener != null && position == selectedPosition) {
            itemClickListener.onItemSelected(holder.itemView, position, item, true);
            pendingInitialSelect = false;
        }
    }


    @Override
    public void bindViewHolder(BaseRecycleViewHolder holder,
                               final int position) {
        super.bindViewHolder(holder, position);
        TextView labelText = null;
        labelText = (TextView) holder.getView(R.id.icon_text);
        // The tab colour selector is set on every bind. Disabled rows are disabled again after the
        // base binding, so that binding cannot leave them enabled.
        labelText.setTextColor(context.getColorStateList(R.color.editor_preview_tab_text_color_selector));
        ImageButton imageButton = (ImageButton) holder.getView(R.id.icon_button);
        if (isItemDisabled(position)) {
            imageButton.setEnabled(false);
            holder.itemView.setEnabled(false);
        }
    }

    private boolean isItemDisabled(int position) {
        // Only positions 2, 4 and 5 can be disabled, and only while TimeUtil reports the offline
        // period. Outside it, every row is enabled.
        return TimeUtil.isOfflinePeriod()
                && (position == 2 || position == 4 || position == 5);
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }
}
