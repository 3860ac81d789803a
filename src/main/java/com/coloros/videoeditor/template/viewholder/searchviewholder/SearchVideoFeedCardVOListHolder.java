/*
 * Binds a search-result row that shows video feed cards in a horizontal list and tracks which
 * cards are on screen for exposure statistics. bind installs a fresh adapter and, once the list is
 * laid out, starts exposure; after that, scroll-state changes and lifecycle callbacks drive the
 * shared ExposureManager through three small methods keyed by this holder's ExposurePage or page
 * key. The ExposurePage works out the visible cards from the layout manager each time it is asked.
 * A card click reports a click event through the injected statistics object, then opens the card
 * URL as a deep link if the device is online.
 */
package com.coloros.videoeditor.template.viewholder.searchviewholder;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.SearchActivity;
import com.coloros.videoeditor.template.pojo.VideoFeedCardVO;
import com.coloros.videoeditor.template.search.adapter.SearchCardFeedVOAdapter;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;
import com.coloros.videoeditor.template.viewholder.searchviewholder.base.SearchBaseViewHolder;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.exposure.ExposurePage;
import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchVideoFeedCardVOListHolder extends
        SearchBaseViewHolder<SearchBaseData<List<VideoFeedCardVO>>> implements LifecycleObserver,
        BaseRecycleAdapter.OnItemClickListener<VideoFeedCardVO>, IStatistics {

    private static final String TAG = "SearchVideoFeedCardVOListHolder";

    /**
     * Receives a new SearchCardFeedVOAdapter on every bind; the exposure callback reads its
     * adapter and layout manager lazily, at the moment it is asked.
     */
    private HorizontalListView listView;
    private ExposurePage exposurePage;
    private TemplateStatistics statistics;
    /**
     * Holds the delayed pause posted when scrolling goes idle; onDestroy removes anything still
     * pending.
     */
    private Handler handler = new Handler();

    public SearchVideoFeedCardVOListHolder(View itemView,int from, TemplateStatistics statistics) {
        super(itemView,from);
        // statistics must be assigned before initExposurePage, because the ExposurePage is built
        // with it and keeps the value it receives.
        this.statistics = statistics;
        setupListView(itemView);
        initExposurePage();
    }

    private void setupListView(View itemView) {
        listView = itemView.findViewById(R.id.list_view);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // On idle, exposure resumes immediately and the cached exposure is
                        // uploaded 500 ms later, through pauseExposure.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pauseExposure();
                            }
                        }, 500);
                        resumeExposure();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        reportExposure();
                        break;
                    // Settling logs the state and then calls reportExposure, the same as dragging;
                    // it then falls into default, which only breaks.
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Debugger.logDebug(TAG, "onScrollStateChanged, newState:" + newState);
                        reportExposure();
                    default:
                        break;
                }
            }
        });
    }

    private void initExposurePage() {
        exposurePage = new ExposurePage(statistics, this) {
            @Override
            public List<ExposureInfo> getExposureInfos() {
                List<ExposureInfo> result = new ArrayList<>();
                // The cast relies on bind always installing a SearchCardFeedVOAdapter; before the
                // first bind the adapter is null, and the method returns an empty list.
                SearchCardFeedVOAdapter adapter = (SearchCardFeedVOAdapter) listView.getAdapter();
                if (listView.getLayoutManager() instanceof LinearLayoutManager && adapter != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                    int firstVisible;
                    int lastVisible;
                    // Any exception from the layout manager makes the method return null instead
                    // of a list, and so does a negative position below.
                    try {
                        firstVisible = layoutManager.findFirstVisibleItemPosition();
                        lastVisible = layoutManager.findLastVisibleItemPosition();
                    } catch (Exception e) {
                        Debugger.logDebug(TAG, e.getMessage());
                        return null;
                    }
                    if (firstVisible >= 0 && lastVisible >= 0) {
                        // The range is inclusive of lastVisible, so first 2 and last 4 checks
                        // positions 2, 3 and 4.
                        for (int index = firstVisible; index < lastVisible + 1; ++index) {
                            View child = layoutManager.findViewByPosition(index);
                            VideoFeedCardVO entity = adapter.getItem(index);
                            if (child != null && entity != null) {
                                int edge;
                                // In right-to-left layouts the card's leading edge is its right
                                // side, so that side is measured instead of the left.
                                if (ScreenUtils.isLayoutRtl(getView().getContext())) {
                                    edge = child.getRight();
                                } else {
                                    edge = child.getLeft();
                                }
                                // The pivot X offset sets how much of the card must be on screen.
                                // For example, with edge -40 and pivot 100, -40 + 100 = 60 > 0, so
                                // the card counts. A card at screen x 1000 with pivot 100 gives
                                // 1100, which is not below a screen width of 1080, so it is
                                // skipped.
                                float ajustedEdge = child.getPivotX();
                                if (edge < 0) {
                                    if (edge + ajustedEdge > 0) {
                                        result.add(createExposureInfo(entity, index));
                                    }
                                } else {
                                    int[] screenLocation = new int[2];
                                    child.getLocationOnScreen(screenLocation);
                                    if (screenLocation[0] + ajustedEdge < ScreenUtils.getScreenWidth()) {
                                        result.add(createExposureInfo(entity, index));
                                    }
                                }
                            }
                        }
                    } else {
                        Debugger.logError(TAG, "getExposure, find visible error, firstVisible: "
                                + firstVisible + ", lastVisible: " + lastVisible);
                        return null;
                    }
                }
                return result;
            }
        };
    }

    private ExposureInfo createExposureInfo(VideoFeedCardVO data, int position) {
        ExposureInfo exposureInfo = new ExposureInfo();
        // A null topic id and an empty card URL are both sent as empty strings, so the exposure
        // record never carries null.
        exposureInfo.setItemId(data.getTopicCardId() == null ? "" : data.getTopicCardId());
        exposureInfo.setPosition(position);
        Map<String, String> params = new HashMap<>();
        params.put("topic_url", !TextUtils.isEmpty(data.getCardUrl()) ? data.getCardUrl() : "");
        exposureInfo.setItemExt(params);
        return exposureInfo;
    }

    @Override
    public void onItemClicked(View view, int position, VideoFeedCardVO data) {
        if (data == null) {
            Debugger.logDebug(TAG, "onItemClick, data is null");
            return;
        }
        // The click is reported before the URL and network checks, so it is counted even when no
        // jump follows.
        StatisticsEvent statisticsEvent = statistics.createEvent("click");
        statisticsEvent.putParam("position", String.valueOf(position));
        statisticsEvent.putParam("topic_id", data.getTopicCardId());
        statisticsEvent.putParam("is_dynamic",
                TextUtil.isEmpty(data.getGifCoverUrl()) ? String.valueOf(false) : String.valueOf(true));
        statisticsEvent.putParam("topic_url", data.getCardUrl());
        statisticsEvent.putParam("item_id","topic");
        statistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));

        String jumpUrl = data.getCardUrl();
        if (TextUtils.isEmpty(jumpUrl)) {
            Debugger.logError(TAG, "doJumpUrl, jumpUrl =" + jumpUrl);
            return;
        }
        // When offline the user sees a toast and no jump is attempted.
        if (!NetworkUtils.isConnected(getView().getContext())) {
            ScreenUtils.showToast(getView().getContext(), R.string.template_operation_no_network);
            return;
        }
        Bundle extra = new Bundle();
        // These extras go to BridgeDeeplinkUtil with the URL; the returned result code is only
        // logged.
        extra.putBoolean("not_return_to_main_activity", true);
        extra.putBoolean("inner_app_jump", true);
        int result = BridgeDeeplinkUtil.jumpUrl(jumpUrl, view.getContext(), extra);
        Debugger.logDebug(TAG, "doJumpUrl, result:" + result);
    }

    @Override
    public void onItemSelected(View view, int position, VideoFeedCardVO data, boolean selected) {

    }

    @Override
    public void onItemUnselected(int position) {

    }

    @Override
    public void bind(SearchBaseData<List<VideoFeedCardVO>> model, final int position) {
        // A new adapter is built on each bind, so a recycled holder drops the previous row's
        // cards.
        SearchCardFeedVOAdapter adapter = new SearchCardFeedVOAdapter(getView().getContext(), model.getData());
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        // Start exposure once the list has been laid out
        listView.post(new Runnable() {
            @Override
            public void run() {
                resumeExposure();
            }
        });
    }

    @Override
    public String getPageId() {
        return SearchActivity.class.getSimpleName();
    }

    @Override
    public String getPageKey() {
        // Appending hashCode gives each holder on the same page its own key, so uploads of cached
        // exposure stay separate per row.
        return getPageId() + "-" + hashCode();
    }

    /**
     * These lifecycle hooks run only if the holder has been added as an observer to a Lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        resumeExposure();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        pauseExposure();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Clears the pending delayed pause so that it does not run after the page is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    public void pauseExposure() {
        // Flushes the exposure cached under this holder's page key, using the ExposureManager
        // instance taken from the list's context.
        ExposureManager.getInstance(listView.getContext()).uploadCachedExposure(getPageKey());
    }

    public void resumeExposure() {
        // Hands the exposure page to the manager, which calls getExposureInfos on it to learn
        // which cards are visible.
        ExposureManager.getInstance(listView.getContext()).sendExposure(exposurePage);
    }

    public void reportExposure() {
        // Called when dragging or settling starts, so the current exposure page is cancelled while
        // the list moves.
        ExposureManager.getInstance(listView.getContext()).cancelExposure(exposurePage);
    }
}
