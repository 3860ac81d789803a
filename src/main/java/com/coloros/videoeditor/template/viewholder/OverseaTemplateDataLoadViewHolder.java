/*
 * Shows an empty, no-network or load-failed state in a list row through a DataLoadView, for state
 * types 0 to 3. The constructor makes the whole view match its parent, then passes the view a
 * separate set of wrap-content, centered params with a top margin through setViewLayoutParams.
 * bindItemCount takes the state from the first item only. A click on the view goes to the supplied
 * listener, and the setting listener sends a click statistics event with the tab and experiment
 * ids.
 */
package com.coloros.videoeditor.template.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.coloros.common.ui.DataLoadView;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.List;

public class OverseaTemplateDataLoadViewHolder extends BaseTypeViewHolder<VideoFeedVO> {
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

    public OverseaTemplateDataLoadViewHolder(DataLoadView dataLoadView, View.OnClickListener clickListener, TemplateStatistics statistics, String tabId,
            String experienceId, String experienceParameter) {
        super(dataLoadView);
        // These plain params size the holder view itself; the RelativeLayout params built below go
        // to the DataLoadView's setViewLayoutParams instead.
        dataLoadView.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dataLoadView.getResources().getDimensionPixelOffset(R.dimen.template_list_data_view_margin_top), 0, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        dataLoadView.setViewLayoutParams(params);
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
        if (vo == null) {
            return;
        }

        bindView(vo, position);
    }

    public void bindView(VideoFeedVO vo, int position) {
        if (itemView instanceof DataLoadView) {
            DataLoadView dataLoadView = (DataLoadView) itemView;
            int dataViewType = vo.getDataViewType();
            // Types 0 and 3 show a no-data message with different texts; type 4 and any other
            // value leave the view's previous display as it was.
            if (dataViewType == 0) {
                dataLoadView.showNoData(dataLoadView.getResources().getString(R.string.make_same_video_no_template));
            } else if (1 == dataViewType) {
                dataLoadView.showNoNetwork();
            } else if (2 == dataViewType) {
                dataLoadView.showLoadFailed();
            } else if (3 == dataViewType) {
                dataLoadView.showNoData(dataLoadView.getResources().getString(R.string.make_same_video_no_tutorial));
            }
            // Without a listener, a click listener set on this view by an earlier bind stays in
            // place; the statistics listener is set on every bind.
            if (clickListener != null) {
                dataLoadView.setOnClickListener(clickListener);
            }
            dataLoadView.setSettingListener(statisticsClickListener);
        }
    }
}
