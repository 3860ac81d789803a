/*
 * Holds a container for a banner view and a network tip that shows either a no-network or a
 * load-failed message. updateNetState records the state that the tip's click handler later reads.
 * In the no-network state a click opens the system Wi-Fi settings; in any other state it hides the
 * tip and calls the page listener's onPageChanged. addBanner removes the banner from any current
 * ViewGroup parent before adding it, because a view can have only one parent.
 */
package com.coloros.videoeditor.template.viewholder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.common.ui.NetTipLayout;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.adapter.TemplateRecyclerAdapter;
import com.coloros.videoeditor.template.ui.MainBannerView;

/**
 * bannerView容器的ViewHolder
 */
public class BannerViewHolder extends BaseTypeViewHolder {
    public ViewGroup bannerContainer;
    public NetTipLayout netTipLayout;
    // 0: tip hidden, 1: no network, 2: load failed
    private int netState = 0;

    public BannerViewHolder(View view, TemplateRecyclerAdapter.OnNotifyPageChangedListener pageChangedListener) {
        super(view);
        bannerContainer = view.findViewById(R.id.banner_container);
        netTipLayout = view.findViewById(R.id.net_tip_layout);
        if (netTipLayout != null) {
            netTipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In any state but 1 a click hides the tip and notifies the listener; with no
                    // listener such a click does nothing and the tip stays shown.
                    if (netState == 1) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        v.getContext().startActivity(intent);
                    } else {
                        if (pageChangedListener != null) {
                            netTipLayout.setVisibility(View.GONE);
                            pageChangedListener.onPageChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * States other than 0, 1 and 2 are stored but leave the tip's visibility and text unchanged.
     * With no tip layout the state is not stored at all.
     */
    public void updateNetState(int state) {
        if (netTipLayout == null) {
            return;
        }
        netState = state;
        if (netState == 0) {
            netTipLayout.setVisibility(View.GONE);
        } else if (netState == 1) {
            netTipLayout.setVisibility(View.VISIBLE);
            netTipLayout.setTipTexts(R.string.no_network_please_Setting, R.string.setting);
        } else if (netState == 2) {
            netTipLayout.setVisibility(View.VISIBLE);
            netTipLayout.setTipTexts(R.string.data_load_fail_for_retry, R.string.retry);
        }
    }

    public void addBanner(MainBannerView mainBannerView) {
        if (bannerContainer == null || mainBannerView == null) {
            return;
        }
        // A non-null parent that is not a ViewGroup leaves the banner where it is, and the
        // container gets nothing.
        if (mainBannerView.getParent() != null && mainBannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mainBannerView.getParent()).removeView(mainBannerView);
            bannerContainer.addView(mainBannerView);
        } else if (mainBannerView.getParent() == null) {
            bannerContainer.addView(mainBannerView);
        }
    }
}
