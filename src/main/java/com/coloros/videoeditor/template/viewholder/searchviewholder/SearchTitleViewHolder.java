/*
 * Binds a search section header whose title, right-hand summary text and summary image each come
 * from a resource id, and hides any part whose id is 0. Tapping the summary text or image reports
 * a "more" click and opens the detail search with the search word and type of the last bound
 * title. The public visibility setters override what `bind` chose until the next `bind`.
 */
package com.coloros.videoeditor.template.viewholder.searchviewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.SearchDetailActivity;
import com.coloros.videoeditor.template.search.data.SearchTitleData;
import com.coloros.videoeditor.template.search.struct.SearchTitleVO;
import com.coloros.videoeditor.template.viewholder.searchviewholder.base.SearchBaseViewHolder;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.TemplateStatistics;

public class SearchTitleViewHolder extends SearchBaseViewHolder<SearchTitleData> implements
        View.OnClickListener {
    private SuitableSizeG2TextView titleView;

    private SuitableSizeG2TextView summaryView;

    private ImageView summaryImageView;

    private SearchTitleData mTitleData;

    private TemplateStatistics statistics;

    public SearchTitleViewHolder(View itemView, int position, TemplateStatistics statistics) {
        super(itemView, position);
        this.statistics = statistics;
        initViews(itemView);
    }

    /**
     * Only the summary text and image are given this class as click listener, so `onClick`
     * receives clicks from those two views only.
     */
    public void initViews(View view) {
        titleView = (SuitableSizeG2TextView) view.findViewById(R.id.common_title);
        summaryView = (SuitableSizeG2TextView) view.findViewById(R.id.common_summary);
        summaryView.setOnClickListener(this);
        summaryImageView = (ImageView) view.findViewById(R.id.common_summary_image_view);
        summaryImageView.setOnClickListener(this);
    }

    @Override
    public void bind(SearchTitleData data, int position) {
        mTitleData = data;
        SearchTitleVO searchTitleVO = data.getSearchTitleVO();
        int titleResourceId = searchTitleVO.getTitleString();
        // An id of 0 stands for "no title"; real Android resource ids are never 0.
        if (titleResourceId != 0) {
            titleView.setText(titleResourceId);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        int summaryResourceId = searchTitleVO.getRightSummaryString();
        if (summaryResourceId != 0) {
            summaryView.setText(summaryResourceId);
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }

        int summaryImageResId = searchTitleVO.getRightSummaryImageId();
        if (summaryImageResId != 0) {
            summaryImageView.setImageResource(summaryImageResId);
            summaryImageView.setVisibility(View.VISIBLE);
        } else {
            summaryImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Overrides the visibility `bind` set; a later `bind` reapplies the resource-id rule.
     */
    public void setTitleVisible(boolean visible) {
        if (visible) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setSummaryVisible(boolean visible) {
        if (visible) {
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }
    }

    public void setSummaryImageVisible(boolean visible) {
        if (visible) {
            summaryImageView.setVisibility(View.VISIBLE);
        } else {
            summaryImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before anything is reported or opened.
        if (ClickUtil.isFastClick()) {
            return;
        }
        // The click is reported before the view-id check, so every tap that passes the debounce is
        // counted with `item_detail` "more".
        StatisticsEvent clickEvent = statistics.createEvent("click");
        clickEvent.putParam("item_id", "topic");
        clickEvent.putParam("item_detail", "more");
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExperienceId())) {
            clickEvent.putParam("experience_id", CommonStatisticsKey.getInstance().getExperienceId());
        }
        if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExperienceParameter())) {
            clickEvent.putParam("experience_parameter", CommonStatisticsKey.getInstance().getExperienceParameter());
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(clickEvent));
        // The search word and type come from the data of the last `bind`, so a click before any
        // `bind` would find `mTitleData` null.
        if (view.getId() == R.id.common_summary || view.getId() == R.id.common_summary_image_view) {
            Intent intent = new Intent();
            intent.setClass(getView().getContext(), SearchDetailActivity.class);
            intent.putExtra("intent_search_word",
                    mTitleData.getSearchTitleVO().getSearchWord());
            intent.putExtra("intent_search_type",
                    mTitleData.getSearchTitleVO().getSearchType());
            getView().getContext().startActivity(intent);
        }
    }
}
