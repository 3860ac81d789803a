/*
 * Shows a row of aspect-ratio or cut menu items and tracks which one is selected. setUp builds the
 * items from resource arrays, hands that same list to an EditorAspectRatioManager and registers
 * this view as its load callback. onDataLoaded then replaces the items, hides the "original" entry
 * in AI-editor or advanced mode, reapplies any ratio set through setAspectRatio and gives the grid
 * one span per item. Clicks go to an OnIconClickListener. setAiEditor and setAdvanced must be
 * called before setUp, because cached data can be delivered while setUp is still running.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.ui.NoPredictAnimGridLayoutManager;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.editor.data.MenuDataUtils;
import com.coloros.videoeditor.editor.ui.adapter.AspectRatioAdjustMenuAdapter;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.theme.aspectratio.AspectRatio;

import java.util.ArrayList;
import java.util.List;

public class EditorAspectRatioAdjustView extends LinearLayout implements BaseRecycleAdapter.OnItemClickListener, EditorAspectRatioManager.OnLoadCallBack {

    private HorizontalListView listView;

    private AspectRatioAdjustMenuAdapter adapter;
    private Context context;

    private GridLayoutManager layoutManager;
    /**
     * Initial column count for the grid; onDataLoaded replaces it with the item count.
     */
    private int spanCount = 6;
    /**
     * 0 builds the aspect-ratio menu and 1 the cut menu; any other value passed to setUp builds
     * nothing.
     */
    private int type = 0;
    /**
     * Same list object the aspectRatioManager holds, so the clear and addAll in onDataLoaded also
     * change the template the manager matches frames against.
     */
    private ArrayList<IconTextMenuData> menuData;

    private OnIconClickListener iconClickListener;
    private EditorAspectRatioManager aspectRatioManager;
    /**
     * Last code passed to setAspectRatio, reapplied after each data load; -1 means none has been
     * set.
     */
    private int aspectRatioIndex = -1;
    /**
     * When either this or advanced is true, the item whose text equals the "original" label is
     * hidden.
     */
    private boolean aiEditor;
    private boolean advanced;

    public EditorAspectRatioAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditorAspectRatioAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Falls back to 0 while no adapter exists yet.
     */
    public int getCurrentPosition() {
        return adapter == null ? 0 : adapter.getSelectedPosition();
    }

    /**
     * Returns null before setUp or when there are no items; otherwise indexes menuData with the
     * adapter's selected position, so the two lists must stay in step.
     */
    public IconTextMenuData getCurrentItem() {
        int currentPosition = getCurrentPosition();
        if (menuData != null && !menuData.isEmpty()) {
            return menuData.get(currentPosition);
        }
        return null;
    }

    public void setCurrentAspectRatio(int position) {
        // Re-reads the adapter from the list, so this does nothing until setUp has attached one.
        adapter = (AspectRatioAdjustMenuAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.setSelectedPosition(position);
    }

    /**
     * Selects the item for a numeric ratio code: 0 is 1:1, 1 is 4:3, 2 is 3:4, 3 is 16:9 and 4 is
     * 9:16. For example, code 3 with items [original, 16:9, ...] selects position 1, and a code
     * that matches no item selects position 0. menuData must already have been created by setUp.
     */
    public void setAspectRatio(int aspectRatio) {
        adapter = adapter != null ? adapter : (AspectRatioAdjustMenuAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }
        if (menuData.isEmpty()) {
            return;
        }
        // Stored before the search so that a later onDataLoaded selects the same ratio among the
        // new items.
        aspectRatioIndex = aspectRatio;
        int index = 0;
        for (int position = 0; position < menuData.size(); position++) {
            IconTextMenuData iconTextMenuData = menuData.get(position);
            if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_16v9 && aspectRatio == 3) {
                index = position;
                break;
            } else if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_9v16 && aspectRatio == 4) {
                index = position;
                break;
            } else if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_3v4 && aspectRatio == 2) {
                index = position;
                break;
            } else if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_4v3 && aspectRatio == 1) {
                index = position;
                break;
            } else if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_1v1 && aspectRatio == 0) {
                index = position;
                break;
            }
        }
        adapter.setSelectedPosition(index);
    }

    /**
     * Uses the same matching as setAspectRatio but is keyed by AspectRatio constants; the choice
     * is not stored, so a data load does not reapply it.
     */
    public void setCurrentAspectRatio(AspectRatio ratio) {
        adapter = (AspectRatioAdjustMenuAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }
        if (menuData.isEmpty()) {
            return;
        }
        // Without a match the last item is selected
        int index = menuData.size() - 1;
        for (int position = 0; position < menuData.size(); position++) {
            IconTextMenuData iconTextMenuData = menuData.get(position);
            if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_16v9 && ratio == AspectRatio.ASPECT_RATIO_16_9) {
                index = position;
                break;
            } else if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_9v16 && ratio == AspectRatio.ASPECT_RATIO_9_16) {
                index = position;
                break;
            } else if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_3v4 && ratio == AspectRatio.ASPECT_RATIO_3_4) {
                index = position;
                break;
            } else if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_4v3 && ratio == AspectRatio.ASPECT_RATIO_4_3) {
                index = position;
                break;
            } else if (iconTextMenuData.getTextResId() == R.string.editor_text_aspect_ratio_adjust_1v1 && ratio == AspectRatio.ASPECT_RATIO_1_1) {
                index = position;
                break;
            }
        }
        adapter.setSelectedPosition(index);
    }

    /**
     * Reads the adapter's current items rather than menuData; in AI-editor or advanced mode it
     * returns a filtered copy, otherwise the adapter's own list.
     */
    public ArrayList<IconTextMenuData> getListViewData() {
        AspectRatioAdjustMenuAdapter aspectRatioAdjustMenuAdapter = (AspectRatioAdjustMenuAdapter) listView.getAdapter();
        if (aspectRatioAdjustMenuAdapter == null) {
            return new ArrayList<>();
        }
        // The cast assumes the adapter keeps its items in an ArrayList.
        ArrayList<IconTextMenuData> items = (ArrayList<IconTextMenuData>) aspectRatioAdjustMenuAdapter.getItems();
        if (aiEditor || advanced) {
            return filterOriginalItems(items);
        }
        return items;
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        this.iconClickListener = listener;
    }

    /**
     * Only clicks are forwarded; the selection callbacks below do nothing.
     */
    @Override
    public void onItemClicked(View view, int position, Object value) {
        if (this.iconClickListener != null) {
            iconClickListener.onIconClick(view, position, value);
        }
    }

    @Override
    public void onItemSelected(View view, int position, Object value, boolean visible) {
    }

    @Override
    public void onItemUnselected(int position) {
    }

    /**
     * Builds a new list without the items whose displayed text equals the localized "original"
     * label, keeping input order; an empty input gives a new empty list.
     */
    public ArrayList<IconTextMenuData> filterOriginalItems(List<IconTextMenuData> iconTextMenuDataList) {
        if (!iconTextMenuDataList.isEmpty()) {
            ArrayList<IconTextMenuData> filteredDataList = new ArrayList<>();
            for (int i = 0; i < iconTextMenuDataList.size(); i++) {
                IconTextMenuData item = iconTextMenuDataList.get(i);
                if (!TextUtils.equals(item.getText(), getContext().getResources().getString(R.string.editor_text_aspect_ratio_adjust_original))) {
                    filteredDataList.add(item);
                }
            }
            return filteredDataList;
        } else {
            return new ArrayList<>();
        }
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with this view as the root attaches the layout's children to this
        // LinearLayout.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.editor_aspect_ratio_adjust_menu_layout, this);
        listView = (HorizontalListView) inflate.findViewById(R.id.editor_video_adjust_list);

        // Uses the initial span count of 6 until data arrives.
        layoutManager = new NoPredictAnimGridLayoutManager(this.context, spanCount);
        listView.setLayoutManager(layoutManager);
    }

    /**
     * Builds the menu for the given type (0: aspect ratio, 1: cut) and starts loading its data.
     */
    public void setUp(int t) {
        this.type = t;
        // Aspect Ratio
        if (this.type == 0) {
            menuData = MenuDataUtils.createIconTextMenusWithText(getContext(), R.array.editor_aspect_ratio_adjust_icon_array, R.array.editor_aspect_ratio_adjust_text_array);
            adapter = new AspectRatioAdjustMenuAdapter(getContext(), menuData);
            adapter.setItemClickListener(this);
            adapter.setSelectedPosition(0);
            // The manager gets the same list the adapter shows, and if cached data exists loadData
            // can call onDataLoaded before this method returns.
            aspectRatioManager = new EditorAspectRatioManager(menuData);
            aspectRatioManager.setCallback(this);
            aspectRatioManager.loadData();
        } else if (this.type == 1) {
            menuData = MenuDataUtils.createIconTextMenusWithText(getContext(), R.array.editor_aspect_ratio_adjust_icon_array_cut, R.array.editor_aspect_ratio_adjust_text_array_cut);
            adapter = new AspectRatioAdjustMenuAdapter(getContext(), menuData);
            adapter.setItemClickListener(this);
            adapter.setSelectedPosition(0);
            aspectRatioManager = new EditorAspectRatioManager(menuData);
            aspectRatioManager.setCallback(this);
            aspectRatioManager.loadData();
        }
        // The adapter is attached after loading starts; a synchronous onDataLoaded has already set
        // its items by then.
        if (listView != null && adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onDataLoaded(List<IconTextMenuData> list) {
        // Filtering happens when data arrives, so the mode flags must be set before loading
        // begins.
        if (aiEditor || advanced) {
            list = filterOriginalItems(list);
        }
        // menuData is shared with the manager, so clearing it also changes the manager's template
        // list.
        menuData.clear();
        menuData.addAll(list);
        adapter.setItems(list);
        // Reapplies the ratio chosen through setAspectRatio, because setItems may have moved items
        // to new positions.
        if (aspectRatioIndex >= 0) {
            setAspectRatio(aspectRatioIndex);
        }
        if (layoutManager != null) {
            // One span per item; for example, six items give six spans.
            layoutManager.setSpanCount(adapter.getItemCount());
        }
    }

    /**
     * Detaches this view so later load results no longer reach onDataLoaded; the manager still
     * loads, but nothing is delivered.
     */
    public void clearLoadCallback() {
        if (aspectRatioManager != null) {
            aspectRatioManager.setCallback(null);
        }
    }

    /**
     * Repeats the cache read and network refresh; does nothing before setUp.
     */
    public void loadData() {
        if (aspectRatioManager != null) {
            aspectRatioManager.loadData();
        }
    }

    public void setAiEditor(boolean aiEditor) {
        this.aiEditor = aiEditor;
    }

    public void setAdvanced(boolean advanced) {
        this.advanced = advanced;
    }

    public interface OnIconClickListener {
        /**
         * Called when a menu icon is clicked.
         */
        void onIconClick(View view, int position, Object value);
    }
}
