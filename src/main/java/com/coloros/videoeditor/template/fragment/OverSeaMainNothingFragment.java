/*
 * Empty-state page for the main template screen, with a cover, a pull-to-refresh layout and a
 * network tip. Pull-to-refresh and load-more both post true on the main_data_refresh bus channel,
 * while retries from the tip post false. updateNoDataTip shows the tip worded for either no
 * network or a failed load and stops the refresh indicators. When notice_net_change later reports
 * true and the page was marked for retry, the tip hides and data is requested again. onViewsReady
 * and onCoverClick do nothing here.
 */
package com.coloros.videoeditor.template.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.BetterSmartRefreshLayout;
import com.coloros.common.ui.NetTipLayout;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.TextureVideoViewOutlineProvider;
import com.coloros.videoeditor.template.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

public class OverSeaMainNothingFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout coverLayout;
    private TextView reviewText;
    private TextView clipCountText;
    private NetTipLayout netTipLayout;
    private BetterSmartRefreshLayout refreshLayout;
    private ImageView coverImage;

    private int viewState = View.INVISIBLE;
    private TextureVideoViewOutlineProvider outlineProvider;
    /**
     * Set by updateNoDataTip; a network change hides the tip and requests data only while this is
     * true.
     */
    private boolean pendingNetRetry = false;
    // 0: no network, 1: network available but loading failed
    private int netTipState = 0;
    private TemplateStatistics statistics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container, so the root gets no layout params from a parent.
        return View.inflate(getContext(), R.layout.template_oversea_main_create_nothing, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // statistics exists before onViewsReady runs, but the view fields are still null then,
        // because initViews comes after it.
        initStatistics();
        onViewsReady();
        initViews(v);
        observeNetChange();
    }

    public void initStatistics(){
        // The page name is the runtime class's simple name, so a subclass reports under its own
        // name.
        statistics = new TemplateStatistics(getPageName());
        statistics.initWithStartTime(getContext(), AppLaunchStatistics.getInstance().getStartTimestamp());
    }

    public void initViews(View v) {
        outlineProvider = new TextureVideoViewOutlineProvider(
            getContext().getResources().getDimensionPixelSize(R.dimen.dp_8));
        coverLayout = v.findViewById(R.id.cover_layout);
        refreshLayout = v.findViewById(R.id.refreshLayout);

        // Refresh and load-more both request data with the load tip shown.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestMainData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestMainData(true);
            }
        });


        reviewText = v.findViewById(R.id.review_text);
        clipCountText = v.findViewById(R.id.clip_count);
        netTipLayout = v.findViewById(R.id.net_tip_layout);
        coverImage = v.findViewById(R.id.cover_img);
        coverLayout.setOnClickListener(this);
        reviewText.setOnClickListener(this);
        clipCountText.setOnClickListener(this);
        netTipLayout.setOnClickListener(this);
    }

    public void observeNetChange() {
        //网络状态变化时刷新数据
        LiveDataBus.getInstance().getChannel("notice_net_change", Boolean.class).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleNetChange((Boolean) o);
            }

            public void handleNetChange(Boolean needRefresh) {
                // A false value, or a tip not shown as a retry page, leaves the page as it is.
                if (!needRefresh || !pendingNetRetry) {
                    return;
                }
                hideNetTip();
            }
        });
    }

    public void onViewsReady(){

    }

    public void updateNoDataTip(boolean isRetryPage) {
        this.pendingNetRetry = isRetryPage;
        // netTipState records which wording was chosen, so a tap on the tip knows whether to open
        // settings or retry.
        if (NetworkUtils.isNetworkActive(getContext())) {
            netTipLayout.setTipTexts(R.string.data_load_fail_for_retry, R.string.retry);
            netTipState = 1;
        } else {
            netTipLayout.setTipTexts(R.string.no_network_please_Setting, R.string.setting);
            netTipState = 0;
        }
        netTipLayout.setVisibility(View.VISIBLE);
        // Stops both indicators so a failed request does not leave them running.
        finishRefresh();
    }

    public void requestMainData(boolean isShowingLoadTip) {
        LiveDataBus.getInstance().getChannel("main_data_refresh", Boolean.class).postValue(isShowingLoadTip);
    }

    public void hideNetTip(){
        netTipLayout.setVisibility(View.GONE);
        // Passing false asks for data without the load tip.
        requestMainData(false);
    }

    public void finishRefresh() {
        //如果网络不好的话，再隐藏上拉下拉控件
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    public String getPageName(){
        return this.getClass().getSimpleName();
    }

    @Override
    public void onClick(View view) {
        // The cover, the review text and the clip count all lead to onCoverClick.
        if (view.getId() == R.id.cover_layout
            || view.getId() == R.id.review_text
            || view.getId() == R.id.clip_count) {
            onCoverClick();
        } else if (view.getId() == R.id.net_tip_layout) {
            // Without a network, the tip opens the system Wi-Fi settings; after a failed load, it
            // requests data again without the load tip.
            if (netTipState == 0) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                view.getContext().startActivity(intent);
            } else {
                requestMainData(false);
            }
        }
    }

    public void onCoverClick(){

    }

}
