/*
 * Shows caption styles of one type (font when the type is "3", otherwise lace) in a four-column
 * grid and feeds the user's choice into an activity-scoped FontPreviewViewModel. Styles are
 * requested through the OverseaCaptionStyleManager singleton, which answers through a listener
 * registered in loadCaptions. With no network, or after a load error, cached styles are shown
 * instead. Selecting an item highlights it in the adapter, reports it and pushes it to the view
 * model, and gotoNextPage opens MaterialPickerActivity for the chosen style or a placeholder.
 * About one second after the grid is first laid out, after each resume with rows on screen, and
 * after each scroll comes to rest, the items more than half visible are reported as exposed.
 */
package com.coloros.videoeditor.oversea;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.networklib.base.task.NetTaskManager;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.oversea.preview.font.FontPreviewViewModel;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.listener.OnCaptionStyleLoadingListener;
import com.coloros.videoeditor.resource.manager.CaptionStyleManager;
import com.coloros.videoeditor.resource.manager.OverseaCaptionStyleManager;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OverseaCaptionFontOrLaceFragment extends Fragment {

    private static final String TAG = "OverseaCaptionFontOrLaceFragment";

    /**
     * Taken from the activity through ViewModelProviders, so it is the same instance the adapter
     * gets when its context is that activity; it receives both the current style and the whole
     * loaded list.
     */
    private FontPreviewViewModel previewViewModel;
    private DataLoadView dataLoadView;

    private NearRecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private OverseaFontCaptionAdapter adapter;

    /**
     * Makes the first onResume start the load; after that, loads come only from taps on the data
     * load view.
     */
    private boolean needLoad = true;
    /**
     * Starts as the empty list the adapter is built with, and is replaced by the loaded list once
     * the network returns a non-empty result.
     */
    private List<CaptionStyleBean> captionStyles = new ArrayList<>();

    /**
     * Each id in this set is cancelled through NetTaskManager, and the set is emptied, by
     * cancelTasks.
     */
    private Set<String> pendingTaskIds = new HashSet<>();

    private String selectedId = null;
    /**
     * Updated on each selection; gotoNextPageFromLast reads the adapter's own selected position
     * rather than this field.
     */
    private int selectedPosition = -1;

    /**
     * Filled from the arguments. "3" picks the no-font message and any other value the no-lace
     * one, and gotoNextPage parses it as the placeholder's subtitle type.
     */
    private String captionType = "";
    private Context context;

    /**
     * Holds the delayed exposure reports; removeCallbacksAndMessages(null) drops every pending one
     * at once.
     */
    private Handler handler = new Handler();

    private int tabPosition;
    private String functionCategory;

    private OverseaMaterialLibraryStatistics statistics;
    private OnCaptionStyleLoadingListener<CaptionStyleEntity, CaptionStyleBean> loadingListener;

    /**
     * The bundle keys written here must match the ones initArguments reads back.
     */
    public static OverseaCaptionFontOrLaceFragment newInstance(String captionType,
                                                               int tabPosition, String functionCategory) {
        Bundle args = new Bundle();
        args.putString("captionType", captionType);
        args.putInt("tab_position", tabPosition);
        args.putString("functionCategory", functionCategory);
        OverseaCaptionFontOrLaceFragment fragment = new OverseaCaptionFontOrLaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // statistics is created in onViewCreated, which runs before onResume, so it is set by this
        // point; the operation start time restarts on every resume.
        statistics.setOperStartTime(System.currentTimeMillis());
        if (needLoad) {
            needLoad = false;
            loadCaptions();
        }
        Debugger.logDebug(TAG, ("onResume"));
        // On the first resume the grid has no children yet, so the global layout listener from
        // initViews schedules that report; later resumes, with rows already laid out, schedule it
        // here.
        if (recyclerView.getChildCount() > 0) {
            scheduleExposeReport();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oversea_caption_font_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = this.getContext();
        statistics = new OverseaMaterialLibraryStatistics(getContext());
        FragmentActivity activity = getActivity();
        if (activity != null) {
            statistics.setPrePageId(StatisticsHelper
                    .getPrePageIdOf(activity.getClass().getSimpleName()));
        }
        // initRecyclerView must run before initListeners, because initListeners registers its item
        // listener on the adapter created there.
        initViews(view);
        initArguments();
        initRecyclerView();
        initListeners();
    }

    private void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            captionType = arguments.getString("captionType");
            tabPosition = arguments.getInt("tab_position");
            functionCategory = arguments.getString("functionCategory");
        }
        // If the activity is missing or finishing, the view model stays null.
        if (getActivity() != null && !getActivity().isFinishing()) {
            previewViewModel = ViewModelProviders.of(getActivity()).get(FontPreviewViewModel.class);
        }
    }

    private void initViews(View view) {
        dataLoadView = view.findViewById(R.id.editor_caption_lace_data_load_view);
        recyclerView = view.findViewById(R.id.editor_caption_lace_recycler_view);

        // Runs on every layout pass until the grid has at least one child, then removes itself, so
        // only that first filled layout schedules a report.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerView.getChildCount() > 0) {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scheduleExposeReport();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A report is scheduled only once scrolling comes to rest; dragging or settling
                // discards any report still waiting, so only positions visible after the scroll
                // stops are counted.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scheduleExposeReport();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Debugger.logDebug(TAG, "onScrollStateChanged mRecyclerView idle");
                        handler.removeCallbacksAndMessages(null);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debugger.logError(TAG, "onDestroy: task size = " + pendingTaskIds.size());
        // Pending reports are dropped before the tasks are cancelled, and the listener is cleared
        // both here and on the singleton, so the manager no longer calls back into this fragment.
        handler.removeCallbacksAndMessages(null);
        cancelTasks();
        loadingListener = null;
        OverseaCaptionStyleManager.getInstance().clearLoadingListener();
    }

    private void initRecyclerView() {
        adapter = new OverseaFontCaptionAdapter(context, captionStyles);
        // Four spans, matching the spanCount given to the decoration below, so its first-column
        // and last-column offsets line up with the grid.
        gridLayoutManager = new GridLayoutManager(this.getContext(), 4, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        OverseaFontItemDecoration itemDecoration = new OverseaFontItemDecoration(this.getContext(), 4);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
    }

    private void initListeners() {
        // Tapping the load view, for example after a failed or offline load, runs loadCaptions
        // again.
        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCaptions();
            }
        });
        adapter.setItemClickListener(new BaseRecycleAdapter.OnItemClickListener<CaptionStyleBean>() {
            @Override
            public void onItemClicked(View view, int position, CaptionStyleBean item) {

            }

            @Override
            public void onItemSelected(View view, int position, CaptionStyleBean item, boolean isSelected) {
                // Highlights the item in the adapter, records the position, reports the choice and
                // makes the item the preview's current style.
                adapter.setSelectedPosition(position);
                selectedPosition = position;
                statistics.reportFontSelect(functionCategory, tabPosition, item.getSubtitleId(), position);
                previewViewModel.getCurrentStyle().setValue(item);
            }

            @Override
            public void onItemUnselected(int position) {
                // Deselecting any item clears the preview's current style.
                previewViewModel.getCurrentStyle().setValue(null);
            }
        });
    }

    private void loadCaptions() {
        // A new listener is built on each call and handed to the singleton manager, which delivers
        // the network result to it.
        loadingListener = new OnCaptionStyleLoadingListener<CaptionStyleEntity, CaptionStyleBean>() {
            @Override
            public CaptionStyleBean convert(CaptionStyleEntity captionStyleEntity) {
                // Wraps each loaded entity in a bean that the adapter can show.
                CaptionStyleBean captionStyle = new CaptionStyleBean();
                captionStyle.setEntity(captionStyleEntity);
                return captionStyle;
            }

            @Override
            public void onLoadingFinish(int returnCode, List<CaptionStyleBean> styles) {
                Debugger.logDebug(TAG, "loadData finish: " + styles.size());
                statistics.reportFontLoad(true);
                if (styles.size() == 0) {
                    // getString needs the fragment to be attached, so the no-data text is shown
                    // only while the fragment is added.
                    if (isAdded()) {
                        if (captionType.equals("3")) {
                            dataLoadView.showNoData(getString(R.string.oversea_text_no_font));
                        } else {
                            dataLoadView.showNoData(getString(R.string.oversea_text_no_lace));
                        }
                    }
                } else {
                    dataLoadView.setVisibility(View.GONE);
                    captionStyles = styles;
                    recyclerView.setVisibility(View.VISIBLE);
                    // Selecting position 0 before the items are set means that when row 0 is
                    // bound, the adapter highlights it and publishes it to the view model as the
                    // current style.
                    adapter.initSelectedPosition(0);
                    adapter.setItems(captionStyles);
                    previewViewModel.getCaptionStyles().setValue(styles);
                }
            }

            @Override
            public void onLoadingError(int errorCode) {
                Debugger.logError(TAG, "onLoadingError: " + errorCode);
                // On a load error, the cached styles of the same type are tried. Only a null or
                // empty cache shows the failure view, hides the grid and reports a failed load.
                OverseaCaptionStyleManager.getInstance().loadCachedStyles(captionType, new CaptionStyleManager.OnGetCacheListener() {
                    @Override
                    public void onCacheLoaded(List<CaptionStyleBean> items) {
                        if (items == null || items.size() <= 0) {
                            dataLoadView.showLoadFailed();
                            recyclerView.setVisibility(View.GONE);
                            statistics.reportFontLoad(false);
                        } else {
                            // Cached items replace the adapter's list without changing the
                            // selected position or the view model's list.
                            adapter.setItems(items);
                        }
                    }
                });
            }
        };
        // The load start time is set before the request, so the load report can measure from this
        // point.
        statistics.setLoadStartTime(System.currentTimeMillis());
        OverseaCaptionStyleManager.getInstance().setLoadingListener(loadingListener);
        // With no activity, the connectivity check is skipped and the network request is made
        // anyway.
        if (getActivity() != null && !NetworkUtils.isConnected(getActivity())) {
            Debugger.logError(TAG, "requestCaptionLace network error");
            // Offline, only the cache is read: an empty cache shows the no-network view, and
            // otherwise the cached items are shown.
            OverseaCaptionStyleManager.getInstance().loadCachedStyles(captionType, new CaptionStyleManager.OnGetCacheListener() {
                @Override
                public void onCacheLoaded(List<CaptionStyleBean> items) {
                    if (items.size() == 0) {
                        dataLoadView.showNoNetwork();
                    } else {
                        adapter.setItems(items);
                    }
                }
            });
        } else {
            // The request is sent with an empty parameter map; its result arrives through the
            // listener registered above.
            HashMap<String, String> params = new HashMap<>();
            OverseaCaptionStyleManager.getInstance().requestNetworkResource(params, false, captionType);
        }
    }

    public void gotoNextPageFromLast() {
        // Uses the adapter's selected position, which may lie outside the list when nothing is
        // selected.
        gotoNextPage(adapter.getSelectedPosition());
    }

    /**
     * Does nothing without an activity. Otherwise it stores the chosen style, or a placeholder, as
     * the helper's primary item and opens the picker with the material id, source page, category
     * and positions as extras. The shared statistics instance, which is not this fragment's field,
     * then reports the page duration.
     */
    public void gotoNextPage(int position) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        List<CaptionStyleBean> styles = adapter.getItems();
        Intent intent = new Intent(getContext(), MaterialPickerActivity.class);
        String materialId;
        CaptionStyleBean getStyle;
        // A position outside the list, such as -1, or 8 with eight items, builds a placeholder
        // style whose id is "-1"; if captionType is not a number, its subtitle type is left unset.
        // Only a real style adds the oversea-entry and multiple-type extras.
        if (position < 0 || styles.size() <= position) {
            getStyle = new CaptionStyleBean();
            CaptionStyleEntity entity = new CaptionStyleEntity();
            materialId = "-1";
            entity.setSubtitleId(materialId);
            try {
                entity.setSubtitleType(Integer.parseInt(captionType));
            } catch (NumberFormatException e) {
                Debugger.logDebug(TAG, ("gotoNextPage NumberFormatException"));
            }
            getStyle.setEntity(entity);
        } else {
            getStyle = styles.get(position);
            materialId = getStyle.getSubtitleId();
            intent.putExtra("key_material_is_oversea_enter", true);
            intent.putExtra("key_multiple_type", 9);
        }

        OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(getStyle);
        String sourcePage = activity.getClass().getSimpleName();
        // The raw position is sent, so a call with -1 passes "-1".
        String sourceFuncInfo = String.valueOf(position);
        intent.putExtra("key_material_id", materialId);
        intent.putExtra("source_page", sourcePage);
        intent.putExtra("source_function", "font");
        intent.putExtra("source_function_category", functionCategory);
        intent.putExtra("source_function_id", materialId);
        intent.putExtra("source_function_category_position", String.valueOf(tabPosition));
        intent.putExtra("source_function_position", sourceFuncInfo);
        startActivity(intent);

        OverseaMaterialLibraryStatistics statistics =
                OverseaMaterialLibraryStatisticsHelper.getInstance().getStatistics();
        if (statistics != null) {
            statistics.reportMaterialPageDuration();
        }
    }

    public void cancelTasks() {
        // Cancels every pending task with the flag true, then empties the set so no id is
        // cancelled twice.
        for (String taskId : pendingTaskIds) {
            NetTaskManager.getInstance().cancelTask(taskId, true);
        }
        pendingTaskIds.clear();
    }

    private void scheduleExposeReport() {
        // Reports after a one-second delay, so an item must stay on screen that long; a scroll
        // starting in the meantime removes the pending report.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportExposure();
            }
        }, 1000);
    }

    /**
     * Report the items that are exposed on screen
     */
    private void reportExposure() {
        // NO_POSITION at either end, as with an empty grid, skips the report.
        int firstItemPos = gridLayoutManager.findFirstVisibleItemPosition();
        int lastItemPos = gridLayoutManager.findLastVisibleItemPosition();
        if (firstItemPos != RecyclerView.NO_POSITION && lastItemPos != RecyclerView.NO_POSITION) {
            List<CaptionStyleBean> stickers = adapter.getItems();
            JsonArray jsonArray = new JsonArray();
            String itemType = "font";
            // Any category other than "art", including null, reports items as "font".
            if ("art".equals(functionCategory)) {
                itemType = "art";
            }
            Debugger.logDebug(TAG, "reportExposeEventReal lastItemPos:" + lastItemPos);
            for (int i = firstItemPos; i <= lastItemPos; i++) {
                // Each visible position whose view is laid out gets measured; a missing view is
                // logged and skipped.
                View childView = gridLayoutManager.findViewByPosition(i);
                if (childView == null) {
                    Debugger.logError(TAG, "reportExposeEvent childView[" + i + "] is null");
                    continue;
                }
                int percents = getVisiblePercent(childView);
                Debugger.logDebug(TAG, "reportExposeEventReal percents:" + percents + ",i:" + i);
                // Only items more than half visible count, and positions beyond the adapter's list
                // are skipped. For example, an item 75% visible is added, and one exactly 50%
                // visible is not.
                if (percents > 50  && i < stickers.size()) {
                    CaptionStyleBean sticker = stickers.get(i);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("item_type", itemType);
                    jsonObject.addProperty("item_id", sticker.getSubtitleId());
                    jsonObject.addProperty("position", i);
                    jsonArray.add(jsonObject);
                }
            }
            // The report is sent even when no item qualified, in which case the array is empty.
            statistics.reportExposure(itemType, jsonArray.toString());
        }
    }

    private int getVisiblePercent(View childView) {
        Rect rect = new Rect();
        // getLocalVisibleRect fills rect with the visible part of the child, in the child's own
        // coordinates.
        childView.getLocalVisibleRect(rect);
        int height = childView.getHeight();
        int percents = 100;
        // A positive top means the child's top is clipped: with height 200 and top 50, the result
        // is (200 - 50) * 100 / 200 = 75.
        if (rect.top > 0) {
            percents = (height - rect.top) * 100 / height;
        } else if (rect.bottom > 0 && rect.bottom < height) {
            percents = rect.bottom * 100 / height;
        }
        return percents;
    }
}
