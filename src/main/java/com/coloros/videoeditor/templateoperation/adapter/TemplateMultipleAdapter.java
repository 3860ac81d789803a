/*
 * Shows the multiple-template list: each non-null landing page is wrapped in an ItemInfo and bound
 * to a TemplateMultipleViewHolder together with the selected position and an enabled flag. Each
 * holder observes the activity lifecycle and reports a statistic state back to the adapter. The
 * adapter keeps that state and sends it with a "slide" event when the selected position changes.
 * Full binds also set edge margins so the first and last cards get their own spacing.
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
import com.coloros.videoeditor.templateoperation.TemplateMultipleActivity;
import com.coloros.videoeditor.templateoperation.data.MultipleTemplateBean;
import com.coloros.videoeditor.templateoperation.viewholder.TemplateMultipleViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>类说明：</p>
 * 多模板选中适配器
 **/
public class TemplateMultipleAdapter extends RecyclerView.Adapter<TemplateMultipleViewHolder> {

    private Context context;

    private List<ItemInfo> itemInfos = new ArrayList<>();

    private List<MultipleTemplateBean.LandingPageInfo> landingPages;

    private int currentPosition;

    private boolean enabled;

    private String statisticState;

    /**
     * context must be a TemplateMultipleActivity, because onCreateViewHolder casts it; addItems
     * runs before context is stored, since it does not need it.
     */
    public TemplateMultipleAdapter(List<MultipleTemplateBean.LandingPageInfo> landingPages, Context context) {
        this.landingPages = landingPages;
        addItems(landingPages);
        this.context = context;
    }

    @Override
    public TemplateMultipleViewHolder onCreateViewHolder(ViewGroup parent,
        int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_templates_multiple, parent, false);
        // Every holder is registered with the activity lifecycle. The callback writes a single
        // shared statisticState, so whichever holder reported last is the state that gets used.
        TemplateMultipleViewHolder viewHolder = new TemplateMultipleViewHolder(parent.getContext(),
            view, new TemplateMultipleViewHolder.OnStatisticStateListener() {
            @Override
            public void onStatisticState(String state) {
                statisticState = state;
            }
        });
        ((TemplateMultipleActivity) context).getLifecycle().addObserver(viewHolder);
        return viewHolder;
    }

    /**
     * Left empty on purpose: all binding happens in the payload overload, whose super call ends up
     * here.
     */
    @Override
    public void onBindViewHolder(TemplateMultipleViewHolder holder,
        int position) {
    }

    @Override
    public void onBindViewHolder(TemplateMultipleViewHolder holder,
        int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full bind. Only the "visible_info" payload has a partial
        // effect, showing the introduction without rebinding data; any other payload changes
        // nothing.
        if (payloads.isEmpty()) {
            setEdgeMargins(holder.itemView, position, getItemCount());
            holder.bindData(itemInfos.get(position), position, currentPosition, enabled);
        } else {
            if ("visible_info".equals(payloads.get(0))) {
                holder.setIntroductionVisible(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemInfos.size();
    }

    /**
     * 更新选中position
     *
     * @param position position
     * @param holder   TemplateMultipleViewHolder
     */
    public void updateCurrentPosition(int position, TemplateMultipleViewHolder holder) {
        Debugger.logDebug("TemplateMultipleAdapter",
            "setCurrentPosition, position =" + position + ",mCurrentPosition =" + currentPosition);
        // Setting the same position again does nothing. A real change reports "slide" with the
        // last statistic state, then rebinds every row, because each holder is styled by
        // currentPosition.
        if (currentPosition != position) {
            if (context instanceof TemplateMultipleActivity) {
                ((TemplateMultipleActivity) context).reportEvent(statisticState, "",
                    "slide", "");
            }
            currentPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Middle items get zero margins, which clears margins left on a recycled view that was once
     * first or last. In a one-item list, only the first-item branch applies.
     */
    private void setEdgeMargins(View holderView, int position, int itemCount) {
        int leftMargin = 0;
        int rightMargin = 0;
        if (position == 0) {
            leftMargin = (int) (context.getResources()
                .getDimension(R.dimen.template_multiple_show_index_zero_left_page_width));
            rightMargin = (int) (context.getResources()
                .getDimension(R.dimen.template_multiple_show_index_zero_right_page_width));
        } else if (position == itemCount - 1) {
            rightMargin = (int) context.getResources()
                .getDimension(R.dimen.template_multiple_show_index_last_page_width);
        }
        setMargins(holderView, leftMargin, 0, rightMargin, 0);
    }

    private void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (layoutParams.leftMargin != left || layoutParams.topMargin != top || layoutParams.rightMargin != right
            || layoutParams.bottomMargin != bottom) {
            // In RTL the left and right values are swapped, so the spacing follows the layout
            // direction.
            if (ScreenUtils.isLayoutRtl(context)) {
                layoutParams.setMargins(right, top, left, bottom);
                view.setLayoutParams(layoutParams);
                return;
            }
            layoutParams.setMargins(left, top, right, bottom);
            view.setLayoutParams(layoutParams);
        }
    }

    public void setData(List<MultipleTemplateBean.LandingPageInfo> landingPages, boolean enabled) {
        this.landingPages = landingPages;
        this.enabled = enabled;
        itemInfos.clear();
        addItems(landingPages);
        notifyDataSetChanged();
    }

    /**
     * Null entries are skipped, so itemInfos can be shorter than landingPages, and positions after
     * a null shift down by one.
     */
    private void addItems(List<MultipleTemplateBean.LandingPageInfo> landingPages) {
        if (landingPages != null) {
            for (int i = 0; i < landingPages.size(); i++) {
                MultipleTemplateBean.LandingPageInfo item = landingPages.get(i);
                if (item != null) {
                    ItemInfo itemInfo = new ItemInfo();
                    itemInfo.landingPage = item;
                    itemInfos.add(itemInfo);
                }
            }
        }
    }

    /**
     * getStatisticState
     *
     * @return statisticState
     */
    public String getStatisticState() {
        return statisticState;
    }

    /**
     * Sets visible on every item without notifying the adapter, so the change appears at the next
     * bind.
     */
    public void setFinalTemplateSelect(boolean isFinalSelect) {
        for (ItemInfo itemInfo : itemInfos) {
            itemInfo.visible = isFinalSelect;
        }
    }

    /**
     * Per-row state passed to the view holder; in this adapter only landingPage and visible are
     * assigned.
     */
    public static class ItemInfo {
        public MultipleTemplateBean.LandingPageInfo landingPage;
        // 排序后的index
        public int sortIndex = 0;
        // 模板仓库选中状态
        public boolean selected = false;
        // 当前播放中的
        public boolean played = false;
        // 素材是否加载完毕
        public boolean loaded;
        public String tag;
        public boolean visible;
    }
}
