/*
 * Binds a list of FxEntity items to rows that show a selection background, an icon, a localized
 * name and a round download-progress overlay. Callers change row state through
 * setSelectedPosition, clearSelection and updateProgress. Each of these stores the state in a
 * field and then asks for the affected row to be rebound, and bindItem reads that state back from
 * selectedPosition and progressMap. Taps on a row's icon go to the single registered
 * ItemClickListener.
 */
package com.coloros.videoeditor.videofx;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.FxEntity;

import java.util.List;

public class FxListDataAdapter extends BaseRecycleAdapter<FxEntity> {

    private Context mContext;
    // Download progress per item position; an entry is dropped once it is no longer in progress.
    private SparseArray<Integer> progressMap = new SparseArray<>();
    /**
     * -1 means no row is selected; because no position equals -1, bindItem then draws every row
     * with a transparent background.
     */
    private int selectedPosition = -1;

    public FxListDataAdapter(Context context, List<FxEntity> dataList) {
        super(context, dataList);
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_fx_list;
    }

    @Override
    public void bindItem(final BaseRecycleViewHolder holder, final int position, final FxEntity item) {
        View bgView = holder.itemView.findViewById(R.id.fx_bg_view);
        if (position == selectedPosition) {
            bgView.setBackgroundResource(R.drawable.video_fx_item_select_bg);
        } else {
            bgView.setBackgroundResource(R.color.transparent);
        }
        ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.fx_icon);
        // An fx id of 0 is shown with a built-in "none" icon instead of loading an icon URL, and
        // the default sticker drawable serves as both placeholder and error image for the others.
        if (item.getFxId() == 0) {
            imageView.setImageResource(R.drawable.icon_effect_none);
        } else {
            ImageLoader.getInstance().loadWithDrawables(
                    mContext,
                    item.getIconUrl(),
                    imageView,
                    mContext.getDrawable(R.drawable.icon_sticker_default),
                    mContext.getDrawable(R.drawable.icon_sticker_default)
            );
        }
        // The listener field is read at click time, so a listener set after binding still gets
        // taps, with the position captured when the row was bound.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item);
                }
            }
        });
        TextView fxName = (TextView) holder.itemView.findViewById(R.id.fx_name);
        // The name is hidden only when all three localized names are empty; otherwise the name for
        // the current locale is shown, and that one may itself be empty.
        if (TextUtils.isEmpty(item.getZhName()) && TextUtils.isEmpty(item.getChName()) && TextUtils.isEmpty(item.getEnName())) {
            fxName.setVisibility(View.GONE);
        } else {
            fxName.setVisibility(View.VISIBLE);
            if (ResourceUtils.isSimplifiedChinese()) {
                fxName.setText(item.getZhName());
            } else if (ResourceUtils.isTraditionalChinese()) {
                fxName.setText(item.getChName());
            } else {
                fxName.setText(item.getEnName());
            }
        }
        LinearLayout progressLayout = (LinearLayout) holder.itemView.findViewById(R.id.fx_download_progress_layout);
        RoundProgressView proFragment = (RoundProgressView) holder.itemView.findViewById(R.id.fx_download_progress);
        // A missing entry reads as -1 and hides the overlay.
        int progress = -1;
        if (progressMap.get(position) != null) {
            progress = progressMap.get(position);
        }
        // Only 0 to 99 counts as in progress. For example, 42 shows the overlay at 42, while 100
        // hides it and removes the entry, so later binds see -1.
        if (progress >= 0 && progress < 100) {
            progressLayout.setVisibility(View.VISIBLE);
            proFragment.setProgress(progress);
        }else{
            progressLayout.setVisibility(View.GONE);
            if (progressMap.get(position)!=null){
                progressMap.remove(position);
            }
        }
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    public void setSelectedPosition(int selectedPosition) {
        // The previously selected row is rebound first so its highlight is cleared. The new row is
        // always rebound, even when unchanged; going from 2 to 5 rebinds rows 2 and 5.
        if (this.selectedPosition != selectedPosition) {
            notifyItemChanged(this.selectedPosition);
        }
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
    }

    public void clearSelection() {
        // The old index is kept so that row can be rebound without its highlight once the field is
        // reset.
        int last = selectedPosition;
        selectedPosition = -1;
        notifyItemChanged(last);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void updateProgress(int position, int progress) {
        // The value is stored before notifying so the rebind in bindItem reads the new progress.
        progressMap.put(position, progress);
        notifyItemChanged(position);
    }

    @Override
    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return false;
    }

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position, FxEntity entity);
    }

}
