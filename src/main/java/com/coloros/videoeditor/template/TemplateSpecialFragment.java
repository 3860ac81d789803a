/*
 * Shows a list of template video feeds, passed in through fragment arguments, as a vertical
 * staggered grid, and reports which cards are on screen. onViewCreated runs initStatistics,
 * bindViews and initData in that order. Statistics and the exposure page must exist before the
 * adapter receives them, and the views must be bound before initData fills them. The column count
 * follows the device fold state. The app bar's collapse progress is published as a float on the
 * "special_template_top" channel. Each scroll stop sends an exposure batch built from the cards
 * whose pivot point lies inside the list.
 */
package com.coloros.videoeditor.template;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.common.FolderConstants;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.TemplateListRecyclerView;
import com.coloros.common.utils.AppBarStateChangeListener;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.adapter.TemplateRecyclerAdapter;
import com.coloros.videoeditor.template.pojo.BaseVideoFeedVO;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.utils.TemplateUtil;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.google.android.material.appbar.AppBarLayout;
import com.pribelio.exposure.ExposureManager;
import com.pribelio.exposure.ExposurePage;
import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements IStatistics so getPageId and getPageKey identify this page. The fragment passes
 * itself as the second argument when it builds its ExposurePage.
 */
public class TemplateSpecialFragment extends Fragment implements IStatistics {

    /**
     * tag
     */
    private static final String TAG = "TemplateWaterfallFragment";

    private TemplateListRecyclerView recyclerView;

    private List<VideoFeedVO> feedList;

    private AppBarLayout appBarLayout;

    private RelativeLayout contentLayout;

    private TextView titleView;

    private TextView contentView;

    /**
     * Top of contentLayout, recorded once at the first global layout. It stays 0 until then, and
     * onPreOffsetChanged publishes nothing while it is 0, so the ratio there never divides by
     * zero.
     */
    private int contentTop;

    /**
     * Recycler layout manager.
     */
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Template recyclerView adapter.
     */
    protected TemplateRecyclerAdapter adapter;

    /**
     * Column count: 2 by default and when folded, 4 when unfolded. If neither fold check holds on
     * a config change, the previous value is kept.
     */
    private int spanCount = 2;

    /**
     * expId, expParam and oapsUrl come from the arguments. They are handed to the adapter as
     * module name, page id and entrance. expId and expParam also go into every exposure's itemExt,
     * as "" when null or empty.
     */
    private String expId;

    private String expParam;

    private String oapsUrl;

    /**
     * template Statistics
     */
    protected TemplateStatistics statistics;

    /**
     * Exposure page
     */
    private ExposurePage exposurePage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the layout root's layout params are not resolved against
        // container.
        return View.inflate(getContext(), R.layout.fragment_template_waterfall, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initData reads statistics and the bound title, content and list views.
        initStatistics();
        bindViews(view);
        initData();

    }

    /**
     * bindViews and init and bind events
     *
     * @param view root view
     */
    public void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);

        // The observer is bound to the activity's lifecycle, not the fragment view's, and it may
        // fire before layoutManager is built below. That is why it null-checks the manager, and
        // why the manager is created from the spanCount the observer may already have changed.
        ResponsiveUIConfig.getDefault(getActivity()).getUiConfig().observe(getActivity(),
                new Observer<UIConfig>() {
                    @Override
                    public void onChanged(UIConfig uiConfig) {
                        if (FolderConstants.isUnfolded()) {
                            spanCount = 4;
                        } else if (FolderConstants.isFolded()) {
                            spanCount = 2;
                        }

                        if (layoutManager != null) {
                            layoutManager.setSpanCount(spanCount);
                        }
                    }
                });

        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state posts the "slide" item event and sends exposure. Dragging
                // and settling both cancel exposure for this page, so a batch goes out only once
                // the list is at rest.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        postTemplateVideoItem("slide");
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

        appBarLayout = view.findViewById(R.id.appBarLayout);
        contentLayout = view.findViewById(R.id.content_layout);

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                Debugger.logDebug(TAG, "onStateChanged state" + state);

                // Collapsed publishes 0 and expanded publishes 1 on the shared channel.
                // Intermediate states are covered by onPreOffsetChanged.
                if (state == State.COLLAPSED) {
                    LiveDataBus.getInstance().getChannel("special_template_top", Float.class).setValue(0F);

                } else if (state == State.EXPANDED) {
                    LiveDataBus.getInstance().getChannel("special_template_top", Float.class).setValue(1F);

                }
            }

            @Override
            public void onPreOffsetChanged(AppBarLayout appBarLayout) {
                if (contentTop != 0) {
                    // The ratio of the current content top to its first-layout top. For example,
                    // contentTop 300 with the top now at 150 gives 0.5. Int over float division
                    // keeps the fraction.
                    float alphaPercent = ((float) contentLayout.getTop()) / contentTop;
                    Debugger.logDebug(TAG, "onOffsetChanged state" + contentLayout.getTop() + " alphaPercent " + alphaPercent);
                    LiveDataBus.getInstance().getChannel("special_template_top", Float.class).setValue(alphaPercent);
                }
            }
        });

        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on the first callback, so contentTop keeps the first laid-out
                // position and later layouts during collapse cannot overwrite it.
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                contentTop = contentLayout.getTop();

            }
        });

        titleView = view.findViewById(R.id.title);
        contentView = view.findViewById(R.id.content);
    }

    /**
     * Initialize Statistic and ExposurePage
     */
    private void initStatistics() {
        statistics = new TemplateStatistics(getPageId());
        // Ties the page's statistics to the app launch timestamp held by AppLaunchStatistics.
        statistics.initWithStartTime(getContext(), AppLaunchStatistics.getInstance().getStartTimestamp());
        exposurePage = new ExposurePage(this.statistics, this) {
            @Override
            public List<ExposureInfo> getExposureInfos() {
                if (null != recyclerView && null != recyclerView.getAdapter()) {
                    List<ExposureInfo> exposureInfoList = new ArrayList<>();
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        TemplateRecyclerAdapter recyclerAdapter = (TemplateRecyclerAdapter) recyclerView.getAdapter();
                        int minFirst, maxLast;
                        try {
                            // Each array has one entry per span. Sorting yields the smallest first
                            // and the largest last across columns: first {4, 3} and last {9, 10}
                            // give the range 3..10. A negative entry means a span has no visible
                            // item.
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
                        // Positions in the range whose view is not laid out, or whose feed is
                        // missing, are skipped.
                        for (int i = minFirst; i < maxLast + 1; i++) {
                            View view = layoutManager.findViewByPosition(i);
                            BaseVideoFeedVO feedVO = recyclerAdapter.getFeedAt(i);
                            if (view == null || feedVO == null) {
                                continue;
                            }
                            int top = view.getTop();
                            float pivotY = view.getPivotY();
                            // Cut off at the top: it counts if top + pivotY is still below the
                            // list's top edge, e.g. top -100 with pivotY 150. Otherwise its screen
                            // y, taken from the list's screen top, plus pivotY must be under the
                            // list height. pivotY defaults to half the view's height unless a
                            // pivot was set.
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
     * init the entrance datas
     */
    public void initData() {
        Bundle args = getArguments();
        // With no arguments, the title and content stay as inflated and no adapter is set.
        if (args == null) {
            return;
        }

        String title = args.getString("special_title", "");
        titleView.setText(title);

        String content = args.getString("special_content", "");

        // Empty content hides the view so it takes no space under the title.
        if (!TextUtil.isEmpty(content)) {
            contentView.setText(content);

        } else {
            contentView.setVisibility(View.GONE);
        }

        expId = args.getString("expId");
        expParam = args.getString("expParam");
        oapsUrl = args.getString("oaps_url");

        feedList = (List<VideoFeedVO>) args.getSerializable("special_list");

        for (VideoFeedVO feedVO : feedList) {
            // Each feed's view type comes from its video's aspect ratio, which the adapter uses to
            // size the card.
            feedVO.setViewType(TemplateUtil.getAspectRatioIndex(feedVO.getVideoWidth(), feedVO.getVideoHeight()));
        }
        Debugger.logDebug(TAG, "initData " + feedList.toString());

        adapter = new TemplateRecyclerAdapter(getActivity(), null);
        adapter.setStatistics(statistics);
        adapter.setModuleName(expId);
        adapter.setPageId(expParam);
        // Every feed opened from this list is tagged with this filter source. setAdapter runs
        // before replaceFeeds so the new items bind directly into the list.
        adapter.setFilterSource("from_make_specia_video");
        adapter.setEntrance(oapsUrl);

        recyclerView.setAdapter(adapter);
        adapter.replaceFeeds(feedList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips exposure when the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ExposureManager.getInstance(getActivity()).sendExposure(exposurePage);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uploads the exposures cached under this instance's page key when the page leaves the
        // foreground.
        ExposureManager.getInstance(getContext()).uploadCachedExposure(getPageKey());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only a VideoFeedVO gets an item id and the "template" type; position is always set. itemExt
     * starts with experience_id and experience_parameter, then copies every attachment entry with
     * a non-null key. An attachment key of "experience_id" therefore replaces the value from the
     * arguments.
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
        String experienceId = TextUtils.isEmpty(expId) ? "" : expId;
        String experienceParam = TextUtils.isEmpty(expParam) ? "" : expParam;
        itemExt.put("experience_id", experienceId);
        itemExt.put("experience_parameter", experienceParam);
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

    @Override
    public String getPageId() {
        return "muti_template";
    }

    @Override
    public String getPageKey() {
        // Appending hashCode keeps two live instances apart, for example "muti_template-12345", so
        // each uploads only its own cached exposures.
        return getPageId() + "-" + hashCode();
    }

    public void postTemplateVideoItem(String eventId) {
        // Publishes the event id, here "slide", on the "template_video_item" channel for whatever
        // observes it.
        LiveDataBus.getInstance().getChannel("template_video_item", String.class).setValue(eventId);
    }
}
