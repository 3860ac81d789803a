/*
 * Shows up to six special topics from a search result in a horizontal list, reports which topic
 * cards are actually on screen as exposures, and reports clicks. `bind` installs a fresh adapter
 * with the trimmed list, then posts `resumeExposure` so the first exposure is measured after the
 * new items are queued. The scroll listener cancels exposure while the list is dragged or flung.
 * When the list comes to rest it sends a new exposure and, 500 ms later, uploads the cached
 * exposures under this holder's page key. The `@OnLifecycleEvent` methods run only while the
 * holder is added as an observer to a lifecycle. They resume and pause exposure and drop the
 * pending delayed upload on destroy.
 */
package com.coloros.videoeditor.template.viewholder.searchviewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.recycleview.HorizontalPullToloadLoadRecyclerView;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.SearchActivity;
import com.coloros.videoeditor.template.SearchDetailActivity;
import com.coloros.videoeditor.template.adapter.SpecialTopicAdapter;
import com.coloros.videoeditor.template.pojo.SpecialTopicVO;
import com.coloros.videoeditor.template.search.data.SearchSpecialVoListData;
import com.coloros.videoeditor.template.viewholder.SpecialTopicViewHolder;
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

public class SearchSpecialPolymericViewHolder extends
        SearchBaseViewHolder<SearchSpecialVoListData> implements LifecycleObserver,
        HorizontalPullToloadLoadRecyclerView.OnSlideListener,
        SpecialTopicViewHolder.OnTopicClickListener, IStatistics {
    private static final String TAG = "SearchSpecialPolymericViewHolder";

    /**
     * 主题模板排列样式的显示的个数
     */
    private static final int MAX_ITEMS = 6;

    private Context mContext;

    /**
     * Full topic list from the last `bind`, not trimmed to `MAX_ITEMS`, so `hasMoreTopics` can
     * tell whether anything was left out.
     */
    private List<SpecialTopicVO> topicList;

    /**
     * Kept so `onSlide` can pass its footer text and header title to the detail activity.
     */
    private SearchSpecialVoListData mVoListData;

    /**
     * Holds the delayed exposure upload posted when scrolling stops; `onDestroy` clears it.
     */
    private Handler handler = new Handler();

    /**
     * Created once per holder and handed to `ExposureManager` for every send and cancel. Its
     * `getExposureInfos` is evaluated against whatever adapter is attached at that moment.
     */
    private ExposurePage exposurePage;

    private HorizontalPullToloadLoadRecyclerView recyclerView;

    private View titleLayout;

    private TemplateStatistics statistics;


    public SearchSpecialPolymericViewHolder(View view, int position, TemplateStatistics statistics) {
        super(view, position);
        mContext = view.getContext();
        titleLayout = view.findViewById(R.id.title_layout);
        // The title area is hidden here and nothing in this class shows it again.
        titleLayout.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.topic_recycler_view);
        // Lets the list call `onSlide` when the user pulls past its end.
        recyclerView.setOnSlideListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        this.statistics = statistics;
        initScrollListener();
        // Must run after `statistics` is assigned, because the `ExposurePage` constructor receives
        // that field and would otherwise get null.
        initExposurePage();
    }

    /**
     * 初始化滚动侦听器
     */
    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is cancelled during dragging and flinging so that cards only passing by
                // are not counted. It is sent again for whatever is visible once the list stops.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // 正在被外部拖拽
                        ExposureManager.getInstance(recyclerView.getContext()).cancelExposure(exposurePage);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 从滚动状态变为停止状态
                        handler.postDelayed(new Runnable()  {
                            public void run () {
                                ExposureManager.getInstance(recyclerView.getContext()).uploadCachedExposure(getPageKey());
                            }
                        }, 500);
                        ExposureManager.getInstance(recyclerView.getContext()).sendExposure(exposurePage);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // 当前的状态是惯性滑动
                        Debugger.logDebug(TAG, "onScrollStateChanged, newState:" + newState);
                        ExposureManager.getInstance(recyclerView.getContext()).cancelExposure(exposurePage);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 初始化曝光页
     */
    private void initExposurePage() {
        // Returns one `ExposureInfo` per topic whose pivot point lies on screen. It returns an
        // empty list if the adapter or layout manager is not as expected, and null if visible
        // positions cannot be determined.
        exposurePage = new ExposurePage(statistics, this) {
            @Override
            public List<ExposureInfo> getExposureInfos() {
                List<ExposureInfo> infoList = new ArrayList<>();
                SpecialTopicAdapter adapter =
                        (SpecialTopicAdapter) recyclerView.getRealAdapter();
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager &&
                        adapter != null) {
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();

                    int firstVisible;
                    int lastVisible;
                    // The visible-position lookups are guarded; any exception yields null rather
                    // than an empty list.
                    try {
                        firstVisible = layoutManager.findFirstVisibleItemPosition();
                        lastVisible = layoutManager.findLastVisibleItemPosition();
                    } catch (Exception e) {
                        Debugger.logDebug(TAG, e.getMessage());
                        return null;
                    }

                    // A negative position (`RecyclerView.NO_POSITION`) means nothing is laid out
                    // yet, for example right after a new adapter is set.
                    if (firstVisible < 0 || lastVisible < 0) {
                        Debugger.logError(TAG, "getExposure, find visible error, "
                                + "firstVisible: "
                                + firstVisible + ", lastVisible: " + lastVisible);
                        return null;
                    }

                    // The range is inclusive of `lastVisible`; children or topics missing at a
                    // position are skipped.
                    for (int i = firstVisible; i < lastVisible + 1; i++) {
                        View child = layoutManager.findViewByPosition(i);
                        // 用于判断child view是显示完全,还是只出现了一半,出现了一半的不添加到显示项中
                        SpecialTopicVO topicVO = adapter.getTopic(i);
                        if (child == null || topicVO == null) {
                            continue;
                        }
                        int childLeft;
                        // In a right-to-left layout the child's right edge is used as the edge
                        // tested below.
                        if (ScreenUtils.isLayoutRtl(SearchSpecialPolymericViewHolder.this.getView().getContext())) {
                            childLeft = child.getRight();
                        } else {
                            childLeft = child.getLeft();
                        }
                        float pivotX = child.getPivotX();
                        // A card cut off at the start counts only if its pivot, by default the
                        // centre, is still on screen. For example, width 300 with pivot 150 at
                        // left −100 gives 50 > 0 and is counted, while at left −200 it gives −50
                        // and is skipped.
                        if (childLeft < 0) {
                            if (childLeft + pivotX > 0) {
                                infoList.add(buildExposureInfo(topicVO, i));
                            }
                        } else {
                            // Otherwise the card's screen x plus its pivot must be below the
                            // screen width. For example, on a 1080-wide screen, x 980 with pivot
                            // 150 gives 1130 and is not counted.
                            int[] location = new int[2];
                            child.getLocationOnScreen(location);
                            if (location[0] + pivotX < ScreenUtils.getScreenWidth()) {
                                infoList.add(buildExposureInfo(topicVO, i));
                            }
                        }
                    }
                }
                return infoList;
            }
        };
    }

    /**
     * Builds the exposure record from the topic id, type "topic" and its adapter position.
     * `topic_url` is always put, even if empty. The experience keys from `CommonStatisticsKey` are
     * added only when non-empty.
     */
    private ExposureInfo buildExposureInfo(SpecialTopicVO specialTopicVO, int pos) {
        ExposureInfo exposureInfo = new ExposureInfo();
        exposureInfo.setItemId(String.valueOf(specialTopicVO.getSpecialTopicId()));
        exposureInfo.setItemType("topic");
        exposureInfo.setPosition(pos);
        Map<String, String> itemExt = new HashMap<>();
        itemExt.put("topic_url", specialTopicVO.getSpecialTopicUrl());
        if (!TextUtils.isEmpty(specialTopicVO.getSpecialTopicUrl())) {
            Uri uri = Uri.parse(specialTopicVO.getSpecialTopicUrl());
            // `Uri.getQueryParameter` throws for opaque URIs such as "mailto:x", so the `id` query
            // value is read only from hierarchical URLs.
            if (!uri.isOpaque()) {
                itemExt.put("muti_template_id", uri.getQueryParameter("id"));
            }
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExperienceId())) {
            itemExt.put("experience_id", CommonStatisticsKey.getInstance().getExperienceId());
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExperienceParameter())) {
            itemExt.put("experience_parameter", CommonStatisticsKey.getInstance().getExperienceParameter());
        }
        exposureInfo.setItemExt(itemExt);
        return exposureInfo;
    }

    @Override
    public void bind(SearchSpecialVoListData data, int position) {
        mVoListData = data;
        // A new adapter is created on every bind, so no topics from the previous data stay
        // attached.
        SpecialTopicAdapter topicAdapter = new SpecialTopicAdapter(mContext);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(topicAdapter);
        topicAdapter.setOnTopicClickListener(this);
        topicList = data.getList();
        List<SpecialTopicVO> maxItemsTopic;
        // `subList` is a view backed by `topicList`, not a copy.
        if (this.topicList.size() > MAX_ITEMS) {
            maxItemsTopic = this.topicList.subList(0, MAX_ITEMS);
        } else {
            maxItemsTopic = this.topicList;
        }
        topicAdapter.setTopics(maxItemsTopic);
        // Posted rather than called directly, so that exposure is computed after the new adapter's
        // layout has had a chance to run. Run immediately, visible positions could still be
        // negative and the page would report nothing.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                resumeExposure();
            }
        });
    }

    @Override
    public void onSlide(int position) {
        // Sliding past the end only navigates when topics were trimmed away. The footer text
        // becomes the search word and the header title becomes the search type.
        if (hasMoreTopics()) {
            Intent intent = new Intent(mContext, SearchDetailActivity.class);
            intent.setClass(mContext, SearchDetailActivity.class);
            intent.putExtra("intent_search_word", mVoListData.getFooterText());
            intent.putExtra("intent_search_type", mVoListData.getHeaderTitle());
            mContext.startActivity(intent);
            // The empty url and id make `reportClickStatistic` omit `topic_url` and `topic_id`.
            reportClickStatistic("", "", "slide_hop");
        }
    }

    /**
     * 是否还有更多的主题
     *
     * @return <code>true</code>
     *         更多topic大于最大显示数,<code>false</code>更多topic小于等于最大显示数
     */
    private boolean hasMoreTopics() {
        // Reads the list set by `bind`, so it relies on `bind` having run first.
        return this.topicList.size() > MAX_ITEMS;
    }


    @Override
    public String getPageId() {
        return SearchActivity.class.getSimpleName();
    }

    /**
     * 获取曝光页的key
     * @return 获取到的曝光页的Key
     */
    @Override
    public String getPageKey() {
        // Combines the activity name with this holder's hash code, for example
        // "SearchActivity-12345", so each holder uploads only its own cached exposures.
        return getPageId() + "-" + hashCode();
    }

    /**
     * 重新继续曝光监听
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        resumeExposure();
    }

    /**
     * 暂停曝光监听
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        pauseExposure();
    }

    /**
     * 删除所有消息
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Drops the pending delayed upload so it cannot run after the lifecycle owner is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 暂停曝光监听
     */
    public void pauseExposure() {
        ExposureManager.getInstance(recyclerView.getContext()).uploadCachedExposure(getPageKey());
    }

    /**
     * 重新继续曝光监听
     */
    public void resumeExposure() {
        ExposureManager.getInstance(recyclerView.getContext()).sendExposure(exposurePage);
    }



    @Override
    public void onTopicClick(String topicUrl, String topicId) {
        if (TextUtils.isEmpty(topicUrl)) {
            Debugger.logDebug(TAG, "doJumpUrl, jumpUrl is empty");
        } else {
            Debugger.logDebug(TAG, "doJumpUrl, jumpUrl =" + topicUrl);
            if (!NetworkUtils.isConnected(mContext)) {
                ScreenUtils.showToast(mContext, R.string.template_operation_no_network);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("not_return_to_main_activity", true);
                bundle.putBoolean("inner_app_jump", true);
                Debugger.logDebug(TAG, "doJumpUrl, result:" + BridgeDeeplinkUtil.jumpUrl(topicUrl, mContext, bundle));
                CommonStatisticsKey.getInstance().setTopicId(topicId);
                CommonStatisticsKey.getInstance().setTopicUrl(topicUrl);
                CommonStatisticsKey.getInstance().setTopicFlag("0");
                reportClickStatistic(topicUrl, topicId, "topic");
            }
        }
    }

    /**
     * Sends a click event with `item_id` "topic" and the given detail. Topic id, url and the url's
     * `id` query value are added only when present, and the experience keys are taken from
     * `CommonStatisticsKey` as in `buildExposureInfo`.
     */
    private void reportClickStatistic(String topicUrl, String topicId, String itemDetail) {
        StatisticsEvent clickEvent = statistics.createEvent("click");
        clickEvent.putParam("item_id", "topic");
        clickEvent.putParam("item_detail", itemDetail);
        if (!TextUtil.isEmpty(topicId)) {
            clickEvent.putParam("topic_id", topicId);
        }
        if (!TextUtil.isEmpty(topicUrl)) {
            clickEvent.putParam("topic_url", topicUrl);
            Uri uri = Uri.parse(topicUrl);
            // The opaque-URI check again avoids the exception from `getQueryParameter`.
            if (!uri.isOpaque()) {
                clickEvent.putParam("muti_template_id", uri.getQueryParameter("id"));
            }
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExperienceId())) {
            clickEvent.putParam("experience_id", CommonStatisticsKey.getInstance().getExperienceId());
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExperienceParameter())) {
            clickEvent.putParam("experience_parameter", CommonStatisticsKey.getInstance().getExperienceParameter());
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(clickEvent));
    }
}
