/*
 * Shows the main page's empty state: a cover card, a pull-to-refresh layout and a network tip. It
 * requests data by posting on the "main_data_refresh" bus channel instead of loading anything
 * itself. Both refresh gestures post true, while the tip's retry and a hide triggered by a
 * "notice_net_change" event post false. updateNetState receives the outcome: it stores
 * availability, picks the tip's texts and click mode, and stops both spinners. Until the
 * "template_click_guide" flag is stored, a click guide covers the cover image; any cover-area
 * click hides it and stores the flag.
 */
package com.coloros.videoeditor.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.BetterSmartRefreshLayout;
import com.coloros.common.ui.NetTipLayout;
import com.coloros.common.ui.TemplateGuideClickLayout;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.TextureVideoViewOutlineProvider;
import com.coloros.videoeditor.main.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

/**
 * 主页无内容的界面
 */
public class MainNothingFragment extends Fragment implements View.OnClickListener {


    private BetterSmartRefreshLayout refreshLayout;
    private TextView reviewText;
    private TextView clipCount;
    private NetTipLayout netTipLayout;

    private ImageView coverImg;

    private TextureVideoViewOutlineProvider outlineProvider;

    /**
     * Created in initStatistics with this page's name and the app launch start time.
     */
    private TemplateStatistics statistics;

    /**
     * Last value given to updateNetState; a true net-change event hides the tip only when this is
     * already true.
     */
    private boolean netAvailable = false;

    /**
     * 0 makes a tip click open Wi-Fi settings, 1 makes it post a refresh; updateNetState sets it
     * from NetworkUtils.isNetworkActive.
     */
    private int netTipMode = 0;

    private RelativeLayout coverLayout;

    /**
     * Created only after the cover's first layout pass, so it stays null until then and hideGuide
     * does nothing before that.
     */
    private TemplateGuideClickLayout guideLayout;

    private boolean guideShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container argument plays no part in the returned view.
        return View.inflate(getContext(), R.layout.main_create_nothing, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initStatistics();
        initData();
        // Views must exist before observeNetChange, whose observer can call hideNetTip on
        // netTipLayout, and before initGuide, which reads coverImg and coverLayout.
        initViews(view);
        observeNetChange();

        initGuide();
    }

    public void initStatistics() {
        statistics = new TemplateStatistics(getPageName());
        // Timing starts from the launch timestamp held by the AppLaunchStatistics singleton, not
        // from this fragment's creation.
        statistics.initWithStartTime(getContext(), AppLaunchStatistics.getInstance().getStartTimestamp());
    }

    public void initData() {

    }

    public void initViews(View view) {

        outlineProvider = new TextureVideoViewOutlineProvider(getContext().getResources().getDimensionPixelSize(R.dimen.dp_8));
        coverLayout = (RelativeLayout) view.findViewById(R.id.cover_layout);
        refreshLayout = (BetterSmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh and load-more both only post a refresh request with true; their spinners
        // keep running until finishRefresh is called, which updateNetState does.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshData(true);
            }
        });

        reviewText = (TextView) view.findViewById(R.id.review_text);
        clipCount = (TextView) view.findViewById(R.id.clip_count);
        netTipLayout = (NetTipLayout) view.findViewById(R.id.net_tip_layout);

        coverImg = (ImageView) view.findViewById(R.id.cover_img);

        // Cover, review text and clip count share one action, handled in onClick.
        coverLayout.setOnClickListener(this);
        reviewText.setOnClickListener(this);
        clipCount.setOnClickListener(this);
        netTipLayout.setOnClickListener(this);
    }

    /**
     * 观察网络变化
     */
    public void observeNetChange() {
        // Observed with the fragment as owner, so events stop after it is destroyed; a false
        // value, or a network still marked unavailable, leaves the tip as it is.
        LiveDataBus.get().with("notice_net_change", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean && netAvailable) {
                    hideNetTip();
                }
            }
        });
    }

    public void initGuide() {
        Debugger.logDebug("MainNothingFragment", "initGuide");
        // The guide shows only while the stored flag is false, that is, until hideGuide has run
        // once with a guide present.
        if (!PrefUtils.getBoolean(getContext(),
                "template_click_guide",
                false)) {
            guideShowing = true;
            // Waits for the first global layout so coverImg has its measured size; the listener
            // removes itself, so the guide is added only once.
            coverImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    coverImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    guideLayout = new TemplateGuideClickLayout(getContext());
                    int x = coverImg.getWidth();
                    int y = coverImg.getHeight();
                    // The overlay takes the cover image's exact size; for example, a 600 by 400
                    // pixel cover gets a 600 by 400 guide.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(x, y);
                    Debugger.logDebug("MainNothingFragment", "clickSameGuideAnimation x" + x + "y" + y);
                    coverLayout.addView(guideLayout, layoutParams);
                    guideLayout.startAnimation();
                }

            });
        }
    }

    public void hideGuide() {
        // Does nothing until initGuide's layout callback has created the guide; after that it
        // stores the flag so later views skip the guide.
        if (guideLayout != null) {
            guideShowing = false;
            if (!PrefUtils.getBoolean(getContext(),
                    "template_click_guide",
                    false)) {
                PrefUtils.setBoolean(getContext(),
                        "template_click_guide",
                        true);
            }
            guideLayout.setVisibility(View.GONE);
            guideLayout.stopAnimation();
        }
    }

    /**
     * 更新网络状态
     */
    public void updateNetState(boolean available) {
        this.netAvailable = available;
        // The tip mode comes from a fresh NetworkUtils check, not from the argument: an active
        // network means the load failed and the tip offers retry, otherwise it offers settings.
        if (NetworkUtils.isNetworkActive(getContext())) {
            netTipLayout.setTipTexts(R.string.data_load_fail_for_retry, R.string.retry);
            netTipMode = 1;
        } else {
            netTipLayout.setTipTexts(R.string.no_network_please_Setting, R.string.setting);
            netTipMode = 0;
        }
        finishRefresh();
    }

    /**
     * 刷新数据
     */
    public void refreshData(boolean refreshable) {
        // Consumers of main_data_refresh receive true from the refresh gestures and false from the
        // net tip paths.
        LiveDataBus.get().with("main_data_refresh", Boolean.class).postValue(refreshable);
    }

    /**
     * 隐藏网络提示view
     */
    public void hideNetTip() {
        netTipLayout.setVisibility(View.GONE);
        // Hiding the tip is always followed by a refresh request with false.
        refreshData(false);
    }

    /**
     * 结束刷新
     */
    public void finishRefresh() {
        // Ends both the pull-to-refresh and the load-more animation, whichever one was started.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    public String getPageName() {
        // Subclasses report their own simple name; for this class it is MainNothingFragment.
        return this.getClass().getSimpleName();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cover_layout
                || view.getId() == R.id.review_text
                || view.getId() == R.id.clip_count) {
            onCoverClick();
        } else if (view.getId() == R.id.net_tip_layout) {
            // Mode 0 (no active network) sends the user to Wi-Fi settings; mode 1 retries by
            // posting a refresh with false.
            if (netTipMode == 0) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                view.getContext().startActivity(intent);
            } else {
                refreshData(false);
            }
        }
    }

    public void onCoverClick() {
        // Any cover-area click only dismisses the guide here.
        hideGuide();
    }
}
