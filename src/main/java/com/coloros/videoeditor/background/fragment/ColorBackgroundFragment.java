/*
 * Shows a horizontal list of color swatches loaded from the app assets, lets the user pick one as
 * the background, and reports which swatches were seen for statistics. Arguments from newInstance
 * are read in getLayoutId, which runs before initViews, so the caption flag decides both the
 * layout and whether colors load at once. A pick, by tap or through applyOperateData, becomes
 * BackgroundData and is sent with type 1. A Handler runs mExposeRun one second after scrolling
 * stops, and that run reports the swatches more than half visible.
 */
package com.coloros.videoeditor.background.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.background.data.BackgroundData;
import com.coloros.videoeditor.background.data.ColorItemData;
import com.coloros.videoeditor.background.data.OperateData;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.coloros.videoeditor.main.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ColorBackgroundFragment extends BaseBackgroundFragment implements IStatistics {
    private BackgroundColorAdapter adapter;
    private HorizontalListView listView;
    private LinearLayoutManager layoutManager;
    /**
     * Bound to the looper of the thread that creates the fragment; used only to delay and cancel
     * mExposeRun.
     */
    private Handler handler = new Handler();
    /**
     * Sorted swatch list shared by the adapter, the exposure run and applyOperateData; it stays
     * null until loadColorData runs, which in caption mode does not happen from initViews.
     */
    private List<ColorItemData> colorItems;
    private OnColorScrollListener scrollListener;
    private boolean fromCaption = false;
    /**
     * Color string compared with the fontColor array to choose the selected swatch in caption
     * mode.
     */
    private String captionColor;

    public void setOnColorScrollListener(OnColorScrollListener listener) {
        this.scrollListener = listener;
    }

    public static ColorBackgroundFragment newInstance(String captionColor, boolean fromCaption) {
        ColorBackgroundFragment frg = new ColorBackgroundFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_from_caption", fromCaption);
        args.putString("caption_text_color", captionColor);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public int getLayoutId() {
        // Arguments are read here because this method runs before initViews, and fromCaption must
        // be set before the adapter is built and the load is decided.
        Bundle savedInstanceState = getArguments();
        if (savedInstanceState != null) {
            fromCaption = savedInstanceState.getBoolean("is_from_caption", false);
            captionColor = savedInstanceState.getString("caption_text_color");
        }

        if (fromCaption) {
            return R.layout.editor_caption_background_color_layout;
        }
        return R.layout.editor_background_color_layout;
    }

    @Override
    protected void initViews(View root) {
        initStatistics(getContext());
        listView = (HorizontalListView) root.findViewById(R.id.background_color_list);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch, not just a scroll, notifies the listener; returning false leaves the
                // event to the list's own scrolling.
                if (scrollListener != null) {
                    scrollListener.onColorScroll();
                }
                return false;
            }
        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only after the list has rested for one second; any other
                // scroll state cancels the pending report.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.postDelayed(mExposeRun, 1000);
                } else {
                    handler.removeCallbacks(mExposeRun);
                }
            }
        });
        adapter = new BackgroundColorAdapter(getContext(), new ArrayList<ColorItemData>(), fromCaption);
        // The cast to LinearLayoutManager is what lets mExposeRun turn a child index into an item
        // position.
        layoutManager = (LinearLayoutManager) listView.getLayoutManager();
        listView.setAdapter(adapter);

        // In caption mode the list starts empty until loadColorData is called.
        if (!fromCaption) {
            loadColorData();
        }
    }

    @Override
    protected void initStatistics(Context context) {
        super.initStatistics(context);
        // Statistics are keyed by the simple class name and timed from the app launch start
        // timestamp.
        statistics = new TemplateStatistics(getPageId());
        statistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
    }

    private Runnable mExposeRun = new Runnable() {
        @Override
        public void run() {
            int visible_count = listView.getChildCount();
            Debugger.logDebug("ColorBackgroundFragment", "mExposeRun, report expose visible view count : " + visible_count);
            List<ColorItemData> expose = new ArrayList<>();
            // Child i on screen is item first + i; a child that is null is logged and skipped.
            for (int i = 0; i <= visible_count; i++) {
                View childView = listView.getChildAt(i);
                if (childView == null) {
                    Debugger.logError("ColorBackgroundFragment", "childView[" + i + "] is null");
                    continue;
                }

                int percent = calculateVisiblePercent(childView);
                int first = layoutManager.findFirstVisibleItemPosition();

                Debugger.logDebug("ColorBackgroundFragment", "mExposeRun, item[" + i + "] visible percent : "
                        + percent + "; first visible : " + first);

                // Example: with first visible item 3, a child at index 2 that is 80% visible adds
                // item 5, while one at 40% is not counted; indices past the end of colorItems are
                // ignored.
                if (colorItems != null && percent > 50 && (first + i) < colorItems.size()) {
                    expose.add(colorItems.get(i + first));
                }
            }
            Debugger.logDebug("ColorBackgroundFragment", "mExposeRun, expose Color size : " + expose.size());
            if (expose.size() > 0) {
                reportExpose(expose);
            }
        }
    };

    @Override
    public void applyOperateData(OperateData data, boolean fromUser) {
        if (adapter == null) {
            return;
        }

        // With no data the default is position 4; operate id 1 carries the swatch index, and any
        // other id becomes -1, which matches no row.
        int position = 4;
        if (data != null) {
            if (data.getOperateId() == 1) {
                position = data.getOperateData();
            } else {
                position = -1;
            }
        }

        // Listeners are notified only for an index inside the loaded colors and only when fromUser
        // is set; an empty or unloaded list skips notification.
        if (position >= 0 && !CollectionUtils.isEmpty(colorItems) && position < colorItems.size()) {
            if (fromUser) {
                BackgroundData backgroundData = buildBackgroundData(position, colorItems.get(position));
                notifyBackgroundChanged(backgroundData, 1);
            }
        }

        // The adapter selection changes only for user-originated data, but the scroll below runs
        // in both cases.
        if (fromUser) {
            adapter.setSelectedPosition(position);
        }
        final int targetPosition = position;
        // Posted so the list is laid out and can report its visible count and center position
        // before scrolling.
        listView.post(new Runnable() {
            @Override
            public void run() {
                int itemNum = listView.getVisibleItemNum();
                int center = listView.getCenterVisiblePosition();
                int scrollTo = targetPosition;
                // The scroll goes half a screen past the target on the side away from the center.
                // Example: 5 visible items, center 6: target 8 scrolls to 8+2 = 10, target 3
                // scrolls to 3-2+1 = 2. The result is then clamped to 0..last item.
                if (targetPosition >= center) {
                    scrollTo += itemNum / 2;
                } else {
                    scrollTo = targetPosition - itemNum / 2 + 1;
                }
                int lastPosition = adapter.getItemCount() - 1;
                if (scrollTo <= 0) {
                    listView.scrollToPosition(0);
                } else if (scrollTo <= lastPosition) {
                    listView.scrollToPosition(scrollTo);
                } else {
                    listView.scrollToPosition(lastPosition);
                }
            }
        });
    }

    protected void reportExpose(List<ColorItemData> expose) {
        if (expose.isEmpty()) {
            return;
        }

        // One event carries the whole batch, with the items written as a JSON array string under
        // the item parameter.
        StatisticsEvent event = statistics.createEvent("expose");

        event.putParam("item_type", "background");

        // Item array.
        JsonArray rootArray = new JsonArray();
        for (ColorItemData colorItemData : expose) {
            JsonObject item = new JsonObject();
            item.addProperty("item_type", "background");
            // The item id is the asset file name up to its first dot, so 12.png gives 12.
            item.addProperty("item_id", colorItemData.getColorName().split("\\.")[0]);
            item.addProperty("background_type", "color");
            rootArray.add(item);
        }
        Debugger.logDebug("ColorBackgroundFragment", "Expose:" + rootArray.toString());

        // Item.
        event.putParam("item", rootArray.toString());

        // Report expose by batch.
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private BackgroundData buildBackgroundData(int position, ColorItemData colorItemData) {
        BackgroundData backgroundData = new BackgroundData();
        // The asset file name becomes the source path and the asset directory, held in colorHex,
        // the source dir; the list position goes into operate data and the fontColor label into
        // thumbnail path.
        backgroundData.setSourcePath(colorItemData.getColorName());
        backgroundData.setSourceDir(colorItemData.getColorHex());
        backgroundData.setBackgroundType(1);
        backgroundData.setOperateData(position);
        backgroundData.setThumbnailPath(colorItemData.getColorLabel());
        return backgroundData;
    }

    public void loadColorData() {
        if (adapter == null) {
            return;
        }
        // Replaces the items and sets a new click listener on every call; a tap builds
        // BackgroundData and notifies with type 1.
        colorItems = loadColorItems();
        adapter.setItems(colorItems);
        adapter.setItemClickListener(new BaseRecycleAdapter.OnItemClickListener<ColorItemData>() {
            @Override
            public void onItemClicked(View v, int position, ColorItemData colorItemData) {
                BackgroundData backgroundData = buildBackgroundData(position, colorItemData);
                notifyBackgroundChanged(backgroundData, 1);
            }

            @Override
            public void onItemUnselected(int position) {
            }

            @Override
            public void onItemSelected(View v, int position, ColorItemData colorItemData, boolean isReselect) {
            }
        });

        // Position 4 is the default swatch, the same default applyOperateData uses; the exposure
        // report is rescheduled so the newly loaded items are counted.
        adapter.setSelectedPosition(4);
        listView.scrollToPosition(4);
        handler.removeCallbacks(mExposeRun);
        handler.postDelayed(mExposeRun, 1000);

        // Caption mode prefers the swatch whose label equals captionColor and otherwise falls back
        // to the first swatch.
        if (fromCaption) {
            if (selectMatchingColor()) return;
            adapter.setSelectedPosition(0);
            listView.scrollToPosition(0);
        } else {
            adapter.setSelectedPosition(4);
            listView.scrollToPosition(4);
        }
    }

    public void setCaptionColor(String color) {
        // An empty color is replaced by a fixed default string before matching; when nothing
        // matches, the current selection is left as it is.
        captionColor = TextUtil.isEmpty(color) ? "#FFFEFFFE" : color;
        selectMatchingColor();
    }

    /**
     * Matches by exact string equality against R.array.fontColor, whose index i is also swatch i
     * because loadColorItems hands out labels in that order. Returns false when captionColor is
     * empty, when nothing matches, or when the adapter is not yet built.
     */
    private boolean selectMatchingColor() {
        if (!TextUtil.isEmpty(captionColor)) {
            String[] stringArray = getResources().getStringArray(R.array.fontColor);
            for (int i = 0; i < stringArray.length; i++) {
                if (stringArray[i].equals(captionColor) && adapter != null) {
                    adapter.setSelectedPosition(i);
                    listView.scrollToPosition(i);
                    return true;
                }
            }
        }
        return false;
    }

    private List<ColorItemData> loadColorItems() {
        AssetManager assetManager = AppUtil.getInstance().getAppGlobal().getAppContext().getAssets();
        if (assetManager == null) {
            return null;
        }

        List<ColorItemData> data = new ArrayList<>();
        try {
            // Returns null when the asset folder has no files or the label array is empty; an
            // IOException is printed and whatever was gathered so far is returned.
            String[] strings = assetManager.list("bg/color");
            String[] stringArray = getResources().getStringArray(R.array.fontColor);
            if (strings == null || strings.length <= 0) {
                return null;
            }
            if (stringArray.length <= 0) {
                return null;
            }

            for (int i = 0; i < strings.length; i++) {
                ColorItemData colorItemData = new ColorItemData();
                colorItemData.setColorHex("assets:/bg/color");
                colorItemData.setColorName(strings[i]);
                colorItemData.setColorRgb("file:///android_asset/bg/color" + File.SEPARATOR + strings[i]);
                data.add(colorItemData);
            }

            // Sorted by the number in each name, so 10.png comes after 9.png and not after 1.png;
            // each name must be digits followed by .png for parseInt to succeed.
            data.sort(new Comparator<ColorItemData>() {
                @Override
                public int compare(ColorItemData o1, ColorItemData o2) {
                    int first = Integer.parseInt(o1.getColorName().replace(".png", ""));
                    int scend = Integer.parseInt(o2.getColorName().replace(".png", ""));
                    if (first > scend) {
                        return 1;
                    }
                    if (first < scend) {
                        return -1;
                    }
                    return 0;
                }
            });

            // Labels are paired by index after sorting, so the fontColor array order has to follow
            // the numeric file order.
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setColorLabel(stringArray[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public String getPageId() {
        return getClass().getSimpleName();
    }

    @Override
    public String getPageKey() {
        // The identity hash is added so two instances of this fragment get different page keys.
        return getPageId() + "-" + this.hashCode();
    }

    public interface OnColorScrollListener {
        void onColorScroll();
    }
}
