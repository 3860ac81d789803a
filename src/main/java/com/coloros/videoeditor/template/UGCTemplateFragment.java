/*
 * Shows a paged feed of UGC template videos in a two-column staggered grid with pull-to-refresh
 * and load-more, and swaps in placeholder cards for loading, empty, error and offline states.
 * onViewCreated builds statistics, binds views, then calls loadData. loadData gets the ViewModel,
 * resets it to page 0, observes its LiveData and starts the first load. Every result goes through
 * handleResource, which reads isFirstPage before nextPage to choose between replacing and
 * appending feeds, or between a placeholder and the load-more footer. Placeholders set needsReload
 * so onResume loads again, and finishLoading clears them before real feeds go in.
 */
package com.coloros.videoeditor.template;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.TemplateListRecyclerView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.template.adapter.TemplateRecyclerAdapter;
import com.coloros.videoeditor.template.pojo.BaseVideoFeedVO;
import com.coloros.videoeditor.template.pojo.UGCFeedVideoResponse;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.utils.TemplateUtil;
import com.coloros.videoeditor.template.viewmodel.UGCTemplateFragmentViewModel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.exposure.ExposurePage;
import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * the entrance of waterfall frame template make video
 */
public class UGCTemplateFragment extends Fragment implements IStatistics {

    /**
     * tag
     */
    private static final String TAG = "UGCTemplateFragment";

    /**
     * Template recyclerView adapter.
     */
    protected TemplateRecyclerAdapter adapter;

    /**
     * Recycler layout manager.
     */
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Created lazily in loadData. handleResource ignores results while it is null.
     */
    private UGCTemplateFragmentViewModel viewModel;

    private List<VideoFeedVO> feedList;

    private TemplateListRecyclerView recyclerView;

    private RefreshLayout refreshLayout;

    /**
     * Delay in milliseconds passed to finishRefresh after a successful or empty result, so the
     * refresh header stays up briefly.
     */
    private int refreshDelay = 500;

    /**
     * Set by either placeholder method. finishLoading uses it to know it must clear the
     * placeholder cards before real feeds arrive.
     */
    private boolean showingPlaceholder = false;

    /**
     * Set by showPlaceholder and cleared by finishLoading. While true, every onResume requests
     * data again.
     */
    private boolean needsReload = false;

    /**
     * template Statistics
     */
    private TemplateStatistics statistics;

    /**
     * Exposure page
     */
    private ExposurePage exposurePage;
    /**
     * Set when the user pulls to refresh. A first-page LOADING then keeps the current list instead
     * of showing skeleton cards.
     */
    private boolean refreshing = false;

    private LiveData<Resource<UGCFeedVideoResponse>> resourceLiveData;

    /**
     * Reload data listener.
     */
    private View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StatisticsEvent event = statistics.createEvent("click");
            event.putParam("item_id", "reload");
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
            requestData();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's params are not resolved against
        // container.
        return View.inflate(getContext(), R.layout.fragment_template_ugc, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: loadData's observer can call handleResource, which needs statistics, the
        // refresh layout and the list.
        initStatistics();
        bindViews(view);
        loadData();
    }

    /**
     * Init and load the entrance arguments.
     */
    private void loadData() {
        // Only checks that arguments exist. None of their values are read here.
        Bundle args = getArguments();
        if (args == null) {
            Debugger.logError(TAG, "initData bundle null");
            return;
        }

        if (viewModel == null) {
            // ViewModelProviders scopes the ViewModel to this fragment, so a later call with the
            // same owner reuses the same instance.
            viewModel = ViewModelProviders.of(this).get(UGCTemplateFragmentViewModel.class);
        }
        // Resets to page 0 so the first result counts as the first page and replaces the list.
        viewModel.setCurrentPage(0);
        resourceLiveData = viewModel.getLiveData();
        // Observing with the view's lifecycle owner removes the observer when the view is
        // destroyed, so a recreated view does not collect a second observer.
        resourceLiveData.observe(getViewLifecycleOwner(), new Observer<Resource<UGCFeedVideoResponse>>() {
            @Override
            public void onChanged(Resource<UGCFeedVideoResponse> resource) {
                handleResource(resource);
            }
        });

        requestData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            requestData();
        }
    }

    /**
     * start loading datas
     */
    private void requestData() {
        // Loads whatever page the ViewModel points at. Because nextPage runs only on success, a
        // retry after a failed first page loads page 0 again.
        viewModel.load();
    }

    /**
     * Show placeholder page.
     * @param retry placeholder page type
     *              0 : empty
     *              1 : error
     *              2 : network error
     */
    private void showPlaceholder(int retry) {
        // retry becomes the card's data view type: 0 empty, 1 error, 2 network error. Refresh and
        // load-more are disabled, and the list switches to a LinearLayoutManager so the single
        // placeholder card spans the full width.
        needsReload = true;
        showingPlaceholder = true;
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        // The list holds one card carrying retry and view type 8, and it replaces all current
        // feeds.
        List<VideoFeedVO> placeHolders = new ArrayList<>();
        VideoFeedVO feedVO = new VideoFeedVO();
        feedVO.setDataViewType(retry);
        feedVO.setViewType(8);
        placeHolders.add(feedVO);

        if (adapter == null) {
            adapter = new TemplateRecyclerAdapter(getActivity(), null);
            adapter.setFilterSource("ugc_template");
            adapter.setClickListener(reloadListener);
            adapter.stopLoading(recyclerView);
            adapter.setStatistics(statistics);
            adapter.setPlayEnabled(true);
            recyclerView.setAdapter(adapter);
            adapter.replaceFeeds(placeHolders);
        } else {
            adapter.stopLoading(recyclerView);
            adapter.replaceFeeds(placeHolders);
        }

    }

    /**
     * Show datas on Recyclerview.
     * @param data ugc feed datas
     * @param replace true:replace view items; false:add view items
     */
    private void showFeed(UGCFeedVideoResponse data, boolean replace) {
        // feedList holds only the latest page. Each feed gets its view type from its video's
        // aspect ratio.
        feedList = data.getVideoFeedVOList();
        for (VideoFeedVO feedVO : feedList) {
            feedVO.setViewType(TemplateUtil.getAspectRatioIndex(feedVO.getVideoWidth(), feedVO.getVideoHeight()));
        }

        if (adapter == null) {
            adapter = new TemplateRecyclerAdapter(getActivity(), null);
            adapter.setFilterSource("ugc_template");
            adapter.setStatistics(statistics);
            adapter.setPlayEnabled(true);
            recyclerView.setAdapter(adapter);
        }
        // A first-page result replaces the list and scrolls to the top. Later pages are appended
        // after the current items.
        if (replace) {
            adapter.replaceFeeds(feedList);
            recyclerView.scrollToPosition(0);
        } else {
            adapter.addFeeds(feedList, 0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Uploads the exposures cached under this instance's page key.
        ExposureManager.getInstance(getContext()).uploadCachedExposure(getPageKey());
    }

    @Override
    public String getPageId() {
        return "ugc_template";
    }

    @Override
    public String getPageKey() {
        // Appending hashCode keeps separate instances' cached exposures apart, for example
        // "ugc_template-6789".
        return getPageId() + "-" + hashCode();
    }

    /**
     * bindViews and init and bind events
     *
     * @param view root view
     */
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, replacing or appending feeds shows no change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle posts "slide" on the "ugc_recyclerview_event_slide" channel and sends
                // exposure. Dragging and settling cancel it, so exposure goes out only at rest.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        postSlideEvent("slide");
                        ExposureManager.getInstance(recyclerView.getContext())
                                .sendExposure(exposurePage);
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ExposureManager.getInstance(recyclerView.getContext())
                                .cancelExposure(exposurePage);
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        ExposureManager.getInstance(recyclerView.getContext())
                                .cancelExposure(exposurePage);
                        break;

                    default:
                        break;
                }
            }
        });

        recyclerView.setOnMoveTouchEventListener(new TemplateListRecyclerView.OnMoveTouchEventListener() {
            @Override
            public void onMove(float downX, float downY, float currentX, float currentY) {
                // A move counts once the finger is more than 50 from the down point on either
                // axis. Down (100, 100) and current (130, 160) give dy 60, so
                // "ugc_recyclerview_event_move" is posted. Lifting always posts
                // "ugc_recyclerview_event_up".
                if (Math.abs(downX - currentX) > 50 || Math.abs(downY - currentY) > 50) {
                    LiveDataBus.getInstance().getChannel("ugc_recyclerview_event", String.class).setValue("ugc_recyclerview_event_move");
                }
            }

            @Override
            public void onMoveEnd() {
                LiveDataBus.getInstance().getChannel("ugc_recyclerview_event", String.class).setValue("ugc_recyclerview_event_up");
            }
        });


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Marks a pull refresh and reports a "slide" event with oper_type 0. When online,
                // it resets to page 0 and loads. Offline, it shows the network placeholder, which
                // also disables refresh.
                refreshing = true;
                StatisticsEvent event = statistics.createEvent("slide");
                event.putParam("oper_type", "0");
                statistics.dispatchReport(new BaseStatistic.EventReport(event));
                if (NetworkUtils.isNetworkActive(view.getContext())) {
                    viewModel.setCurrentPage(0);
                    viewModel.load();
                } else {
                    showNetworkErrorPlaceholder();
                }
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Reports oper_type 1 and loads the page nextPage already advanced to. Offline, it
                // resets to page 0 so the next load starts over, and shows the network placeholder
                // in place of the list.
                StatisticsEvent event = statistics.createEvent("slide");
                event.putParam("oper_type", "1");
                statistics.dispatchReport(new BaseStatistic.EventReport(event));
                if (NetworkUtils.isNetworkActive(view.getContext())) {
                    viewModel.load();
                } else {
                    viewModel.setCurrentPage(0);
                    showNetworkErrorPlaceholder();
                }
            }
        });

    }

    private void postSlideEvent(String eventId) {
        LiveDataBus.getInstance().getChannel("ugc_recyclerview_event_slide", String.class).setValue(eventId);
    }

    /**
     * Initialize Statistic and ExposurePage
     */
    private void initStatistics() {
        statistics = new TemplateStatistics(getPageId());
        statistics.initWithStartTime(getContext(), AppLaunchStatistics.getInstance().getStartTimestamp());

        // Reads the layout manager from the list rather than the field, because showPlaceholder
        // may have swapped in a LinearLayoutManager. While a placeholder is shown the list is not
        // a staggered grid, and an empty list is returned.
        exposurePage = new ExposurePage(this.statistics, this) {
            @Override
            public List<ExposureInfo> getExposureInfos() {
                if (null != recyclerView && null != recyclerView.getAdapter()) {
                    List<ExposureInfo> exposureInfoList = new ArrayList<>();
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        TemplateRecyclerAdapter recyclerAdapter = (TemplateRecyclerAdapter) recyclerView.getAdapter();
                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                        int minFirst, maxLast;
                        try {
                            // Each array has one entry per column. After sorting, first {7, 6} and
                            // last {12, 11} give the range 6..12; a negative entry means a column
                            // has nothing visible.
                            int[] firstPosition = layoutManager.findFirstVisibleItemPositions(null);
                            int[] lastPosition = layoutManager.findLastVisibleItemPositions(null);
                            Arrays.sort(firstPosition);
                            Arrays.sort(lastPosition);
                            minFirst = firstPosition[0];
                            maxLast = lastPosition[lastPosition.length - 1];
                        } catch (Exception e) {
                            Debugger.logDebug(TAG, e.getMessage());
                            return null;
                        }
                        if (minFirst < 0 || maxLast < 0) {
                            Debugger.logError(TAG, "getExposure, find visible error, minFirst: "
                                    + minFirst + ", maxLast: " + maxLast);
                            return null;
                        }

                        int recyclerViewHeight = recyclerView.getHeight();
                        int[] listLocation = new int[2];
                        recyclerView.getLocationOnScreen(listLocation);
                        for (int i = minFirst; i < maxLast + 1; i++) {
                            View view = layoutManager.findViewByPosition(i);
                            BaseVideoFeedVO feedVO = recyclerAdapter.getFeedAt(i);
                            if (view == null || feedVO == null) {
                                continue;
                            }
                            int top = view.getTop();
                            float pivotY = view.getPivotY();
                            // A card counts when its pivot point is inside the list. Above the
                            // top, top -40 with pivotY 120 passes. Otherwise, a screen y of 900
                            // with the list top at 200 and pivotY 100 gives 800, which counts for
                            // a list height of 1000.
                            if (top < 0) {
                                if (top + pivotY > 0) {
                                    exposureInfoList.add(createExposureInfo(feedVO, i));
                                }
                            } else {
                                int[] location = new int[2];
                                view.getLocationOnScreen(location);
                                if (location[1] - listLocation[1] + pivotY < recyclerViewHeight) {
                                    exposureInfoList.add(createExposureInfo(feedVO, i));
                                }
                            }

                        }
                    }
                    return exposureInfoList;
                }
                return null;
            }
        };
    }

    /**
     * process requset result data and update UI
     * @param resource request result
     */
    private void handleResource(Resource<UGCFeedVideoResponse> resource) {
        // status is read before the null check, so a null resource fails here regardless of the
        // ViewModel.
        Status status = resource.status;
        if (viewModel == null) {
            Debugger.logDebug(TAG, "processData, mViewModel is null");
            return;
        }
        // Read before nextPage below. A successful first page thus still replaces rather than
        // appends.
        boolean isFirstPage = viewModel.isFirstPage();
        if (status == Status.SUCCESS) {
            Debugger.logDebug(TAG, "onChanged ,Status.SUCCESS");
            // finishLoading runs first: it restores the grid and drops placeholder cards before
            // showFeed adds real ones. The page is then advanced, the footer is hidden, and both
            // refresh indicators stop.
            finishLoading();
            viewModel.nextPage();
            showFeed(resource.data, isFirstPage);
            adapter.setFooterHidden(true);
            refreshLayout.finishRefresh(refreshDelay);
            refreshLayout.finishLoadMore();
        } else if (status == Status.EMPTY) {
            Debugger.logDebug(TAG, "onChanged ,Status.EMPTY");
            // An empty first page shows the empty placeholder. An empty later page means the end:
            // the footer is shown, load-more is marked finished and disabled, and the last item is
            // refreshed to display the footer.
            if (isFirstPage) {
                showPlaceholder(0);
            } else {
                adapter.setFooterHidden(false);
                refreshLayout.finishRefresh(refreshDelay);
                refreshLayout.finishLoadMoreWithNoMoreData();
                refreshLayout.setEnableLoadMore(false);
                adapter.notifyLastItemChanged();
            }
        } else if (status == Status.LOADING) {
            Debugger.logDebug(TAG, "onChanged ,Status.LOADING");
            // Skeleton cards appear only for a first-page load that did not start from a pull
            // refresh.
            if (isFirstPage && !refreshing) {
                showLoadingPlaceholder();
                refreshing = false;
            }
        } else if (status == Status.ERROR) {
            Debugger.logDebug(TAG, "onChanged ,Status.ERROR");
            // Both indicators stop on any error, but only a first-page error changes the content.
            // A later-page error leaves the page unadvanced, so the next load-more retries it.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            if (isFirstPage) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // While the activity is alive, an error with a connection shows the generic
                    // error card; without one it shows the network card. Otherwise the footer is
                    // hidden and a long toast asks to retry.
                    if (NetworkUtils.isConnected(getActivity())) {
                        showErrorPlaceholder();
                    } else {
                        showNetworkErrorPlaceholder();
                    }
                } else {
                    adapter.setFooterHidden(true);
                    ScreenUtils.showToast(getActivity(), getString(R.string.page_retry_for_network_abnormal),
                            Toast.LENGTH_LONG);
                }
            }
        }
    }

    private void showNetworkErrorPlaceholder() {
        showPlaceholder(2);
    }

    private void showErrorPlaceholder() {
        showPlaceholder(1);
    }

    private void showLoadingPlaceholder() {
        // Unlike showPlaceholder, this does not set needsReload. It restores the staggered grid
        // and builds four entries that all reference one VideoFeedVO with view type 5.
        showingPlaceholder = true;
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        if (!(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }

        List<VideoFeedVO> placeHolders = new ArrayList<>();
        VideoFeedVO feedVO = new VideoFeedVO();
        feedVO.setViewType(5);
        placeHolders.add(feedVO);
        placeHolders.add(feedVO);
        placeHolders.add(feedVO);
        placeHolders.add(feedVO);

        if (adapter == null) {
            adapter = new TemplateRecyclerAdapter(getActivity(), null);
            adapter.setFilterSource("ugc_template");
            adapter.setClickListener(reloadListener);
            adapter.stopLoading(recyclerView);
            adapter.setStatistics(statistics);
            adapter.setPlayEnabled(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceFeeds(placeHolders);
        }

    }

    /**
     * Hides the placeholder view and shows the Recyclerview.
     * And stops the loading state.
     */
    private void finishLoading() {
        // Clears needsReload, re-enables refresh and load-more, and restores the two-column grid
        // if a placeholder replaced it. Feeds are cleared only while placeholder cards are
        // showing, so real pages are not wiped on load-more.
        needsReload = false;
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        if (!(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        }

        if (showingPlaceholder && adapter != null) {
            showingPlaceholder = false;
            adapter.stopLoading(recyclerView);
            adapter.clearFeeds();
        }
    }

    /**
     * Only a VideoFeedVO gets an item id and the "template" type; position is always set. itemExt
     * holds only the feed's attachment entries with non-null keys, with no experience fields.
     */
    private ExposureInfo createExposureInfo(BaseVideoFeedVO feedVO, int position) {
        ExposureInfo exposureInfo = new ExposureInfo();

        boolean isVideo = feedVO instanceof VideoFeedVO;
        if (isVideo) {
            exposureInfo.setItemId(((VideoFeedVO) feedVO).getFeedId());
            exposureInfo.setItemType("template");
        }
        exposureInfo.setPosition(position);

        Map<String, String> itemExt = new HashMap();
        if (isVideo) {
            Map<String, String> attachment = ((VideoFeedVO) feedVO).getAttachment();
            if (attachment != null) {
                Iterator iterator = attachment.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (key != null) {
                        itemExt.put(key, value);
                    }
                }
            }
        }

        exposureInfo.setItemExt(itemExt);
        return exposureInfo;
    }
}
