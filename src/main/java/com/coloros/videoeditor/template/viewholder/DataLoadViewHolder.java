/*
 * Wraps a DataLoadView that fills a list row with an empty, no-network or load-failed state. The
 * constructor stretches the view to match its parent and offsets the list's start and end margin
 * dimension with negative margins of the same size. bindItemCount takes the state from the first
 * item only, and bindView chooses the message to show. A click on the view goes to the supplied
 * listener, while the view's setting listener sends a click statistics event carrying the tab and
 * experiment ids.
 */
package com.coloros.videoeditor.template.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.coloros.common.ui.DataLoadView;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.List;

public class DataLoadViewHolder extends BaseTypeViewHolder<VideoFeedVO> {
    private View.OnClickListener clickListener;
    private TemplateStatistics statistics;
    private String tabId;
    private String experienceId;
    private String experienceParameter;
    /**
     * An empty or null experiment id and parameter are sent as empty strings, while tabId is sent
     * as given; item_id is always "setup".
     */
    private View.OnClickListener statisticsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StatisticsEvent event = statistics.createEvent("click");
            event.putParam("tab_id", tabId);
            event.putParam("experience_id", TextUtils.isEmpty(experienceId) ? "" : experienceId);
            event.putParam("experience_parameter", !TextUtils.isEmpty(experienceParameter) ? experienceParameter : "");
            event.putParam("item_id", "setup");
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    };

    public DataLoadViewHolder(DataLoadView dataLoadView, View.OnClickListener clickListener, TemplateStatistics statistics, String tabId,
                              String experienceId, String experienceParameter) {
        super(dataLoadView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // For example, a margin dimension of 16px gives left and right margins of -16px, so the
        // row extends 16px past each side.
        params.setMargins(-dataLoadView.getResources().getDimensionPixelOffset(R.dimen.template_recyclerview_margin_start_end), 0,
                          -dataLoadView.getResources().getDimensionPixelOffset(R.dimen.template_recyclerview_margin_start_end), 0);
        dataLoadView.setLayoutParams(params);
        this.clickListener = clickListener;
        this.statistics = statistics;
        this.tabId = tabId;
        this.experienceId = experienceId;
        this.experienceParameter = experienceParameter;
    }

    @Override
    public void bindItemCount(List<VideoFeedVO> items, int position, int totalCount) {
        // Position and totalCount are ignored: the state always comes from element 0, whatever
        // position is being bound.
        if (items == null || items.size() == 0) {
            return;
        }

        VideoFeedVO vo = items.get(0);
        if (vo == null)  {
            return;
        }

        bindView(vo, position);
    }

    public void bindView(VideoFeedVO vo, int position) {
        if (itemView instanceof DataLoadView) {
            DataLoadView dataLoadView = (DataLoadView) itemView;
            int dataViewType = vo.getDataViewType();
            // Types 0 and 3 show a no-data message with different texts, type 4 adds a second hint
            // line, and any other value leaves the view's previous display as it was.
            if (dataViewType == 0) {
                dataLoadView.showNoData(dataLoadView.getResources().getString(R.string.make_same_video_no_template));
            } else if (1 == dataViewType) {
                dataLoadView.showNoNetwork();
            } else if (2 == dataViewType) {
                dataLoadView.showLoadFailed();
            } else if (3 == dataViewType) {
                dataLoadView.showNoData(dataLoadView.getResources().getString(R.string.make_same_video_no_tutorial));
            } else if (4 == dataViewType) {
                //我的收藏为空显示
                dataLoadView.showNoData(dataLoadView.getResources().getString(R.string.no_favorite_template),
                        dataLoadView.getResources().getString(R.string.like_displayed_here));
            }
            // Without a listener, a click listener set on this view by an earlier bind stays in
            // place.
            if (clickListener != null) {
                dataLoadView.setOnClickListener(clickListener);
            }
            // The statistics listener is set again on every bind, even when the state type matches
            // none of the cases.
            dataLoadView.setSettingListener(statisticsClickListener);
        }
    }
}
