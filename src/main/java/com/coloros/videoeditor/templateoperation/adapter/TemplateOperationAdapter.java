/*
 * Backs the template operation carousel. Each card is as wide as the list minus a
 * padding-plus-strip band on each side, and the first and last cards get matching extra margins so
 * they can also be centred. These are the same dimensions the scale helper uses for its page width
 * and scroll offset. The adapter also holds the selected position, reports a "slide" event when it
 * changes, and rebinds only the old and new cards.
 */
package com.coloros.videoeditor.templateoperation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.templateoperation.TemplateOperationActivity;
import com.coloros.videoeditor.templateoperation.data.VideoTemplateEntity;
import com.coloros.videoeditor.templateoperation.viewholder.TemplateOperationViewHolder;

import java.util.List;

/**
 * <p>类说明：</p>
 * recyclerView适配器
 **/
public class TemplateOperationAdapter extends RecyclerView.Adapter<TemplateOperationViewHolder> {

    private Context context;

    private List<VideoTemplateEntity> templates;

    private int currentPosition;

    /**
     * context must be a TemplateOperationActivity, because it is cast when holders are created and
     * when events are reported.
     */
    public TemplateOperationAdapter(List<VideoTemplateEntity> mCardItemData, Context context) {
        this.templates = mCardItemData;
        this.context = context;
    }

    @Override
    public TemplateOperationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.view_card_item, parent, false);
        TemplateOperationViewHolder viewHolder = new TemplateOperationViewHolder(parent.getContext(), view);
        // Width is fixed when the holder is created, using the parent's width at that moment.
        // Example: a 1080 px parent with 16 px padding and a 40 px strip gives 1080 - 2 × 56 = 968
        // px.
        setItemWidth(parent, view);
        ((TemplateOperationActivity) context).getLifecycle().addObserver(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TemplateOperationViewHolder holder, int position) {
        setEdgeMargins(holder.itemView, position, getItemCount());
        // The holder receives the whole list and both positions, so it can style itself by whether
        // it is the selected card.
        holder.bindData(templates, position, currentPosition);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    /**
     * 更新选中position
     *
     * @param position position
     */
    public void updateCurrentPosition(int position) {
        Debugger.logDebug("TemplateOperationAdapter",
            "setCurrentPosion, position =" + position + ",mCurrentPosition =" + currentPosition);
        // The slide report uses the item id of the position being left, read before
        // currentPosition changes. Only the old and new rows are rebound, not the whole list.
        if (currentPosition != position) {
            ((TemplateOperationActivity) context).reportEvent(
                "slide", ((TemplateOperationActivity) context).buildItemId(currentPosition),
                "");
            notifyItemChanged(currentPosition);
            // 更新当前选中位置
            currentPosition = position;
            notifyItemChanged(currentPosition);
        }
    }

    private void setItemWidth(ViewGroup parent, View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        float constPadding = context.getResources().getDimension(R.dimen.template_operation_half_page_padding)
            + context.getResources().getDimension(R.dimen.template_operation_show_left_page_width);
        int width = (int) (parent.getWidth() - constPadding * 2.0f);
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Padding on both sides keeps neighbouring cards apart. The first and last items get an extra
     * margin of padding plus strip so they can reach the centre, and a single item gets both
     * margins.
     */
    private void setEdgeMargins(View holderView, int position, int itemCount) {
        int commonMargin = (int) context.getResources().getDimension(R.dimen.template_operation_half_page_padding);
        holderView.setPadding(commonMargin, 0, commonMargin, 0);
        int leftMargin = 0;
        int rightMargin = 0;
        if (position == 0) {
            // 设置第一个itemView的左边距
            leftMargin = (int) (commonMargin
                + context.getResources().getDimension(R.dimen.template_operation_show_left_page_width));
        }
        if (position == itemCount - 1) {
            // 设置最后一个itemView的右边距
            rightMargin = (int) (commonMargin
                + context.getResources().getDimension(R.dimen.template_operation_show_left_page_width));
        }
        // 采用在支持RTL布局中margin的实现方式，设置item的左右外边距
        setMargins(holderView, leftMargin, 0, rightMargin, 0);
    }

    private void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean isRtl = ScreenUtils.isLayoutRtl(context);
        // Stored margins are compared in their RTL-adjusted form, so setLayoutParams, which
        // requests a new layout, runs only when a value actually changes.
        if (layoutParams.leftMargin != (isRtl ? right : left) || layoutParams.topMargin != top
            || layoutParams.rightMargin != (isRtl ? left : right)
            || layoutParams.bottomMargin != bottom) {
            if (isRtl) {
                layoutParams.setMargins(right, top, left, bottom);
                view.setLayoutParams(layoutParams);
                return;
            }
            layoutParams.setMargins(left, top, right, bottom);
            view.setLayoutParams(layoutParams);
        }
    }
}
