/*
 * Horizontal picker that shows five fixed aspect-ratio choices and reports the chosen AspectRatio
 * to a listener. initView builds the items with per-ratio icon sizes and wraps them in an adapter
 * with position 0 marked selected. It also installs a click callback that forwards selections to
 * the listener field. The adapter's own click handler updates the selected position and calls that
 * callback only when the position changes. It then redraws every row so bindItem can restyle the
 * selected icon and label.
 */
package com.coloros.videoeditor.theme.aspectratio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;
import com.heytap.nearx.uikit.widget.NearRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频比例选择的RecyclerView
 */
public class AspectRatioAdjustView extends NearRecyclerView {

    /**
     * May be null, and selections are then dropped; it is read at click time, so it can be set
     * after construction.
     */
    private OnAspectRatioSelectedListener listener;

    /**
     * 返回点击事件的回调接口
     */
    public interface OnAspectRatioSelectedListener{

        /**
         * 视频比例发生变化
         * @param ratio 当前选中的视频比例
         */
        void onAspectRatioSelected(AspectRatio ratio);
    }

    /**
     * 设置视频比例选取回调事件
     * @param listener 监听回调事件
     */
    public void setOnAspectRatioSelectedListener(OnAspectRatioSelectedListener listener) {
        this.listener = listener;
    }

    public AspectRatioAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AspectRatioAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // Items scroll left to right in a single row, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        //获取默认icon宽高
        int iconSize11 = (int) context.getResources().getDimension(R.dimen.dp_22);
        // Icon boxes are sized to match each ratio's shape; portrait entries reuse the landscape
        // pair with width and height swapped, e.g. 3:4 gets width dp_19 and height dp_25.
        int iconSize43Width = (int) context.getResources().getDimension(R.dimen.dp_25);
        int iconSize43Height = (int) context.getResources().getDimension(R.dimen.dp_19);
        int iconSize169Width = (int) context.getResources().getDimension(R.dimen.dp_29);
        int iconSize169Height = (int) context.getResources().getDimension(R.dimen.dp_17);

        //创建默认的数据源
        List<AspectRatioModel> defaultAspectRatioModel = new ArrayList<>();
        // List order sets the on-screen order and the positions passed to callbacks, so position 0
        // is 1:1 and position 2 is 3:4.
        defaultAspectRatioModel.add(new AspectRatioModel(AspectRatio.ASPECT_RATIO_1_1, "1:1", iconSize11, iconSize11));
        defaultAspectRatioModel.add(new AspectRatioModel(AspectRatio.ASPECT_RATIO_4_3, "4:3", iconSize43Width, iconSize43Height));
        defaultAspectRatioModel.add(new AspectRatioModel(AspectRatio.ASPECT_RATIO_3_4, "3:4", iconSize43Height, iconSize43Width));
        defaultAspectRatioModel.add(new AspectRatioModel(AspectRatio.ASPECT_RATIO_16_9, "16:9", iconSize169Width, iconSize169Height));
        defaultAspectRatioModel.add(new AspectRatioModel(AspectRatio.ASPECT_RATIO_9_16, "9:16", iconSize169Height, iconSize169Width));

        //创建Adapter
        AspectRatioAdapter adapter = new AspectRatioAdapter(context, defaultAspectRatioModel);
        //默认选中第一项
        adapter.setSelectedPosition(0);
        // Only onItemSelected does work; the other two callbacks are left empty.
        adapter.setItemClickListener(new BaseRecycleAdapter.OnItemClickListener<AspectRatioModel>() {
            @Override
            public void onItemClicked(View view, int position, AspectRatioModel item) {

            }

            @Override
            public void onItemSelected(View view, int position, AspectRatioModel item, boolean initialType) {
                //回调Ratio的变化
                if(listener != null){
                    // Sends the enum stored for the tapped row, e.g. tapping the second row sends
                    // ASPECT_RATIO_4_3.
                    listener.onAspectRatioSelected(item.ratio);
                }
            }

            @Override
            public void onItemUnselected(int position) {

            }
        });
        setAdapter(adapter);
    }

    /**
     * 视频比例数据
     */
    private static class AspectRatioModel{
        /**
         * width and height are pixel sizes applied to the icon container in bindItem, and label is
         * the text set on the row's TextView.
         */
        private AspectRatio ratio;
        private String label;
        private int width;
        private int height;

        private AspectRatioModel(AspectRatio aspectRatio, String label, int width, int height){
            this.ratio = aspectRatio;
            this.label = label;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Adapter
     */
    private static class AspectRatioAdapter extends BaseRecycleAdapter<AspectRatioModel>{

        private AspectRatioAdapter(Context context, List<AspectRatioModel> datas) {
            super(context, datas);
        }

        @Override
        public int getLayoutId() {
            return R.layout.recycle_item_aspect_ratio;
        }

        @Override
        public BaseRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The click listener is attached only if a callback exists when the holder is created;
            // initView sets it before setAdapter, so the holders get one.
            final BaseRecycleViewHolder holder = new BaseRecycleViewHolder(inflater.inflate(getLayoutId(), parent, false));
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getPosition can return -1 while layout is changing, so the range check
                        // below drops such clicks instead of indexing out of bounds.
                        int pos = holder.getPosition();

                        if (pos < 0 || pos >= items.size()) {
                            Debugger.logDebug("AspectRatioAdjustView_TAG", "position is invalid");
                            return;
                        }

                        int clickViewId = view.getId();
                        // Fires on every valid tap, before any selection change.
                        itemClickListener.onItemClicked(view, pos, items.get(pos));

                        // Tapping a different row selects it and notifies the listener; tapping
                        // the selected row again goes to the else branch.
                        if(selectedPosition != pos) {
                            selectedPosition = pos;
                            itemClickListener.onItemSelected(view, pos, items.get(pos), false);
                        } else {
                            // isDeselectable returns false here, so a repeated tap keeps the same
                            // selection and sends no callback.
                            if(isDeselectable()) {
                                itemClickListener.onItemUnselected(clickedViewId);
                                selectedPosition = -1;
                            } else {
                                selectedPosition = pos;
                            }
                        }
                        clickedViewId = clickViewId;
                        // Rebinds all rows so both the previously selected row and the new one
                        // refresh their selected state.
                        notifyDataSetChanged();
                    }
                });
            }
            return holder;
        }

        @Override
        public boolean isSelectable(BaseRecycleViewHolder viewHolder) {
            return true;
        }

        @Override
        public boolean isDeselectable() {
            return false;
        }

        @Override
        public void bindItem(BaseRecycleViewHolder holder, int position, AspectRatioModel item) {
            // Selected state is recomputed on each bind from the adapter's position, so recycled
            // views never keep another row's highlight.
            boolean isSelected = getSelectedPosition() == position;
            View iconView = holder.getView(R.id.rl_item_aspect_ratio_icon_container);
            iconView.setSelected(isSelected);
            TextView textView = (TextView) holder.getView(R.id.tv_item_aspect_ratio_name);
            textView.setText(item.label);
            textView.setSelected(isSelected);
            // The cast throws a ClassCastException unless the icon container's layout params come
            // from a ConstraintLayout parent.
            ConstraintLayout.LayoutParams iconParams = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
            iconParams.width = item.width;
            iconParams.height = item.height;
            // Applies the new width and height, which matters when a recycled view still carries
            // another item's icon size.
            iconView.requestLayout();
        }
    }
}
