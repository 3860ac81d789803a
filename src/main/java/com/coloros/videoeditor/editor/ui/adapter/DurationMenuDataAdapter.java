/*
 * Adapts DurationBean items into thumbnail cells. Each cell shows a time label, a thumbnail loaded
 * through imageIconLoader and an optional mark icon, and the selected cell also shows an end-time
 * label. The inherited selectedPosition decides the selected look in bindItem. bindViewHolder
 * reapplies the text color selector and selected state after the base binding. Selection cannot be
 * cleared, since isDeselectable returns false.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor.pojo.DurationBean;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.ImageIconLoader;

import java.util.List;

/**
 * 时长菜单的适配器
 *
 * @Tags DurationMenuDataAdapter
 */
public class DurationMenuDataAdapter extends BaseThumbNailRecycleAdapter<DurationBean> {

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param data    数据
     */
    public DurationMenuDataAdapter(Context context, List<DurationBean> data) {
        super(context, data);
        // Built on the application's shared thread pool; bindItem loads each thumbnail through it.
        imageIconLoader = new ImageIconLoader(context, BaseApplication.getInstance().getThreadPool());
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_duration_menu_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, DurationBean data) {
        RelativeLayout item = (RelativeLayout) holder.itemView;
        TextView textView = item.findViewById(R.id.icon_text);
        TextView textTime = item.findViewById(R.id.icon_time);
        FontSizeAdaptiveHelper.applyAutoSize(textView, 10, 8, 3, 0, 0);
        ImageView imageView = item.findViewById(R.id.icon_image);
        ImageView iconMark = item.findViewById(R.id.icon_duration_mark);
        imageView.setSelected(position == selectedPosition);
        long time = data.getDuration();
        // The first cell shows its duration formatted by VideoUtils. Every other cell shows its
        // start time and may get the mark.
        if (position == 0) {
            textTime.setText(VideoUtils.formatDuration(time));
        } else {
            textTime.setText(data.getStartTime());
            // A duration of exactly 15000000 shows the icom_friend drawable, but only for oversea
            // users, and turns it 270 degrees in right-to-left layouts. Other durations hide the
            // mark, and the first cell never touches it.
            if (time == 15000000L) {
                if (SystemUtils.isOverseaUser()) {
                    iconMark.setVisibility(View.VISIBLE);
                    iconMark.setImageDrawable(context.getDrawable(R.drawable.icom_friend));
                    if (ScreenUtils.isLayoutRtl(context)) {
                        iconMark.setRotation(270);
                    }
                }
            } else {
                iconMark.setVisibility(View.GONE);
            }
        }
        // The thumbnail loads only when a loader exists, which the constructor always sets.
        if (imageIconLoader != null) {
            imageIconLoader.loadThumbnail(data, imageView);
        }
        // The selected cell shows its end time only for oversea users and gets the selected
        // foreground. Other cells hide the label and get the default foreground, so both cases
        // overwrite whatever a recycled view held.
        if (position == selectedPosition) {
            textView.setVisibility(SystemUtils.isOverseaUser() ? View.VISIBLE : View.GONE);
            textView.setText(data.getEndTime());
            imageView.setForeground(context.getDrawable(R.drawable.editor_duration_menu_item_foreground));
        } else {
            textView.setVisibility(View.GONE);
            imageView.setForeground(context.getDrawable(R.drawable.editor_duration_menu_item_default));
        }

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id stays with a row only while items are not inserted,
        // removed or moved.
        return position;
    }

    @Override
    public void bindViewHolder(final BaseRecycleViewHolder holder, int position) {
        super.bindViewHolder(holder, position);

        TextView textView = holder.itemView.findViewById(R.id.icon_text);
        if (null != textView) {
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
}
