/*
 * Holds the theme list and the selected index for the preview list, and binds each page with the
 * shared thumbnail size and whether it is the selected page. setSelectedPosition notifies both the
 * old and the new position, so both pages rebind with the updated highlight. Each new holder is
 * registered as a lifecycle observer of the hosting activity.
 */
package com.coloros.videoeditor.theme;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;

import java.util.List;

/**
 * 精彩模板-试看页面-列表适配器
 */
public class ThemePlayAdapter extends RecyclerView.Adapter<ThemePlayViewHolder> {
    private Context context;
    private List<ThemeEntity> themes;
    private Size thumbnailSize;
    /**
     * -1 means no page is selected; getSelectedTheme then returns null.
     */
    private int selectedPosition = -1;

    public ThemePlayAdapter(Context context, List<ThemeEntity> themes) {
        this.context = context;
        this.themes = themes;
        // A zero size is bound until the activity sets one from the chosen aspect ratio.
        this.thumbnailSize = new Size(0, 0);
    }

    public void setThemes(List<ThemeEntity> themes) {
        // Keeps the given list reference and rebinds every item, while the selected index stays as
        // it was.
        this.themes = themes;
        notifyDataSetChanged();
    }

    public void setThumbnailSize(Size size){
        // There is no notify, so only pages bound after this call get the new size.
        this.thumbnailSize = size;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ThemeEntity getSelectedTheme() {
        // Null is returned for an empty list, no selection, or a stale index; for example,
        // selection 5 with 3 themes gives null.
        if (themes == null || themes.isEmpty()) {
            return null;
        }
        if (selectedPosition == -1) {
            return null;
        }
        if (selectedPosition >= themes.size()) {
            return null;
        }
        return themes.get(selectedPosition);
    }

    /**
     * @param position 设置当前精彩模板
     */
    public void setSelectedPosition(int position) {
        // 老的位置去掉选中外框
        notifyItemChanged(selectedPosition);
        // The old position is always notified, even when it is unchanged; the new one only when it
        // differs, so going from 2 to 3 rebinds 2 and then 3.
        if (selectedPosition != position) {
            // 设置新的选中位置
            selectedPosition = position;
            // 新位置添加选中外框
            notifyItemChanged(selectedPosition);
        }

        Debugger.logDebug("ThemePlayAdapter_TAG", "setCurrentPosition " +
                "mCurrentPosition = " + selectedPosition);
    }

    @Override
    public ThemePlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ThemePlayViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    /**
     * Create view holder
     *
     * @param parent   view root
     * @param viewType view type
     * @return ThemePlayViewHolder view holder
     */
    public ThemePlayViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycle_item_theme_play,
                parent, false);
        // The context must be a ThemePlayActivity, because the next line casts it to register the
        // holder with its lifecycle.
        ThemePlayViewHolder holder = new ThemePlayViewHolder(context, view);
        // 监听页面生命周期
        ((ThemePlayActivity) context).getLifecycle().addObserver(holder);
        return holder;
    }

    /**
     * Bind view holder
     *
     * @param holder   view holder
     * @param position position
     */
    public void bindItemViewHolder(ThemePlayViewHolder holder, int position) {
        // The highlight flag comes from the current selection, so a rebind after
        // setSelectedPosition shows or removes the frame.
        holder.bindData(themes.get(position), thumbnailSize, selectedPosition == position);
    }

    /**
     * 获取Item个数
     *
     * @return RecyclerView的Item个数
     */
    @Override
    public int getItemCount() {
        if (themes == null) {
            return 0;
        }
        return themes.size();
    }
}
