/*
 * Shows the music-library categories as a two-column staggered grid of covers and reports which
 * covers were seen. onViewCreated builds the grid and click handling, registers an observer on a
 * fragment-scoped view model, and then calls load. Each result either fills the shared categories
 * list, shows the loading indicator, or shows an error view or toast, depending on existing
 * content and network state. Exposure reports are posted one second after the first populated
 * layout and after each scroll comes to rest. They are cancelled while the user drags or the list
 * settles, and they skip covers less than half on screen at the top or bottom edge.
 */
package com.coloros.videoeditor.music.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.LoadingIndicatorView;
import com.coloros.common.ui.recycleview.OnItemClickListener;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.data.music.MusicMapCategory;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.adapter.OverseaMusicTabCoverAdapter;
import com.coloros.videoeditor.music.data.category.MusicLibraryResponseData;
import com.coloros.videoeditor.viewmodel.OverseaTabMusicViewModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 新音乐界面具体tab页面（国际版）
 *
 */
public class OverseaMusicTabFragment extends Fragment {

    /**
     * Built over the categories list, which showContent refreshes in place before calling
     * notifyDataSetChanged. Clicks and reports read items back through getCategories().
     */
    protected OverseaMusicTabCoverAdapter coverAdapter;

    /**
     * Whether this is empty decides how an ERROR is shown: empty gives a full-page error view,
     * non-empty gives a toast.
     */
    protected List<CategoryVO> categories = new ArrayList<>();

    // 音乐展示
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;

    private DataLoadView dataLoadView;
    private LoadingIndicatorView loadingView;

    // 从服务器获取数据
    private OverseaTabMusicViewModel viewModel;
    private LiveData<Resource<MusicLibraryResponseData>> musicLiveData;

    // 是否在等待重试
    private boolean retryPending;

    private OverseaMaterialLibraryStatistics statistics;

    /**
     * Only one handler posts delayed exposure reports. removeCallbacksAndMessages(null) clears all
     * its pending posts, so at most one report is waiting at a time.
     */
    private Handler handler = new Handler();

    /**
     * -1 means not yet measured. On the first report the grid's top screen Y is stored here and
     * reused as the upper visibility edge.
     */
    private int recyclerViewStartY = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debugger.logDebug("OverseaMusicTabFragment", "onCreateView");
        //  面板的具体样式
        return inflater.inflate(R.layout.oversea_fragment_sub_material_music, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        statistics = new OverseaMaterialLibraryStatistics(getContext());
        // Marks "library" as the first tab for this page's statistics.
        statistics.setFirstTabId("library");

        initViews(view);

        setupObservers();

        // Must follow setupObservers, which assigns viewModel; before it, viewModel is still null.
        loadData();
    }

    private void loadData() {
        viewModel.load();
    }

    /**
     * 设置Observer，获取服务器数据并显示
     */
    private void setupObservers() {
        viewModel = ViewModelProviders.of(this).get(OverseaTabMusicViewModel.class);
        musicLiveData = viewModel.getLiveData();
        musicLiveData.observe(this, new Observer<Resource<MusicLibraryResponseData>>() {
            @Override
            public void onChanged(Resource<MusicLibraryResponseData> resource) {
                handleResource(resource);
            }

            public void handleResource(Resource<MusicLibraryResponseData> resource) {
                Debugger.logDebug("OverseaMusicTabFragment", "onChanged bean:" + resource);

                // The error view is hidden on every result, and only the ERROR branch shows it
                // again.
                dataLoadView.setVisibility(View.GONE);

                Status status = resource.status;
                MusicLibraryResponseData data = resource.data;
                if (status == Status.SUCCESS) {
                    showContent(resource);
                } else if (status == Status.EMPTY) {
                    showContent(resource);
                } else if (status == Status.LOADING) {
                    showLoading();
                } else if (status == Status.ERROR) {
                    FragmentActivity activity = getActivity();
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        // With no content on screen, a connected device gets DataLoadView's
                        // load-failed state and retryPending is set; a disconnected device gets
                        // its no-network state.
                        if (categories == null || categories.size() == 0) {
                            if (NetworkUtils.isConnected(activity)) {
                                retryPending = true;
                                showNetworkRetry();
                            } else {
                                showLoadFailed();
                            }
                        } else {
                            // When content exists, the grid is kept and only a toast is shown, its
                            // text chosen by connectivity.
                            if (NetworkUtils.isConnected(activity)) {
                                ScreenUtils.showToast(activity, getString(R.string.data_load_fail_for_retry));
                            } else {
                                ScreenUtils.showToast(activity, getString(R.string.template_operation_no_network));
                            }
                        }
                    }
                }

                // The loading indicator is hidden for every status except LOADING.
                if (status != Status.LOADING) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

        // 监听是否RecyclerView滑动停止
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Once scrolling stops, a report is scheduled for the covers now on screen.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scheduleExposeReport();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // Dragging or settling cancels any pending report, so a report is sent
                        // only after a full second of rest.
                        handler.removeCallbacksAndMessages(null);
                        break;
                }
            }

        });

        // 监听RecyclerView加载数据完成
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 加载完成后，延迟上报曝光
                if (recyclerView.getChildCount() > 0) {
                    // The listener removes itself once the grid has children, so only the first
                    // populated layout triggers a report; later reports come from scroll idle.
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scheduleExposeReport();
                }
            }
        });
    }

    protected void hideStatusViews() {
        loadingView.setVisibility(View.GONE);
        dataLoadView.setVisibility(View.GONE);
    }

    /**
     * 刷新RecyclerView
     */
    protected void showContent(Resource<MusicLibraryResponseData> resource) {
        // Status views are hidden before the data is checked. EMPTY results also come here; a null
        // or empty list returns early and leaves the previous categories on screen.
        hideStatusViews();

        MusicLibraryResponseData bean = resource.data;
        if (bean == null) {
            Debugger.logDebug("OverseaMusicTabFragment", "showContent bean null");
            return;
        }

        MusicMapCategory musicMapCategory = bean.getCategory();
        if (musicMapCategory == null) {
            Debugger.logDebug("OverseaMusicTabFragment", "showContent musicMapCategory null");
            return;
        }

        List<CategoryVO> categoryVOList = musicMapCategory.getCategoryVOList();
        if (categoryVOList == null || categoryVOList.size() == 0) {
            Debugger.logDebug("OverseaMusicTabFragment", "showContent categoryVOList null");
            return;
        }

        // The contents are replaced in place so the adapter sees the new categories.
        categories.clear();
        categories.addAll(categoryVOList);

        // 刷新界面
        coverAdapter.setFooterVisible(categoryVOList.size() >= 4);
        coverAdapter.notifyDataSetChanged();
    }

    private void showLoadFailed() {
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showNoNetwork();
    }

    private void showNetworkRetry() {
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showLoadFailed();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_music_sub);
        // Two vertical spans. The item decoration and the exposure report both assume exactly two
        // spans.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // 0 is StaggeredGridLayoutManager.GAP_HANDLING_NONE, so items are not moved to fill gaps.
        layoutManager.setGapStrategy(0);
        recyclerView.setLayoutManager(layoutManager);
        // 去掉每次刷新Item闪烁动画
        recyclerView.setItemAnimator(null);

        // 预览图展示
        coverAdapter = new OverseaMusicTabCoverAdapter(getActivity(), categories);
        recyclerView.setAdapter(coverAdapter);
        // The layout direction from isLayoutRtl is passed as the decoration's constructor
        // argument.
        recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.isLayoutRtl(recyclerView.getContext())));

        dataLoadView = view.findViewById(R.id.data_load_view);
        loadingView = view.findViewById(R.id.theme_loading_indicator);

        //初始化适配器点击事件
        coverAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                // The clicked position indexes the adapter's category list directly.
                CategoryVO category = coverAdapter.getCategories().get(position);
                Intent intent = new Intent(activity, OverseaMusicListActivity.class);
                intent.putExtra("key_music_category", category);
                // The position is sent as a string, and the same string form is used in the click
                // report.
                intent.putExtra("source_function_position", String.valueOf(position));
                intent.putExtra("source_page", activity.getClass().getSimpleName());

                startActivity(intent);

                OverseaMaterialLibraryStatistics statistics = OverseaMaterialLibraryStatisticsHelper.getInstance().getStatistics();
                if (statistics != null) {
                    statistics.setSourceFunction(4);
                    // "2" marks a template music category and "1" any other, the same mapping the
                    // exposure report uses.
                    statistics.setFunctionType(category.isTemplateMusicCategory() ? "2" : "1");
                    statistics.reportItemClick(0, "library", String.valueOf(category.getMusicMenuId()), String.valueOf(position));
                }
            }
        });
    }

    private void scheduleExposeReport() {
        handler.removeCallbacksAndMessages(null);
        // 1秒后上报RecyclerView展示日志
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportExposeEvent();
            }
        }, 1000);
    }

    /**
     * 记录音乐曝光数据
     * 上报条件：
     * 1、RecyclerView加载数据完成
     * 2、RecyclerView滑动静止后
     */
    private void reportExposeEvent() {

        // Example: with the grid top at Y 200, a first-row cover at Y 150 with height 120 has its
        // middle at 210 and is reported. At Y 100 its middle is 160, which is above 200, so it is
        // skipped.
        if (recyclerViewStartY == -1) {
            int[] location = new int[2];
            recyclerView.getLocationOnScreen(location);
            recyclerViewStartY = location[1];
        }
        int[] temp = new int[2];
        Set<Integer> lessHalf = new HashSet<>();
        int[] pos = null;
        // Passing null makes the layout manager allocate an array with one entry per span.
        // startPos is the first visible position of span 0.
        pos = layoutManager.findFirstVisibleItemPositions(pos);
        int startPos = pos[0];

        Debugger.logDebug("OverseaMusicTabFragment", "reportExposeEventReal start pos:" + Arrays.toString(pos) + ",mRecyclerViewStartPosY:" + recyclerViewStartY);

        // 头部的view必须大半在屏幕内才上报
        for (int i = 0; i < 2; i++) {
            int position = pos[i];
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                view.getLocationOnScreen(temp);
                if (temp[1] + view.getHeight() / 2 < recyclerViewStartY) {
                    lessHalf.add(position);
                }
            }
        }

        // endPos is the last visible position of span 1. Both spans' last items are checked
        // against the bottom edge below.
        pos = layoutManager.findLastVisibleItemPositions((int[]) null);
        int endPos = pos[1];
        Debugger.logDebug("OverseaMusicTabFragment", "reportExposeEventReal end pos:" + Arrays.toString(pos));

        // The bottom edge is the screen height minus the navigation bar when it is shown. A cover
        // whose middle falls below it is skipped.
        int bottomScreenHeight = ScreenUtils.getScreenHeight() - ScreenUtils.getNavigationBarHeightIfShown();

        //尾部的view必须大半在屏幕内才上报
        for (int i = 0; i < 2; i++) {
            int position = pos[i];
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                view.getLocationOnScreen(temp);
                if (temp[1] + view.getHeight() / 2 > bottomScreenHeight) {
                    lessHalf.add(position);
                }
            }
        }

        // NO_POSITION appears when a span has no visible item, and then nothing is reported.
        if (startPos == RecyclerView.NO_POSITION || endPos == RecyclerView.NO_POSITION) {
            Debugger.logDebug("OverseaMusicTabFragment", "reportExposeEventReal NO_VALUE return");
            return;
        }

        List<CategoryVO> categoryVOList = coverAdapter.getCategories();
        if (categoryVOList == null || categoryVOList.size() == 0) {
            Debugger.logDebug("OverseaMusicTabFragment", "reportExposeEventReal return");
            return;
        }

        // Clamped to the last category index so that positions beyond the categories are not read.
        // For example, endPos 5 with 5 categories becomes 4.
        if (endPos >= categoryVOList.size()) {
            endPos = categoryVOList.size() - 1;
        }

        if (categoryVOList.size() <= startPos) {
            Debugger.logDebug("OverseaMusicTabFragment", "reportExposeEventReal return");
        }

        JsonArray jarray = new JsonArray();

        Debugger.logDebug("OverseaMusicTabFragment","reportExposeEventReal lessHalfSet:" + lessHalf + ",startIndex:" + startPos + ",endIndex:" + endPos);

        // Every position in the inclusive range is reported unless it was marked less than half
        // visible.
        for (int i = startPos; i <= endPos; i++) {
            if (lessHalf.contains(i)) {
                continue;
            }

            CategoryVO cur = categoryVOList.get(i);
            JsonObject jobject = new JsonObject();
            jobject.addProperty("item_type", "music");
            jobject.addProperty("item_id", cur.getMusicMenuId());
            jobject.addProperty("position", i);

            //处理 任务信息
            jobject.addProperty("function_type", cur.isTemplateMusicCategory() ? "2" : "1");
            // item_ext is added only for categories with a positive task id.
            if (cur.getMaterialTaskId() > 0) {
                JsonObject itemObj = new JsonObject();
                fillTaskStatus(itemObj, cur.getMaterialTaskId(), cur.getMusicMenuId());
                jobject.add("item_ext", itemObj);
            }

            jarray.add(jobject);
        }
        // Nothing is sent when every visible cover was skipped.
        if (jarray.size() != 0) {
            statistics.reportExposure("music", jarray.toString());
        }
    }

    /**
     * Maps the task found for taskId to a status code. Task status 1 with a positive countdown
     * gives 2, task status 1 without one gives 3, task status 3 gives 1, and anything else gives
     * 0. When no task is found, the object gets no fields.
     */
    private void fillTaskStatus(JsonObject object, long taskId, long musicMenuId) {
        if (taskId <= 0) {
            return;
        }

        MaterialTaskBean task = MaterialTaskManage.getInstance().getTask(taskId);
        if (task != null) {
            int status = 0;
            if (1 == task.getTaskStatus()) {
                status = (task.getCountDownTime() > 0) ? 2 : 3;

            } else if (3 == task.getTaskStatus()) {
                status = 1;
            }

            if (object != null) {
                object.addProperty("task_status", status);
                object.addProperty("tab_id", musicMenuId);
            }
        }
    }

    /**
     * Sets only the top offset of each item. The first two adapter positions, which form the first
     * row of the two spans, get the dp_16 edge spacing; all later positions get the vertical
     * spacing. For example, position 1 gets edgeSpacing and position 2 gets verticalSpacing.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int verticalSpacing;
        private int spanCount;
        private int edgeSpacing;
        private int smallSpacing;
        private boolean withTopPadding;

        public SpaceItemDecoration(boolean withTopPadding) {
            this.withTopPadding = withTopPadding;
            verticalSpacing = (int) getResources().getDimension(R.dimen.video_cover_item_vertical_spacing);
            spanCount = 2;
            edgeSpacing = (int) getContext().getResources().getDimension(R.dimen.dp_16);
            smallSpacing = (int) getContext().getResources().getDimension(R.dimen.dp_10);

        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition >= spanCount) {
                outRect.top = verticalSpacing;
            } else {
                outRect.top = edgeSpacing;
            }
        }
    }
}
