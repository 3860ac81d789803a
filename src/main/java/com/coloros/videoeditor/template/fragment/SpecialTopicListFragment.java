/*
 * Shows a horizontal strip of up to six special topics, opens the full topic list, and reports
 * exposures and clicks. onViewCreated registers an observer on the view model's LiveData, builds
 * the views, and starts loading. Each result reaches processTopics, which picks the shown items,
 * sets the strip's visibility and switches on the "new" marker. Exposure reporting goes through
 * exposurePage: onResume, refreshData and the scroll listener send it, while onPause, initView and
 * an idle-scroll timer upload what was cached under getPageKey. The visibility of newPointView is
 * shared state, read as "is_new" by both exposure and click reports.
 */
package com.coloros.videoeditor.template.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.base.IFragment;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.ui.recycleview.HorizontalPullToloadLoadRecyclerView;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.SearchDetailActivity;
import com.coloros.videoeditor.template.adapter.SpecialTopicAdapter;
import com.coloros.videoeditor.template.pojo.SpecialTopicVO;
import com.coloros.videoeditor.template.viewholder.SpecialTopicViewHolder;
import com.coloros.videoeditor.template.viewmodel.SpecialTopicViewModel;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.exposure.ExposurePage;
import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SpecialTopic列表fragment，使用HorizontalPullToloadLoadRecyclerView
 *
 */
public class SpecialTopicListFragment extends Fragment implements View.OnClickListener, IFragment,
        HorizontalPullToloadLoadRecyclerView.OnSlideListener, SpecialTopicViewHolder.OnTopicClickListener,
        IStatistics {
    private static final String TAG = "SpecialTopicListFragment";
    private HorizontalPullToloadLoadRecyclerView recyclerView;
    /**
     * Created on the thread that builds the fragment, usually the main thread, so posted runnables
     * run there.
     */
    private Handler handler = new Handler();
    private SpecialTopicViewModel viewModel;
    private LiveData<Resource<List<SpecialTopicVO>>> topicsLiveData;
    private ConstraintLayout rootView;
    private SpecialTopicAdapter adapter;
    private SuitableSizeG2TextView summaryView;
    private ImageView summaryArrow;
    private View newPointView;
    /**
     * Millisecond time read from stored preferences in processTopics; 0 means nothing is stored,
     * which widens the "new" test.
     */
    private long lastClickTime;
    private int summaryMarginVertical;
    private int summaryMarginHorizontal;
    /**
     * Non-null only while registered; onResume creates it and onPause clears it, so each resume
     * registers exactly once.
     */
    private NetWorkStateReceiver netWorkStateReceiver;
    /**
     * Set only when loading failed while offline, so a later connectivity broadcast retries the
     * load; a successful non-empty load clears it.
     */
    private boolean needReload;
    private TemplateStatistics statistics;
    // 曝光Page
    private ExposurePage exposurePage;

    /**
     * The observer is registered before the views exist, but LiveData delivers only once the
     * fragment is started, so processTopics finds rootView and adapter already set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
        initViews(view);
        loadTopics();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's own root layout parameters are not applied
        // against the container.
        return View.inflate(getActivity(), R.layout.special_topic_list_fragment, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before the finishing check, so it is registered even when the
        // exposure below is skipped.
        registerNetReceiver();
        FragmentActivity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // 进入页面曝光一次
        ExposureManager.getInstance(activity).sendExposure(exposurePage);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered before the finishing check so that the receiver is not left registered when
        // the activity is finishing.
        unregisterNetReceiver();
        FragmentActivity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // 离页上报
        ExposureManager.getInstance(activity).uploadCachedExposure(getPageKey());
    }



    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.topic_recycler_view);
        this.rootView = rootView.findViewById(R.id.root_view);
        // The strip stays hidden until processTopics has at least three topics to show.
        this.rootView.setVisibility(View.GONE);
        summaryView = rootView.findViewById(R.id.summary);
        summaryArrow = rootView.findViewById(R.id.summary_arrow);
        newPointView = rootView.findViewById(R.id.new_point);
        newPointView.setVisibility(View.GONE);
        // Default label; processTopics swaps in the update text when a new topic is found.
        summaryView.setText(R.string.more);
        statistics = new TemplateStatistics(getClass().getSimpleName());
        // statistics must exist before initExposurePage, because the exposure page is built with
        // it.
        statistics.initWithStartTime(getContext(), AppLaunchStatistics.getInstance().getStartTimestamp());
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        // Horizontal layout; the exposure code relies on this being a LinearLayoutManager.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SpecialTopicAdapter(getContext());
        adapter.setOnTopicClickListener(this);
        recyclerView.setAdapter(adapter);
        summaryView.setOnClickListener(this);
        summaryArrow.setOnClickListener(this);
        recyclerView.setOnSlideListener(this);
        initScrollListener();
        initExposurePage();
    }

    /**
     * Ties exposure to scroll state: dragging or flinging cancels the pending exposure, and coming
     * to rest starts a new one.
     */
    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // 用户手动拖拽中，取消当前可能正在运行的曝光
                        ExposureManager.getInstance(recyclerView.getContext()).cancelExposure(exposurePage);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Debugger.logDebug(TAG, "onScrollStateChanged, newState:" + newState);
                        // 进入惯性滑行阶段，取消当前曝光
                        ExposureManager.getInstance(recyclerView.getContext()).cancelExposure(exposurePage);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // The upload of the cached exposures is deferred by 500 ms, while the new
                        // exposure below is sent right away.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 滑动静止，上报上一次曝光
                                ExposureManager.getInstance(recyclerView.getContext()).uploadCachedExposure(
                                        getPageKey()
                                );
                            }
                        }, 500);
                        // 滑动完成后，重新计算曝光并开始新的曝光
                        ExposureManager.getInstance(recyclerView.getContext()).sendExposure(exposurePage);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initExposurePage() {
        // Exposure page bound to this fragment's statistics and page key, with getExposureInfos
        // working out which topics are on screen.
        exposurePage = new ExposurePage(statistics, this) {
            // 获取曝光列表
            @Override
            public List<ExposureInfo> getExposureInfos() {
                List<ExposureInfo> exposureInfos = new ArrayList<>();
                // Uses the adapter that getRealAdapter returns and casts it to
                // SpecialTopicAdapter, so the topic list can be looked up by position.
                SpecialTopicAdapter adapter = (SpecialTopicAdapter) recyclerView.getRealAdapter();
                if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager) || adapter == null) {
                    return exposureInfos;
                }
                LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisible;
                int lastVisible;
                try {
                    firstVisible = layout.findFirstVisibleItemPosition();
                    lastVisible = layout.findLastVisibleItemPosition();
                } catch (Exception e) {
                    Debugger.logDebug(TAG, e.getMessage());
                    // Layout lookup failures, and the error cases below, return null instead of an
                    // empty list.
                    return null;
                }
                if (firstVisible < 0 || lastVisible < 0) {
                    Debugger.logError(TAG, "getExposure, find visible error"
                            + ", firstVisible: " + firstVisible
                            + ", lastVisible: " + lastVisible);
                    return null;
                }
                Context context = getContext();
                if (context == null) {
                    return null;
                }
                // Goes through each visible adapter position, first to last inclusive.
                for (int position = firstVisible; position < (lastVisible + 1); ++position) {
                    int itemCount = recyclerView.getChildCount();
                    if (itemCount == 0) {
                        return null;
                    }
                    View firstView = recyclerView.getChildAt(0);
                    if (firstView == null) {
                        return null;
                    }
                    // Turns the adapter position into a child index, counted from the first
                    // attached child; for example, a first child at adapter position 3 and
                    // position 5 give index 2.
                    int index = position - ((RecyclerView.LayoutParams) firstView.getLayoutParams()).getViewAdapterPosition();
                    // Skips only when the index falls inside the child range and that child is
                    // missing; an index out of range still goes on to findViewByPosition.
                    if (index >= 0 && index < itemCount && recyclerView.getChildAt(index) == null) {
                        continue;
                    }
                    View view = layout.findViewByPosition(position);
                    SpecialTopicVO topicVO = adapter.getTopic(position);
                    if (view == null || topicVO == null) {
                        continue;
                    }
                    int left;
                    // In right-to-left layouts the leading edge is the right side, so that edge is
                    // what gets tested.
                    if (ScreenUtils.isLayoutRtl(context)) {
                        left = view.getRight();
                    } else {
                        left = view.getLeft();
                    }
                    // A negative edge means the item starts off the left of its parent; with left
                    // -100 and pivotX 150, the sum is 50 > 0, so it counts as exposed.
                    if (left < 0) {
                        // x坐标为负数，说明item超出父容器了，需要加上pivotX再进行判断
                        float pivotX = view.getPivotX();
                        if (left + pivotX > 0) {
                            exposureInfos.add(buildExposureInfo(topicVO, position));
                        }
                    } else {
                        // item在父容器内部时，用其屏幕x坐标加上pivotX与屏幕宽度比较，小于屏幕宽度才曝光
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        float pivotX = view.getPivotX();
                        // On-screen x plus pivotX must fall short of the screen width; with x 900,
                        // pivot 150 and width 1080, 1050 < 1080 counts as exposed.
                        if (location[0] + pivotX < ScreenUtils.getScreenWidth()) {
                            exposureInfos.add(buildExposureInfo(topicVO, position));
                        }
                    }
                }
                return exposureInfos;
            }
        };
    }

    private void loadTopics() {
        // Passes true to the view model's load call; the result arrives through the LiveData
        // observer.
        viewModel.loadData(true);
    }

    private void initViewModel() {
        // The factory takes 0, and the provider scopes this view model to this fragment.
        viewModel = ViewModelProviders.of(this, new SpecialTopicViewModel.SpecialTopicModelFactory(0)).get(SpecialTopicViewModel.class);
        topicsLiveData = viewModel.getLiveData();
        topicsLiveData.observe(this, new Observer<Resource<List<SpecialTopicVO>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<SpecialTopicVO>> listResource) {
                processTopics(listResource);
            }
        });
    }

    /**
     * Maps each resource state onto the strip. SUCCESS with data picks items and marks new ones,
     * EMPTY hides the strip, and ERROR hides it and, when offline, flags a reload.
     */
    private void processTopics(Resource<List<SpecialTopicVO>> resource) {
        switch (resource.status) {
            case SUCCESS:
                Debugger.logDebug(TAG, "processData,mSUCCESS");
                List<SpecialTopicVO> list = resource.data;
                // A null or empty success list changes nothing, so the strip keeps its current
                // state.
                if (null == list || list.size() == 0) {
                    break;
                }
                needReload = false;
                lastClickTime = VideoUtils.getLong(getContext(), "last_click_time_in_special", 0);
                for (SpecialTopicVO vo : list) {
                    if (null == vo) {
                        continue;
                    }
                    // New means updated after the last stored click and less than 604800000 ms
                    // later; with lastClickTime 1000 and updateTime 5000, the gap is 4000, so the
                    // topic is new.
                    boolean isNew = vo.getUpdateTime() > lastClickTime && (vo.getUpdateTime()
                            - lastClickTime) < 604800000L;
                    // With no stored click time, a topic also counts as new when its update time
                    // is before now and less than 604800000 ms old.
                    if (lastClickTime == 0) {
                        long currentTime = System.currentTimeMillis();
                        isNew = isNew || currentTime > vo.getUpdateTime() && (currentTime
                                - vo.getUpdateTime()) < 604800000L;
                    }
                    if (isNew) {
                        newPointView.setVisibility(View.VISIBLE);
                        summaryView.setText(R.string.new_special_update);
                        // The first new topic is enough to show the marker, so the loop stops
                        // there.
                        break;
                    }
                }
                // 取前6个数据
                List<SpecialTopicVO> newList = new ArrayList<>();
                // More than six topics gives the first six; fewer than three hides the strip and
                // leaves newList empty; three to six shows them all. For example, 8 shows 6, and 2
                // shows nothing.
                if (list.size() > 6) {
                    for (int i = 0; i < 6; i++) {
                        newList.add(list.get(i));
                    }
                    rootView.setVisibility(View.VISIBLE);
                } else if (list.size() < 3) {
                    rootView.setVisibility(View.GONE);
                } else {
                    newList.addAll(list);
                    rootView.setVisibility(View.VISIBLE);
                }
                adapter.setTopics(newList);
                break;
            case EMPTY:
                Debugger.logDebug(TAG, "processData,EMPTY");
                rootView.setVisibility(View.GONE);
                break;
            case ERROR:
                Debugger.logError(TAG, "processData,ERROR");
                rootView.setVisibility(View.GONE);
                // needReload is set only when the error happens without a connection, so errors
                // while online are not retried by the receiver.
                if (!NetworkUtils.isConnected(getContext())) {
                    needReload = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The label and its arrow both open the full list and record a "more" click.
        if (view.getId() == R.id.summary || view.getId() == R.id.summary_arrow) {
            recordTopicClick("", "", "more");
            openSpecialTopicList();
        }
    }

    @Override
    public void onSlide(int slideDirection) {
        // A slide gesture on the list opens the same full list, recorded as "slide_hop", whatever
        // the direction.
        recordTopicClick("", "", "slide_hop");
        openSpecialTopicList();
    }

    /**
     * Starts the search detail activity with the special-list flag, then resets the marker and
     * label to the plain "more" state.
     */
    private void openSpecialTopicList() {
        Intent intent = new Intent();
        intent.putExtra("intent_main_special", true);
        intent.setClass(getContext(), SearchDetailActivity.class);
        getContext().startActivity(intent);
        newPointView.setVisibility(View.GONE);
        summaryView.setText(R.string.more);
        // Touch padding comes from dimension resources; expandTouchArea gets the horizontal value
        // for top and left and the vertical value for bot and right.
        summaryMarginVertical = (int) getResources().getDimension(R.dimen.dp_30);
        summaryMarginHorizontal = (int) getResources().getDimension(R.dimen.dp_40);
        expandTouchArea(summaryView, summaryMarginHorizontal, summaryMarginVertical,
                summaryMarginHorizontal, summaryMarginVertical);
    }

    private void registerNetReceiver() {
        if (null == netWorkStateReceiver) {
            netWorkStateReceiver = new NetWorkStateReceiver();
            IntentFilter filter = new IntentFilter();
            // Listens for the platform connectivity-change broadcast.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getContext().registerReceiver(netWorkStateReceiver, filter);
        }
    }

    private void unregisterNetReceiver() {
        if (null != netWorkStateReceiver) {
            getContext().unregisterReceiver(netWorkStateReceiver);
            netWorkStateReceiver = null;
        }
    }

    /**
     * Tied to the fragment's state: on any connectivity change it reloads only if the last load
     * failed while offline.
     */
    public class NetWorkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Bails out when the connectivity service is unavailable; its state is not read
            // otherwise.
            if (connectivityManager == null) {
                return;
            }
            if (needReload) {
                viewModel.loadData(true);
            }
        }
    }

    @Override
    public String getPageId() {
        return this.getClass().getSimpleName();
    }

    @Override
    public String getPageKey() {
        // The hash code separates instances, so each fragment caches and uploads its own exposures
        // under this key.
        return getPageId() + "-" + this.hashCode();
    }

    /**
     * Builds one exposure record for a topic at a position. It also writes the view model's
     * experiment values into the shared statistics key and reads them back for the extra fields.
     */
    private ExposureInfo buildExposureInfo(SpecialTopicVO topic, int position) {
        CommonStatisticsKey.getInstance().setExpId(viewModel.getExpId());
        CommonStatisticsKey.getInstance().setExpParam(viewModel.getExpParam());
        ExposureInfo info = new ExposureInfo();
        info.setItemId(String.valueOf(topic.getSpecialTopicId()));
        info.setItemType("topic");
        info.setPosition(position);
        Map<String, String> paramMap = new HashMap<>();
        // Reflects the marker as shown right now, not whether this particular topic is new.
        paramMap.put("is_new", newPointView.getVisibility() == View.VISIBLE ? "1" : "0");
        paramMap.put("topic_url", topic.getSpecialTopicUrl());
        if (!TextUtils.isEmpty(topic.getSpecialTopicUrl())) {
            Uri uri = Uri.parse(topic.getSpecialTopicUrl());
            // Query parameters can be read only from hierarchical URIs, because
            // Uri.getQueryParameter throws on opaque ones.
            if (!uri.isOpaque()) {
                paramMap.put("muti_template_id", uri.getQueryParameter("id"));
            }
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExpId())) {
            paramMap.put("experience_id", CommonStatisticsKey.getInstance().getExpId());
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExpParam())) {
            paramMap.put("experience_parameter", CommonStatisticsKey.getInstance().getExpParam());
        }
        info.setItemExt(paramMap);
        return info;
    }

    @Override
    public void refreshData() {
        FragmentActivity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // 进入页面曝光一次
        ExposureManager.getInstance(activity).sendExposure(exposurePage);
    }

    @Override
    public void initView() {
        FragmentActivity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // 离页上报
        ExposureManager.getInstance(activity).uploadCachedExposure(getPageKey());
    }

    @Override
    public void onTopicClick(String topicUrl, String topicId) {
        if (TextUtils.isEmpty(topicUrl)) {
            Debugger.logDebug(TAG, "doJumpUrl, jumpUrl is empty");
            return;
        }
        Debugger.logDebug(TAG, "doJumpUrl, jumpUrl =" + topicUrl);
        // Offline taps show a toast and are neither opened nor recorded.
        if (!NetworkUtils.isConnected(getContext())) {
            ScreenUtils.showToast(getContext(), R.string.template_operation_no_network);
            return;
        }
        Bundle bundle = new Bundle();
        // Extras passed to the deeplink helper along with the URL.
        bundle.putBoolean("not_return_to_main_activity", true);
        bundle.putBoolean("inner_app_jump", true);
        int result = BridgeDeeplinkUtil.jumpUrl(topicUrl, getContext(), bundle);
        Debugger.logDebug(TAG, "doJumpUrl, result:" + result);
        // Recorded after the jump, whatever result the helper returned.
        recordTopicClick(topicUrl, topicId, "topic");
    }

    /**
     * Sends one "click" event. Empty topic id or URL fields are left out, and experiment values
     * come from the view model through the shared statistics key.
     */
    private void recordTopicClick(String topicUrl, String topicId, String itemDetail) {
        CommonStatisticsKey.getInstance().setTopicId(topicId);
        CommonStatisticsKey.getInstance().setTopicUrl(topicUrl);
        // The shared key always stores "0" here, while the event's own is_new below follows the
        // marker's visibility.
        CommonStatisticsKey.getInstance().setIsNew("0");
        CommonStatisticsKey.getInstance().setExpId(viewModel.getExpId());
        CommonStatisticsKey.getInstance().setExpParam(viewModel.getExpParam());
        StatisticsEvent event = statistics.createEvent("click");
        event.putParam("item_id", "topic");
        event.putParam("item_detail", itemDetail);
        if (!TextUtil.isEmpty(topicId)) {
            event.putParam("topic_id", topicId);
        }
        if (!TextUtil.isEmpty(topicUrl)) {
            event.putParam("topic_url", topicUrl);
            Uri uri = Uri.parse(topicUrl);
            if (!uri.isOpaque()) {
                event.putParam("muti_template_id", uri.getQueryParameter("id"));
            }
        }
        event.putParam("is_new", newPointView.getVisibility() == View.VISIBLE ? "1" : "0");
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExpId())) {
            event.putParam("experience_id", CommonStatisticsKey.getInstance().getExpId());
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExpParam())) {
            event.putParam("experience_parameter", CommonStatisticsKey.getInstance().getExpParam());
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * 增加TouchDelegate
     *
     * @param view  需要扩展的view
     * @param top   上边增加的扩展量
     * @param bot   下边增加的扩展量
     * @param left  左边增加的扩展量
     * @param right 右边增加的扩展量
     */
    public void expandTouchArea(final View view, final int top, final int bot, final int left, final int right) {
        ((View) view.getParent()).post(new Runnable() {
            // Posted to the parent so that it runs after layout, when the hit rectangle has real
            // bounds.
            @Override
            public void run() {
                Rect bound = new Rect();
                view.setEnabled(true);
                // Gets the view's bounds in the parent's coordinates, which the delegate rectangle
                // must use.
                view.getHitRect(bound);
                bound.top -= top;
                bound.bottom += bot;
                bound.left -= left;
                bound.right += right;
                // Taps inside the enlarged rectangle are forwarded to the view.
                TouchDelegate touchDelegate = new TouchDelegate(bound, view);
                // Installed only when the parent is a View, because setTouchDelegate belongs to
                // View.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }




}
