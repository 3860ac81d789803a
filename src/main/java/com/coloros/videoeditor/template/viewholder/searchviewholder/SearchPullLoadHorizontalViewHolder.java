/*
 * Binds one special-topic row of search results: a title, a usage count, an optional "new" tip,
 * and a horizontal strip of subject items filled by a SpecialShowAdapter. Three actions report a
 * click event: a tap on the title, an item click passed back by the adapter, and a pull past the
 * strip's end. The title tap and the pull also open the topic page. A scroll listener starts and
 * cancels exposure tracking as the strip moves. The ExposurePage built in the constructor reads
 * the visible items from the layout manager that bind installs. Because clicks and slides read the
 * topic stored by bind, bind must run before any of them.
 */
package com.coloros.videoeditor.template.viewholder.searchviewholder;

import android.content.res.Resources;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.FolderConstants;
import com.coloros.common.data.AbTestResponseBean;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.ui.recycleview.HorizontalPullToloadLoadRecyclerView;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.NumberFormatUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.SearchActivity;
import com.coloros.videoeditor.template.adapter.SpecialShowAdapter;
import com.coloros.videoeditor.template.pojo.SpecialSubjectDetailVO;
import com.coloros.videoeditor.template.pojo.SpecialTopicVO;
import com.coloros.videoeditor.template.search.data.SearchSpecialVoData;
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

public class SearchPullLoadHorizontalViewHolder extends SearchBaseViewHolder<SearchSpecialVoData>
        implements View.OnClickListener, LifecycleObserver, HorizontalPullToloadLoadRecyclerView.OnSlideListener,
        SpecialShowAdapter.OnClickEventListener, IStatistics {
    private static final String TAG = "SearchPullLoadHorizontalViewHolder";

    /**
     * These are the item_detail values used in click events and in the shared statistics key:
     * slide_hop marks a jump made by pulling the strip, and title marks a tap on the header.
     */
    private static final String ITEM_DETAIL_SLIDE_HOP = "slide_hop";
    private static final String ITEM_DETAIL_TITLE = "title";

    private SuitableSizeG2TextView titleView;
    private SuitableSizeG2TextView useCountView;
    private SuitableSizeG2TextView newTipView;
    private List<SpecialSubjectDetailVO> detailVOList;

    private View titleContainer;
    private HorizontalPullToloadLoadRecyclerView recyclerView;
    private SpecialShowAdapter adapter;
    private SpecialTopicVO specialTopic;

    private ExposurePage exposurePage;

    /**
     * The new tip is measured against this time; a value of 0 means it is measured against the
     * current clock.
     */
    private long referenceTime;
    /**
     * Holds the adapter position from the latest bind, which is sent as the position param of
     * every click event.
     */
    private int position2;
    private TemplateStatistics statistics;

    private boolean showNewTip;

    /**
     * Runs the delayed exposure upload; onDestroy clears all pending callbacks so none fires after
     * the owner is destroyed.
     */
    private Handler handler = new Handler();

    /**
     * constructor
     *
     * @param view The view to be displayed
     * @param position The position of the view
     * @param statistics  the statistics
     * @param referenceTime The updateTime for tracking.
     */
    public SearchPullLoadHorizontalViewHolder(View view, int position,
                                              TemplateStatistics statistics, long referenceTime, boolean showNewTip) {
        super(view, position);
        this.referenceTime = referenceTime;
        this.showNewTip = showNewTip;
        this.statistics = statistics;
        // Views and listeners are wired once here, and bind only fills them, so rebinding the
        // holder never adds a second scroll listener.
        initViews();
        initExposure();
    }

    @Override
    public void bind(SearchSpecialVoData data, int position) {
        specialTopic = data.getSpecialTopic();
        this.position2 = position;
        detailVOList = specialTopic.getSpecialSubjectDetailVOList();
        // An empty or missing subject list stops binding here. Title, count, tip and adapter keep
        // whatever an earlier bind set, although specialTopic and position2 already refer to the
        // new data.
        if (null == detailVOList || detailVOList.isEmpty()) {
            Debugger.logError(TAG, "detailVOList is empty!");
            return;
        }
        // Each bind creates a fresh adapter, which replaces any adapter an earlier bind set on the
        // same recycler view.
        adapter = new SpecialShowAdapter(itemView.getContext());
        recyclerView.setAdapter(adapter);
        // Horizontal scrolling is allowed only while canSlide passes, so a row with too few
        // subjects stays fixed. For example, 3 subjects on a folded screen cannot scroll.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext(),
                LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return canSlide();
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        titleView.setText(specialTopic.getTitle());
        titleView.setText(String.valueOf(specialTopic.getTitle()));

        int usage = specialTopic.getUsage();
        Resources resource = itemView.getContext().getResources();
        // The plural form is chosen from the raw usage count, while the displayed number is the
        // formatted one, so the grammar follows the true count.
        String formatQuantityNum = resource.getQuantityString(R.plurals.template_usage_number,
                usage, NumberFormatUtil.formatCount(usage));
        useCountView.setText(formatQuantityNum);

        updateNewTipVisibility(referenceTime);
        adapter.setSpecialTopic(specialTopic);
        adapter.setClickEventListener(this);

        List<SpecialSubjectDetailVO> list = new ArrayList<>();
        // Only the first six subjects reach the adapter; with 10 subjects, indexes 0 to 5 are
        // shown. subList returns a view over detailVOList rather than a copy, and canSlide still
        // checks the full list size.
        if (detailVOList.size() > 6) {
            list = detailVOList.subList(0, 6);
        } else {
            list = detailVOList;
        }
        adapter.setSubjects(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the flag on to the adapter.
     *
     * @param isIgnore the flag for the adapter
     */
    public void updateAdapterNewTip(boolean isIgnore) {
        // Does nothing before the first non-empty bind, because the adapter is created there.
        if (adapter != null) {
            adapter.setIgnoreClick(isIgnore);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE) public void onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY) public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME) public void onResume() {

    }

    /**
     * report Page Exposure.
     */
    public void reportPageExposure() {
        // Uploads the exposures cached under this holder's own page key; the scroll listener calls
        // this 500 ms after scrolling stops.
        ExposureManager.getInstance(itemView.getContext()).uploadCachedExposure(getPageKey());
    }

    /**
     * start Page Exposure.
     */
    public void startPageExposure() {
        // Starts exposure for exposurePage, whose getExposureInfos lists the strip items currently
        // on screen.
        ExposureManager.getInstance(itemView.getContext()).sendExposure(exposurePage);
    }

    /**
     * stop Page Exposure.
     */
    public void stopPageExposure() {
        ExposureManager.getInstance(itemView.getContext()).cancelExposure(exposurePage);
    }

    private void initViews() {
        titleContainer = itemView.findViewById(R.id.title_view);
        recyclerView =
                (HorizontalPullToloadLoadRecyclerView) itemView.findViewById(R.id.special_recycler_view);
        titleView = (SuitableSizeG2TextView) itemView.findViewById(R.id.special_title);
        newTipView = (SuitableSizeG2TextView) itemView.findViewById(R.id.new_tip);
        useCountView = (SuitableSizeG2TextView) itemView.findViewById(R.id.special_use_count);
        // The holder itself receives both the slide-past-end events and the header clicks.
        recyclerView.setOnSlideListener(this);
        titleContainer.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // When scrolling stops, exposure starts right away, and the cached exposures
                    // are uploaded 500 ms later through the handler.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportPageExposure();
                            }
                        }, 500);
                        startPageExposure();
                        break;
                    // Any movement, whether a drag or a fling settling, cancels exposure for this
                    // page until the strip is idle again.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        stopPageExposure();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Debugger.logDebug(TAG, "onScrollStateChanged, newState:" + newState);
                        stopPageExposure();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows the new tip when the topic was updated within a week after the given time,
     * or within the last week when the given time is 0.
     *
     * @param modifyTime the reference time
     */
    public void updateNewTipVisibility(long modifyTime) {
        // When showNewTip is false, the tip view is never touched and keeps its layout visibility.
        if (!showNewTip) {
            return;
        }
        boolean isNew = false;

        long updateTime = specialTopic.getUpdateTime();
        // An update less than 7 days (604800000 ms) after modifyTime counts as new. For example,
        // with modifyTime T, an updateTime of T + 3 days gives true and T + 8 days gives false.
        if (updateTime > modifyTime) {
            isNew = updateTime - modifyTime < 604800000L;
        }

        // With modifyTime 0, the tip also shows when updateTime lies within the last week before
        // the current clock. An updateTime in the future does not qualify through this branch.
        if (modifyTime == 0) {
            long now = System.currentTimeMillis();
            if (isNew || now > updateTime && now - updateTime < 604800000L) {
                isNew = true;
            }
        }

        if (isNew) {
            newTipView.setVisibility(View.VISIBLE);
        } else {
            newTipView.setVisibility(View.GONE);
        }
    }

    /**
     * whether there are enough items to slide
     *
     * @return boolean
     */
    private boolean canSlide() {
        // The limits apply to the whole subject list, not just the six shown. When
        // FolderConstants.isUnfolded() is true, at least 7 subjects are needed; otherwise at least
        // 4. For example, 5 subjects can slide on a folded screen but not on an unfolded one.
        if (detailVOList == null) {
            return false;
        }
        boolean isFolder = FolderConstants.isUnfolded();
        if (isFolder) {
            if (detailVOList.size() < 7) {
                return false;
            }
        } else {
            if (detailVOList.size() < 4) {
                return false;
            }
        }
        return true;
    }

    /**
     * initExposure manager for statistics
     */
    private void initExposure() {
        exposurePage = new ExposurePage(statistics, this) {
            @Override
            public List<ExposureInfo> getExposureInfos() {
                List<ExposureInfo> exposureInfoList = new ArrayList<>();

                // If the layout manager is not linear or the adapter is null, the method returns
                // an empty list rather than null.
                SpecialShowAdapter adapter = (SpecialShowAdapter) recyclerView.getRealAdapter();
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager && adapter != null) {
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();
                    try {
                        int firstItemVisible = layoutManager.findFirstVisibleItemPosition();
                        int lastItemVisible = layoutManager.findLastVisibleItemPosition();

                        // Negative positions, such as RecyclerView.NO_POSITION when no item is
                        // laid out, return null instead of a list; the catch below does the same
                        // for any exception.
                        if (firstItemVisible < 0 || lastItemVisible < 0) {
                            Debugger.logError(TAG, "getExposure, find visible error, "
                                    + "firstVisible: " + firstItemVisible + ", lastVisible: " + lastItemVisible);
                            return null;
                        }

                        View visibleView = null;
                        for (int i = firstItemVisible; i < lastItemVisible + 1; i++) {
                            visibleView = layoutManager.findViewByPosition(i);
                            // Every exposure uses the adapter's topic, and i is the adapter
                            // position, which buildExposureInfo maps back to a subject id.
                            SpecialTopicVO vo = adapter.getSpecialTopic();
                            if (null != visibleView && null != vo) {
                                // The leading edge is taken as the right edge in RTL and the left
                                // edge otherwise. Adding pivotX, which is the view's center unless
                                // a pivot was set, turns this into a midpoint test. For example, a
                                // left of -100 with pivotX 150 gives 50, so an item cut off at the
                                // edge still counts once its middle is on screen.
                                float visibleX = ScreenUtils.isLayoutRtl(getView().getContext())
                                        ? visibleView.getRight() : visibleView.getLeft();
                                float allVisibleX = visibleX + visibleView.getPivotX();
                                if (visibleX < 0){
                                    if (allVisibleX > 0){
                                        exposureInfoList.add(buildExposureInfo(vo, i));
                                    }
                                }else{
                                    // An item not cut off on the leading side counts only if its
                                    // on-screen x plus pivotX is less than the screen width. For
                                    // example, x 1000 with pivotX 150 on a 1080-wide screen gives
                                    // a midpoint of 1150, so the item is skipped.
                                    int[] location = new int[2];
                                    visibleView.getLocationOnScreen(location);
                                    allVisibleX = location[0] + visibleView.getPivotX();
                                    int screenWidth = ScreenUtils.getScreenWidth();
                                    if (allVisibleX < screenWidth){
                                        exposureInfoList.add(buildExposureInfo(vo, i));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Debugger.logDebug(TAG,e.getMessage());
                        return null;
                    }
                }
                return exposureInfoList;
            }
        };
    }

    private ExposureInfo buildExposureInfo(SpecialTopicVO specialTopicVO, int position){
        String itemId = "";
        int index = 0;
        // Walks the full subject list to reach index position; if position is past the end, itemId
        // stays empty. Strip positions 0 to 5 index the same subjects in the full list.
        for (SpecialSubjectDetailVO vo : specialTopicVO.getSpecialSubjectDetailVOList()) {
            if (index == position) {
                itemId = vo.getId();
                break;
            }
            index = index + 1;
        }

        ExposureInfo exposureInfo = new ExposureInfo();
        exposureInfo.setItemId(itemId);
        exposureInfo.setItemType("template");
        exposureInfo.setPosition(position);
        Map<String, String> itemExt = new HashMap<>();
        String topicUrl = specialTopicVO.getSpecialTopicUrl();
        // muti_template_id is taken from the id query parameter only for a hierarchical URI, since
        // getQueryParameter throws on opaque ones.
        if (!TextUtils.isEmpty(topicUrl)){
            Uri uri = Uri.parse(topicUrl);
            if (!uri.isOpaque()) {
                itemExt.put("muti_template_id", uri.getQueryParameter("id"));
            }
        }
        // topic_url is always present and is empty when the topic has no URL.
        itemExt.put("topic_url", TextUtils.isEmpty(topicUrl)? "" : topicUrl);
        itemExt.put("experience_parameter", CommonStatisticsKey.getInstance().getExperienceParameter());
        itemExt.put("experience_id", CommonStatisticsKey.getInstance().getExperienceId());
        exposureInfo.setItemExt(itemExt);

        return  exposureInfo;
    }

    @Override
    public void onSlide(int position) {
        // The checks run in order: no network shows a toast, a strip too short to slide ends
        // silently, and only then is the click reported and the deeplink opened.
        if (!NetworkUtils.isConnected(getView().getContext())) {
            ScreenUtils.showToast(getView().getContext(), R.string.template_operation_no_network);
            return;
        }
        if (!canSlide()) {
            return;
        }
        reportClickEvent(ITEM_DETAIL_SLIDE_HOP, "");
        CommonStatisticsKey.getInstance().setItemDetail(ITEM_DETAIL_SLIDE_HOP);
        Bundle bundle = new Bundle();
        bundle.putBoolean("inner_app_jump", true);
        // The bundle marks the jump as in-app, and the returned code is only logged.
        int result = BridgeDeeplinkUtil.jumpUrl(specialTopic.getSpecialTopicUrl(),
                itemView.getContext(), bundle);

        Debugger.logDebug(TAG, "result:" + result);
    }

    @Override
    public void onClick(View v) {
        // Only the header container is registered with this listener, in initViews.
        if (v.getId() == R.id.title_view) {
            CommonStatisticsKey.getInstance().setItemDetail(ITEM_DETAIL_TITLE);
            jumpToSpecialTopic();
        }
    }

    private void jumpToSpecialTopic() {
        if (!NetworkUtils.isConnected(itemView.getContext())) {
            ScreenUtils.showToast(itemView.getContext(), R.string.template_operation_no_network);
            return;
        }
        String topicUrl = specialTopic.getSpecialTopicUrl();

        // Stops without reporting when the URL is empty or opaque; opaque URIs are rejected
        // because getQueryParameter below would throw UnsupportedOperationException on them.
        if (TextUtil.isEmpty(topicUrl)) {
            Debugger.logDebug(TAG, "url is empty");
            return;
        }
        Uri uri = Uri.parse(topicUrl);
        if (uri.isOpaque()) {
            Debugger.logDebug(TAG, "UnsupportedOperationException!");
            return;
        }
        // The topic id, URL and jump flag are stored in the shared statistics key before the click
        // is reported and the route opened.
        CommonStatisticsKey.getInstance()
                .setTopicId(String.valueOf(specialTopic.getSpecialTopicId()));
        CommonStatisticsKey.getInstance().setTopicUrl(topicUrl);
        CommonStatisticsKey.getInstance().setTopicJump("1");
        reportClickEvent(ITEM_DETAIL_TITLE, "");
        // Opens the multi-template page through ARouter with the full URL plus its id and
        // start_from query values, each of which is null when absent.
        ARouter.getInstance().build("/TemplateMultiple/activity")
                .withString("oaps_url", uri.toString())
                .withString("id", uri.getQueryParameter("id"))
                .withString("start_from", uri.getQueryParameter("start_from"))
                .withBoolean("inner_app_jump", true).navigation();
    }

    /**
     * report Click Event
     *
     * @param itemDetail itemDetail
     * @param itemId itemId
     */
    private void reportClickEvent(String itemDetail, String itemId) {
        StatisticsEvent event = statistics.createEvent("click");
        // position is this row's bind position rather than an item index; item clicks carry the
        // subject id in itemId instead.
        event.putParam("position", String.valueOf(position2));
        event.putIntParam("topic_id", specialTopic.getSpecialTopicId());
        String translateToUrl = specialTopic.getSpecialTopicUrl();
        if (!TextUtils.isEmpty(translateToUrl)) {
            event.putParam("topic_url", translateToUrl);
            Uri uri = Uri.parse(translateToUrl);
            if (!uri.isOpaque()){
                String tempId = uri.getQueryParameter("id");
                // muti_template_id is added only for a hierarchical URL that carries a non-empty
                // id parameter.
                if (!TextUtils.isEmpty(tempId)){
                    event.putParam("muti_template_id", tempId);
                }
            }
        }
        event.putParam("item_detail", itemDetail);
        event.putParam("item_id", "topic");

        // template_id and fun_type are added only for item clicks, which pass a non-empty itemId;
        // title and slide clicks pass an empty one.
        if (!TextUtils.isEmpty(itemId)) {
            event.putParam("template_id", itemId);
            event.putParam("fun_type", "template");
        }

        String expItemId = null;
        String expParam = null;
        // Values from the V38Adjustment A/B response are appended to the global experiment id and
        // parameter; without a response, only the global values are sent.
        AbTestResponseBean abTestResponseBean =
                CommonStatisticsKey.getInstance().getAbTestResponse("V38Adjustment");
        if (abTestResponseBean != null) {
            expItemId = abTestResponseBean.getExpItemId();
            expParam = abTestResponseBean.getExpParam();
        }
        event.putParam("experience_id",
                mergeParams(CommonStatisticsKey.getInstance().getExperienceId(), expItemId));
        event.putParam("experience_parameter",
                mergeParams(CommonStatisticsKey.getInstance().getExperienceParameter(), expParam));
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    @Override
    public String getPageId() {
        // Pages split on showNewTip: true reports under main_SearchActivity, and false under
        // search_SearchActivity.
        return showNewTip ?
                "main_" + SearchActivity.class.getSimpleName()
                : "search_" + SearchActivity.class.getSimpleName();
    }

    @Override
    public String getPageKey() {
        // hashCode makes the key differ for each holder instance, so each row's cached exposures
        // upload separately.
        return getPageId() + "-" + hashCode();
    }

    @Override
    public void onItemEvent(int position, String itemId) {
        // Item clicks from SpecialShowAdapter are reported with item_detail "topic" and the
        // clicked subject id; the position argument is not used.
        reportClickEvent("topic", itemId);
    }

    private String mergeParams(String first, String second) {
        // Joins the non-empty values with a comma: (a, b) gives "a,b", (empty, b) gives "b", and
        // two empty values give an empty string.
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(first)) {
            sb.append(first);
        }
        if (!TextUtils.isEmpty(second)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(second);
        }
        return sb.toString();
    }
}
