/*
 * Shows one tab of theme video covers in a two-column staggered grid, fed by a view model's
 * LiveData, with pull-to-refresh, paged loading, error and no-network screens, and usage
 * statistics. Refresh and load-more gestures set paging flags and then call requestData, which
 * starts the view model's load. The LiveData observer sends each result to the content, loading or
 * error display by status, then clears the gesture flags. The themeEntities list is shared with
 * the adapter and replaced or merged as pages arrive. onViewCreated must run initArguments,
 * initViews and setupListeners in that order, because the view model needs tabId and the listeners
 * need the views. Exposure statistics are sent one second after scrolling stops, for items at
 * least half on screen.
 */
package com.coloros.videoeditor.themevideo;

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
import com.coloros.common.ui.BetterSmartRefreshLayout;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.LoadingIndicatorView;
import com.coloros.common.ui.recycleview.OnItemClickListener;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.coloros.videoeditor.theme.ThemePlayActivity;
import com.coloros.videoeditor.themevideo.adapter.VideoCoverAdapter;
import com.coloros.videoeditor.themevideo.pojo.ThemeVideoFeedBean;
import com.coloros.videoeditor.themevideo.viewmodel.ThemeVideoViewModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A fragment for one tab of theme covers; the tab id arrives through the arguments bundle and the
 * category position through a setter.
 */
public class ThemeVideoCoverSubFragment extends Fragment {
    private static final String TAG = "ThemeVideoCoverSubFragment";

    /**
     * Key of the tab id in the arguments bundle; initArguments falls back to "0" when the bundle
     * lacks it.
     */
    private static final String TAB_ID_KEY="ai_tabid";

    /**
     * Stays null when the fragment has no arguments bundle at all.
     */
    private String tabId;

    private int categoryPosition;

    private VideoCoverAdapter adapter;

    private StaggeredGridLayoutManager layoutManager;

    private BetterSmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private LoadingIndicatorView loadingIndicator;

    private LiveData<Resource<ThemeVideoFeedBean>> feedLiveData;

    private ThemeVideoViewModel viewModel;

    /**
     * The list the adapter displays. It is replaced by the first page of each load and merged with
     * later pages. newInstance overwrites it, possibly with null, and onResume treats null or
     * empty as nothing loaded.
     */
    private List<ThemeEntity> themeEntities= new ArrayList<>();

    private boolean isRefreshing;

    private boolean hasLoadedToEnd;

    private boolean isLoadingMore;

    /**
     * Load type sent with the load statistics; it starts at 0 and is set to 2 by both refresh and
     * load-more.
     */
    private int requestType = 0;

    private DataLoadView dataLoadView;

    /**
     * Set only when an error leaves the list empty while the device is connected; it gates
     * retrying by tapping the error view.
     */
    private boolean isRetryable;

    /**
     * Tells showContent whether a first-page result came from a load-more gesture, which changes
     * how the end of the list is decided.
     */
    private boolean isLoadMoreRequest;

    /**
     * Holds the pending delayed exposure report, so scrolling and onPause can cancel it.
     */
    private Handler handler=new Handler();

    /**
     * Screen Y of the grid's top edge; -1 means not yet measured, and it is measured once on the
     * first exposure report.
     */
    private int recyclerViewStartY=-1;

    private OverseaMaterialLibraryStatistics statistics;

    /**
     * Set when the last error happened with an empty list and no connection; reloadIfNoNetwork
     * reads it.
     */
    private boolean isNoNetwork;
    /**
     * The value is copied into click intent extras and the selection statistics.
     */
    public void setCategoryPosition(final int categoryPosition) {
        this.categoryPosition=categoryPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oversea_fragment_sub_material_theme,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statistics=new OverseaMaterialLibraryStatistics(getContext());
        initArguments();
        initViews(view);
        setupListeners();

    }

    private void initArguments() {
        Bundle arguments = getArguments();
        if(arguments!=null){
            tabId = arguments.getString(TAB_ID_KEY,"0");
        }
    }

    /**
     * The view model is created here, after the refresh listeners are registered but before any
     * gesture can fire them, so the callbacks can rely on it.
     */
    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh starts over from the first page and clears the end-of-list flag, so
                // load-more can work again.
                Debugger.logDebug(TAG,"onRefresh");
                isRefreshing=true;
                hasLoadedToEnd=false;
                isLoadMoreRequest=false;
                viewModel.resetPageIndex();
                requestType=2;
                requestData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Debugger.logDebug(TAG,"onLoadMore,mIsLoadingMore"+isLoadingMore);
                // Ignores a second load-more while one is still running; isLoadingMore is cleared
                // only when a result that is not LOADING arrives.
                if(!isLoadingMore&&themeEntities!=null){
                    isLoadingMore=true;
                    isLoadMoreRequest=true;
                    // The next page is worked out from how many items are held now, e.g. 32 items
                    // with pages of 16.
                    viewModel.setPageIndexFromOffset(themeEntities.size());
                    requestType=2;
                    requestData();
                }
            }
        });

        // Scoped to this fragment, so the view model and its page index live as long as the
        // fragment.
        viewModel = ViewModelProviders.of(this).get(ThemeVideoViewModel.class);
        viewModel.setTabId(tabId);
        feedLiveData = viewModel.getLiveData();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pull-to-refresh is turned back on each time scrolling comes to rest.
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    refreshLayout.setEnableRefresh(true);
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                List<ThemeEntity> themes = adapter.getThemes();
                // Ignores clicks on positions past the theme list, such as a footer.
                if(position>=themes.size()){
                    return;
                }
                ThemeEntity themeEntity = themes.get(position);
                Intent intent = new Intent(getContext(), ThemePlayActivity.class);
                intent.putExtra("key_theme_entity", themeEntity);
                intent.putExtra("source_page", "UndertakeMaterialActivity");
                intent.putExtra("source_function", "ai_template");
                intent.putExtra("source_function_category",tabId);
                intent.putExtra("source_function_id",String.valueOf(themeEntity.getThemeId()));
                intent.putExtra("source_function_category_position",String.valueOf(categoryPosition));
                intent.putExtra("source_function_position",String.valueOf(position));
                FragmentActivity activity = getActivity();
                if(activity!=null){
                    intent.putExtra("pre_page_id", activity.getClass().getSimpleName());
                }
                startActivity(intent);
                // Selection is reported through the shared statistics instance, not the field, and
                // only when one exists.
                OverseaMaterialLibraryStatistics statistics = OverseaMaterialLibraryStatisticsHelper.getInstance().getStatistics();
                if(statistics!=null){
                    statistics.setSourceFunction(3);
                   statistics.reportAiTemplateSelect(tabId,categoryPosition,String.valueOf(themeEntity.getThemeId()),position);
                }
            }
        });

        // Bound to the view lifecycle, so results stop arriving once the view is destroyed.
        feedLiveData.observe(getViewLifecycleOwner(), new Observer<Resource<ThemeVideoFeedBean>>() {
            @Override
            public void onChanged(Resource<ThemeVideoFeedBean> resource) {
                Debugger.logDebug(TAG,"onChanged bean:"+resource);
                // Every result first hides the full-screen status view and clears the retry and
                // no-network flags; the branches below set them again if needed.
                dataLoadView.setVisibility(View.GONE);
                Status status = resource.status;
                isNoNetwork=false;
                isRetryable=false;
                ThemeVideoFeedBean bean = resource.data;
                if(status== Status.SUCCESS){
                    showContent(resource);
                    reportLoadResult(bean,true);
                }else if(status==Status.EMPTY){
                    showContent(resource);
                    reportLoadResult(bean,true);
                }else if(status==Status.LOADING){
                    showLoadingIndicator(resource);
                }else if(status==Status.ERROR){
                    reportLoadResult(bean,false);
                    FragmentActivity activity = getActivity();
                    if(activity!=null&&!activity.isFinishing()&&!activity.isDestroyed()){
                        // With nothing on screen, the error takes over the whole view; with items
                        // already shown they stay, and only a toast explains the failure.
                        if(themeEntities==null||themeEntities.size()==0){
                            boolean connected = NetworkUtils.isConnected(activity);
                            if(connected){
                                isRetryable=true;
                                showErrorView();
                            }else{
                                isNoNetwork=true;
                                showNoNetworkView();
                            }
                        }else{
                            boolean connected = NetworkUtils.isConnected(activity);
                            String result=connected?getString(R.string.data_load_fail_for_retry):getString(R.string.template_operation_no_network);
                            ScreenUtils.showToast(activity,result);
                        }
                    }
                }
                // Any final result stops the indicators, turns refresh back on, and turns
                // load-more back on unless the end was reached.
                if(status!=Status.LOADING){
                    stopRefreshing();
                    if(!hasLoadedToEnd){
                        refreshLayout.setEnableLoadMore(true);
                    }
                    refreshLayout.setEnableRefresh(true);
                    isLoadingMore=false;
                }
                // Cleared on every change, so only the first LOADING result after a
                // pull-to-refresh sees it set.
                isRefreshing=false;
            }
        });
        // Taps retry only after a connected load failure; the no-network view reloads through
        // reloadIfNoNetwork.
        dataLoadView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(isRetryable){
                    requestData();
                }
            }
        });

        // Cancels a pending exposure report while the list moves and schedules a new one when it
        // stops, so only a resting layout is reported.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState){
                    case RecyclerView.SCROLL_STATE_SETTLING:
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        handler.removeCallbacksAndMessages(null);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scheduleExposeReport();
                        break;

                }
            }
        });

        // Waits for the first layout that has children, removes itself so it runs once, and
        // schedules the first exposure report.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int childCount = recyclerView.getChildCount();
                if(childCount>0){
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scheduleExposeReport();
                }
            }
        });
    }

    /**
     * Skips results with no bean and results served from local data, so only network loads are
     * counted.
     */
    private void reportLoadResult(ThemeVideoFeedBean feedBean,boolean isSuccess){
        if(feedBean==null){
            return;
        }
        boolean fromLocal = feedBean.getFromLocal();
        if(fromLocal){
            return;
        }
        if(!isSuccess){
            statistics.reportAiTemplateLoad(tabId,requestType,false,feedBean.getPageIndex(),false);
        }else{
            List<ThemeEntity> themeVideoList = feedBean.getThemeVideoList();
            // A page of fewer than 16 items is counted as the last page; a null list counts as not
            // last.
            boolean isLastPage = themeVideoList != null ? themeVideoList.size() < 16 : false;
            statistics.reportAiTemplateLoad(tabId,requestType,isLastPage,feedBean.getPageIndex(),true);
        }

    }

    /**
     * Fetches only when nothing is shown yet, so returning to the tab does not reload existing
     * items.
     */
    @Override
    public void onResume() {
        super.onResume();
        statistics.setPageStartTime(System.currentTimeMillis());
        if(themeEntities ==null|| themeEntities.size()==0){
            requestData();
        }
    }

    /**
     * The start time is stored before load so the load statistics can measure the request.
     */
    private void requestData() {
        statistics.setLoadStartTime(System.currentTimeMillis());
        viewModel.load();
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_theme_video_sub);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        loadingIndicator = view.findViewById(R.id.theme_loading_indicator);
        dataLoadView = view.findViewById(R.id.data_load_view);
        // Two vertical spans; the decoration and the exposure code both assume this count of 2.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        // Gap strategy 0 is GAP_HANDLING_NONE, so items are not moved between spans to fill gaps.
        layoutManager.setGapStrategy(0);
        adapter = new VideoCoverAdapter(getActivity(), themeEntities);
        recyclerView.setAdapter(adapter);
        // Span count 2 here must match the layout manager for the first-row check to hold.
        recyclerView.addItemDecoration(new SpaceItemDecoration((int)getResources().getDimension(R.dimen.video_cover_item_vertical_spacing),2));
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                logVisiblePositions();
            }
        });
    }
    /**
     * Uses tab "0" and a null theme list.
     */
    public static ThemeVideoCoverSubFragment newInstance(){
        return newInstance("0");
    }

    public static ThemeVideoCoverSubFragment newInstance(String tabid){
        return newInstance(tabid,null);
    }

    /**
     * The theme list is set on the field only, not put in the bundle, so only the tab id is kept
     * in the arguments.
     */
    public static ThemeVideoCoverSubFragment newInstance(String tabId,List<ThemeEntity> themeEntities){
        Bundle bundle=new Bundle();
        bundle.putString(TAB_ID_KEY,tabId);
        ThemeVideoCoverSubFragment fragment=new ThemeVideoCoverSubFragment();
        fragment.setArguments(bundle);
        fragment.themeEntities=themeEntities;
        return fragment;
    }

    private void showNoNetworkView() {
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showNoNetwork();
        refreshLayout.setVisibility(View.GONE);
    }

    private void showErrorView() {
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showLoadFailed();
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the centre indicator only for a first-page load that is not a pull-to-refresh, since a
     * refresh already shows its own header.
     */
    private void showLoadingIndicator(Resource<ThemeVideoFeedBean> resource) {
        if(resource==null){
            return;
        }
        ThemeVideoFeedBean resultData = resource.data;
        if(resultData!=null&&resultData.getPageIndex()==0&&!isRefreshing){
            if(loadingIndicator.getVisibility()!=View.VISIBLE){
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Used when a load succeeds but leaves the list empty, and shows the updating message in place
     * of the grid.
     */
    private void showUpdatingView() {
        dataLoadView.setVisibility(View.VISIBLE);
        dataLoadView.showNoData(getString(R.string.oversea_main_content_upping));
        refreshLayout.setVisibility(View.GONE);
    }


    /**
     * Reports time on the tab and drops any pending exposure report, so none fires while the page
     * is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        Debugger.logDebug(TAG,"onPause");
        statistics.reportAiTemplateTab(tabId);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Ends whichever footer or header animation is running and hides the centre indicator.
     */
    private void stopRefreshing() {
        loadingIndicator.setVisibility(View.GONE);
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * Adds vertical spacing above every item except those in the first row.
     */
    static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int verticalSpacing;

        private int spanCount;
        public SpaceItemDecoration(int verticalSpacing,int spanCount) {
            this.verticalSpacing = verticalSpacing;
            this.spanCount=spanCount;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            if(itemPosition>=spanCount){
                outRect.top = verticalSpacing;
            }else{
                outRect.top=0;
            }
        }
    }

    /**
     * Page 0 replaces the list. Later pages are written at pageIndex*16, overwriting items that
     * are already held and adding the rest. hasMore becomes true when a page holds fewer than 16
     * items, and then marks the end: load-more is turned off and hasLoadedToEnd is set.
     */
    private void showContent(Resource<ThemeVideoFeedBean> resource) {
        ThemeVideoFeedBean resultData = resource.data;
        int pageIndex = resultData.getPageIndex();
        Debugger.logDebug(TAG,"showContent result pageIndex:"+pageIndex+",mIsLoadingMore:"+isLoadingMore);
        refreshLayout.setVisibility(View.VISIBLE);
        List<ThemeEntity> newData = resultData.getThemeVideoList();
        boolean hasMore=false;
        if(newData==null){
            newData=new ArrayList<>();
        }
        if(pageIndex==0){
            //首次加载
            themeEntities =newData;
            adapter.setThemes(themeEntities);
            logVisiblePositions();
            if(adapter.getHasMore()){
                // For page 0 the short-page test applies only if the adapter already had its flag
                // set, or the load came from a load-more gesture.
                hasMore=newData.size()<16;
            }else{
                hasMore=newData.size()<16&&isLoadMoreRequest;
            }
        }else if(themeEntities !=null){
            //加载更多
            int startIndex=pageIndex*16;
            int endIndex=Math.min(startIndex+16,newData.size()+startIndex);
            if(startIndex>=themeEntities.size()){
                themeEntities.addAll(newData);
            }else{
                int oldSize=themeEntities.size();
                for(int i=startIndex;i<endIndex;i++){
                    ThemeEntity themes = newData.get(i-startIndex);
                    if(oldSize>i){
                        themeEntities.set(i,themes);
                    }else{
                        themeEntities.add(themes);
                    }
                }
            }
            hasMore=newData.size()<16;
            if(hasMore){
                refreshLayout.setEnableLoadMore(false);
                hasLoadedToEnd=true;
                Debugger.logDebug(TAG,"showContent has load to end");
            }
        }
        adapter.setHasMore(hasMore);
        if(hasMore){
            hasLoadedToEnd=true;
            refreshLayout.setEnableLoadMore(false);
        }
        // An empty result after merging shows the updating view instead of the grid.
        if(themeEntities!=null&& themeEntities.size()!=0){
            adapter.notifyDataSetChanged();
        }else{
            showUpdatingView();
        }
    }


    private void logVisiblePositions() {
        // The array has one slot per span, matching the two spans.
        int[] itemPositions = new int[2];
        Debugger.logDebug(TAG,"updateShowLoadMore itemPositions:"+Arrays.toString(layoutManager.findLastCompletelyVisibleItemPositions(itemPositions))+",mTabId:"+tabId);
    }

    /**
     * Requests again only when the last error left the no-network view showing; otherwise it does
     * nothing.
     */
    public void reloadIfNoNetwork() {
        if(isNoNetwork){
            requestData();
        }
    }


    /**
     * Debounces reports: every call cancels the pending one, so several rests within one second
     * produce a single report, one second after the last.
     */
    private void scheduleExposeReport() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportExposeEvent();
            }
        },1000);
    }

    /**
     * Reports items from the first visible position of span 0 to the last visible position of span
     * 1. Items whose vertical centre is above the grid's top or below the screen bottom minus the
     * navigation bar are skipped. Example: an item with top at 100 and height 300 has its centre
     * at 250; with the grid top at 300 it is skipped.
     */
    private void reportExposeEvent() {
        if(recyclerViewStartY==-1){
            int[] recyclerViewLocation = new int[2];
            recyclerView.getLocationOnScreen(recyclerViewLocation);
            recyclerViewStartY=recyclerViewLocation[1];
        }
        int[] location = new int[2];
        // Positions of items that are less than half visible; they are not reported as exposed
        Set<Integer> lessHalfSet=new HashSet<>();
        int[] startPositions = layoutManager.findFirstVisibleItemPositions((int[]) null);
        int startPos=startPositions[0];
        Debugger.logDebug(TAG,"reportExposeEventReal start pos:"+ Arrays.toString(startPositions)+",mRecyclerViewStartPosY:"+ recyclerViewStartY);
        int pos;
        View findView;
        for(int i=0;i< startPositions.length;i++){
            pos=startPositions[i];
            findView = layoutManager.findViewByPosition(pos);
            if(findView!=null){
                findView.getLocationOnScreen(location);
                int realHeight = location[1] + findView.getHeight() / 2;
                if(realHeight<recyclerViewStartY){
                    lessHalfSet.add(pos);
                }
            }
        }
        int pos2;
        View findView2;
        int[] positions = layoutManager.findLastVisibleItemPositions((int[]) null);
        // Index 1 is the second span's last visible item, which relies on the span count being 2.
        int endPos=positions[1];
        Debugger.logDebug(TAG,"reportExposeEventReal end pos:"+ Arrays.toString(positions));
        int bottomHeight = ScreenUtils.getScreenHeight()- ScreenUtils.getNavigationBarHeightIfShown();
        for(int j = 0; j< positions.length; j++){
            pos2 =positions[j];
            findView2 = layoutManager.findViewByPosition(pos2);
            if(findView2!=null){
                findView2.getLocationOnScreen(location);
                int realHeight = location[1] + findView2.getHeight() / 2;
                if(realHeight>bottomHeight){
                    lessHalfSet.add(pos2);
                }
            }
        }
        // -1 means no item is visible in that span, so nothing is reported.
        if(startPos==-1||endPos==-1){
            Debugger.logDebug(TAG,"reportExposeEventReal NO_VALUE return");
            return;
        }
        List<ThemeEntity> adapterEntities = adapter.getThemes();
        if(adapterEntities==null||adapterEntities.size()==0){
            Debugger.logDebug(TAG,"reportExposeEventReal return");
            return;
        }
        // Clamps the end to the last theme, so footer positions past the list are not read.
        int adapterEndPos=endPos;
        if(adapterEndPos>=adapterEntities.size()){
            adapterEndPos=adapterEntities.size()-1;
        }
        if(adapterEntities.size()<=startPos){
            Debugger.logDebug(TAG,"reportExposeEventReal return");
        }
        JsonArray jsonArray = new JsonArray();
        Debugger.logDebug(TAG,"reportExposeEventReal lessHalfSet:"+lessHalfSet+",startIndex:"+startPos+",endIndex:"+adapterEndPos);
        for(int i=startPos;i<=adapterEndPos;i++){
            if(lessHalfSet.contains(i)){
                continue;
            }
            ThemeEntity themeEntity = adapterEntities.get(i);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("item_type","ai_template_sample");
            jsonObject.addProperty("item_id",themeEntity.getThemeId());
            jsonObject.addProperty("position",i);
            JsonObject itemExt=new JsonObject();
            itemExt.addProperty("tab_id",tabId);
            jsonObject.add("item_ext",itemExt);
            jsonArray.add(jsonObject);
        }
        // Sends one report holding all exposed items, and nothing when every visible item was
        // skipped.
        if(jsonArray.size()!=0){
            statistics.reportExposure("ai_template_sample",jsonArray.toString());
        }
    }

    /**
     * Cancels any running request when the fragment itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel.cancelRequest();
    }
}
