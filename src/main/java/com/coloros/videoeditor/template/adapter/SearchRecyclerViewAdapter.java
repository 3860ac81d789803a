/*
 * Feeds a RecyclerView of search results from a SearchDataListManager, where each item's integer
 * type picks both a layout and a SearchBaseViewHolder subclass. Every bind goes through
 * bindWithPayloads. An empty payload list triggers a full bind from the manager's item at that
 * position. A single String tag, sent by notifyUploadExposure, notifySendExposure or
 * notifyNewTipVisibility, only toggles one part of a holder that is already bound. Video feed
 * holders call back into this adapter to start playback, which opens TemplatePlayActivity over all
 * feed items, and to forward statistics events to the registered ReportClickListener.
 * createItemViewHolder hands the current statistics, newTipTime, pullLoadEnabled and association
 * listener to each new holder, so their setters should run before the first layout.
 */
package com.coloros.videoeditor.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.SearchActivity;
import com.coloros.videoeditor.template.SearchDetailActivity;
import com.coloros.videoeditor.template.TemplatePlayActivity;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.search.data.SearchFeedVoData;
import com.coloros.videoeditor.template.search.data.SearchNoMoreData;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;
import com.coloros.videoeditor.template.search.manager.SearchDataListManager;
import com.coloros.videoeditor.template.viewholder.searchviewholder.SearchAssociationViewHolder;
import com.coloros.videoeditor.template.viewholder.searchviewholder.SearchHistoryViewHolder;
import com.coloros.videoeditor.template.viewholder.searchviewholder.SearchNoMoreViewHolder;
import com.coloros.videoeditor.template.viewholder.searchviewholder.SearchPullLoadHorizontalViewHolder;
import com.coloros.videoeditor.template.viewholder.searchviewholder.SearchSpecialPolymericViewHolder;
import com.coloros.videoeditor.template.viewholder.searchviewholder.SearchTitleViewHolder;
import com.coloros.videoeditor.template.viewholder.searchviewholder.SearchVideoFeedCardVOHolder;
import com.coloros.videoeditor.template.viewholder.searchviewholder.SearchVideoFeedCardVOListHolder;
import com.coloros.videoeditor.template.viewholder.searchviewholder.SearchVideoFeedVOViewHolder;
import com.coloros.videoeditor.template.viewholder.searchviewholder.SpecialTopicLoadingViewHolder;
import com.coloros.videoeditor.template.viewholder.searchviewholder.base.SearchBaseViewHolder;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both video holder callbacks itself, so every video holder built in
 * createItemViewHolder sends its play and report events through this adapter.
 */
public class SearchRecyclerViewAdapter extends RecyclerView.Adapter
        implements SearchVideoFeedVOViewHolder.ReportClickListener, SearchVideoFeedVOViewHolder.StartTemplatePlayListener {
    private Context context;
    /**
     * Holds the ordered item list that supplies item count, view types and bound data. Changes go
     * through addData, setData, showNoMore or refreshEmptyState so that each is followed by a
     * notify call.
     */
    private SearchDataListManager dataListManager = new SearchDataListManager();
    private SearchAssociationViewHolder.OnAssociationClickListener associationClickListener;
    /**
     * onReport calls this listener without a null check, so it must be set before any video holder
     * can report.
     */
    private ReportClickListener reportClickListener;
    private TemplateStatistics statistics;
    /**
     * Passed to TemplatePlayActivity as source_function_category when playback starts.
     */
    private String sourceFunctionCategory;
    /**
     * Set when a SpecialTopicLoadingViewHolder is bound and stopped. resetLoadingTopics reads it
     * to decide whether to scan for loading holders to restart, then clears it.
     */
    private boolean hasLoadingTopic;
    /**
     * Given to each pull-load holder when it is created, and passed again on the
     * new_tip_visibility payload so the holder can refresh its NEW tip.
     */
    private long newTipTime;
    /**
     * Read only when a type 12 pull-load holder is created, so changing it affects only holders
     * created afterwards.
     */
    private boolean pullLoadEnabled;

    /**
     * onBindViewHolder
     *
     * @param holder holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Forwards to onBindItem, whose body is empty here; the full binding is done in
        // bindWithPayloads when the payload list is empty.
        onBindItem((SearchBaseViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // RecyclerView uses this variant for binds, passing an empty list for a full bind and the
        // tags given to notifyItemChanged otherwise.
        bindWithPayloads((SearchBaseViewHolder) holder, position, payloads);
    }

    /**
     * onCreateViewHolder
     *
     * @param parent parent
     * @param viewType viewType
     * @return ViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // The staggered-grid full-span flag is applied on attach, when the item view already
        // carries its layout params.
        applyFullSpan((SearchBaseViewHolder) holder);
    }

    public SearchRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public SearchBaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Debugger.log("SearchRecyclerViewAdapter", "viewType:" + viewType);
        // Types 0 to 4 each build a SearchVideoFeedVOViewHolder with a different layout and
        // register this adapter for play and report callbacks. Types 5 to 14 build history,
        // footer, card list, title, association, polymeric, card, pull-load and loading holders,
        // and any other value falls back to the no-more footer layout.
        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.template_item_recycler_three, parent, false);
                viewHolder = new SearchVideoFeedVOViewHolder(view, viewType, parent.getContext(), statistics);
                ((SearchVideoFeedVOViewHolder) viewHolder).setStartTemplatePlayListener((SearchVideoFeedVOViewHolder.StartTemplatePlayListener)this);
                ((SearchVideoFeedVOViewHolder) viewHolder).setReportClickListener((SearchVideoFeedVOViewHolder.ReportClickListener)this);
                break;
            case 1:
                View viewTwo = inflater.inflate(R.layout.template_item_recycler_two, parent, false);
                viewHolder = new SearchVideoFeedVOViewHolder(viewTwo, viewType, parent.getContext(), statistics);
                ((SearchVideoFeedVOViewHolder) viewHolder).setStartTemplatePlayListener((SearchVideoFeedVOViewHolder.StartTemplatePlayListener)this);
                ((SearchVideoFeedVOViewHolder) viewHolder).setReportClickListener((SearchVideoFeedVOViewHolder.ReportClickListener)this);
                break;
            case 3:
                View viewOne = inflater.inflate(R.layout.template_item_recycler_one, parent, false);
                viewHolder = new SearchVideoFeedVOViewHolder(viewOne, viewType, parent.getContext(), statistics);
                ((SearchVideoFeedVOViewHolder) viewHolder).setStartTemplatePlayListener((SearchVideoFeedVOViewHolder.StartTemplatePlayListener)this);
                ((SearchVideoFeedVOViewHolder) viewHolder).setReportClickListener((SearchVideoFeedVOViewHolder.ReportClickListener)this);
                break;
            case 4:
                View viewFour = inflater.inflate(R.layout.template_item_recycler_five, parent, false);
                viewHolder = new SearchVideoFeedVOViewHolder(viewFour, viewType, parent.getContext(), statistics);
                ((SearchVideoFeedVOViewHolder) viewHolder).setStartTemplatePlayListener((SearchVideoFeedVOViewHolder.StartTemplatePlayListener)this);
                ((SearchVideoFeedVOViewHolder) viewHolder).setReportClickListener((SearchVideoFeedVOViewHolder.ReportClickListener)this);
                break;
            case 2:
                View viewFive = inflater.inflate(R.layout.template_item_recycler_four, parent, false);
                viewHolder = new SearchVideoFeedVOViewHolder(viewFive, viewType, parent.getContext(), statistics);
                ((SearchVideoFeedVOViewHolder) viewHolder).setStartTemplatePlayListener((SearchVideoFeedVOViewHolder.StartTemplatePlayListener)this);
                ((SearchVideoFeedVOViewHolder) viewHolder).setReportClickListener((SearchVideoFeedVOViewHolder.ReportClickListener)this);
                break;
            case 8:
                View viewCateTitle = inflater.inflate(R.layout.common_title_layout, parent, false);
                viewHolder = new SearchTitleViewHolder(viewCateTitle, viewType, statistics);
                break;
            case 6:
                View viewFoot = inflater.inflate(R.layout.loading_no_more, parent, false);
                viewHolder = new SearchNoMoreViewHolder(viewFoot, viewType);
                break;
            case 7:
                View viewSpecial = inflater.inflate(R.layout.search_list_type_layout, parent, false);
                viewHolder = new SearchVideoFeedCardVOListHolder(viewSpecial, viewType, statistics);
                // Registers the holder as an observer of the host activity's lifecycle; if the
                // context is not a FragmentActivity the holder is still returned but not
                // registered.
                if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).getLifecycle().addObserver((SearchVideoFeedCardVOListHolder) viewHolder);
                }
                break;
            case 12:
                View viewPullLoad = inflater.inflate(R.layout.pull_load_horizontal_list_layout, parent, false);
                viewHolder = new SearchPullLoadHorizontalViewHolder(viewPullLoad, viewType, statistics, newTipTime, pullLoadEnabled);
                // Both branches register the pull-load holder on the activity lifecycle in the
                // same way; only the cast differs.
                if (context instanceof SearchDetailActivity) {
                    ((SearchDetailActivity) context).getLifecycle().addObserver((SearchPullLoadHorizontalViewHolder) viewHolder);
                } else if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).getLifecycle().addObserver((SearchPullLoadHorizontalViewHolder) viewHolder);
                }
                break;
            case 10:
                View viewSubject = inflater.inflate(R.layout.special_topic_list_fragment, parent, false);
                viewHolder = new SearchSpecialPolymericViewHolder(viewSubject, viewType, statistics);
                if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).getLifecycle().addObserver((SearchSpecialPolymericViewHolder) viewHolder);
                }
                break;
            case 14:
                View viewLoading = inflater.inflate(R.layout.special_topic_item_loading, parent, false);
                viewHolder = new SpecialTopicLoadingViewHolder(viewLoading, viewType);
                break;
            case 5:
                View viewHistory = inflater.inflate(R.layout.category_empty_page, parent, false);
                viewHolder = new SearchHistoryViewHolder(viewHistory, viewType);
                break;
            case 11:
                View viewFeedCard = inflater.inflate(R.layout.template_card_layout, parent, false);
                viewHolder = new SearchVideoFeedCardVOHolder(viewFeedCard, viewType, statistics);
                break;
            case 9:
                View assView = inflater.inflate(R.layout.search_association_layout, parent, false);
                // The association listener is captured here, so setAssociationClickListener must
                // run before type 9 holders are created.
                viewHolder = new SearchAssociationViewHolder(assView, viewType, associationClickListener);
                break;
            default:
                View viewDefaultFoot = inflater.inflate(R.layout.loading_no_more, parent, false);
                viewHolder = new SearchNoMoreViewHolder(viewDefaultFoot, viewType);
                break;
        }
        return (SearchBaseViewHolder)viewHolder;
    }

    public void setPullLoadEnabled(boolean enabled) {
        this.pullLoadEnabled = enabled;
    }

    public void bindWithPayloads(@NonNull SearchBaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind of the item at this position.
        if (payloads.isEmpty()) {
            // The padding check looks two positions back, so with a type 8 title at position 3,
            // video cards at positions 4 and 5 both get a top padding of 0.
            if (0 == getItemViewType(position) || 1 == getItemViewType(position) || 2 == getItemViewType(position)
                || 3 == getItemViewType(position) || 4 == getItemViewType(position)) {
                //紧跟在分类标题后的视频卡片不留顶部间距
                if (8 == getItemViewType(position - 1) || 8 == getItemViewType(position - 2)) {
                    ((SearchVideoFeedVOViewHolder) holder).setRootPaddingTop(0);
                }
            }
            // Binds the manager's item for this position; the holder reads the data according to
            // its own type.
            holder.bind(dataListManager.getAt(position), position);
            // A bound loading-topic holder is stopped at once and flagged, so that
            // resetLoadingTopics can start it again later.
            if (holder instanceof SpecialTopicLoadingViewHolder) {
                hasLoadingTopic = true;
                ((SpecialTopicLoadingViewHolder) holder).stop();
            }
        } else {

            // Only the first payload is read, and it is cast to String. A tag whose target holder
            // type does not match is ignored, so a stale notify on a recycled position has no
            // effect.
            String tag = (String) payloads.get(0);
            if ("title_visible".equals(tag) && holder instanceof SearchTitleViewHolder) {
                ((SearchTitleViewHolder)holder).setTitleVisible(true);
            } else if ("title_gone".equals(tag) && holder instanceof SearchTitleViewHolder) {
                ((SearchTitleViewHolder)holder).setTitleVisible(false);
            } else if ("summary_visible".equals(tag) && holder instanceof SearchTitleViewHolder) {
                ((SearchTitleViewHolder)holder).setSummaryVisible(true);
                ((SearchTitleViewHolder)holder).setSummaryImageVisible(true);
            } else if ("summary_gone".equals(tag) && holder instanceof SearchTitleViewHolder) {
                ((SearchTitleViewHolder)holder).setSummaryVisible(false);
                ((SearchTitleViewHolder)holder).setSummaryImageVisible(false);
            } else if ("upload_exposure".equals(tag)) {
                // upload_exposure calls pauseExposure on card-list and polymeric holders, and
                // send_exposure below calls resumeExposure on the same two types.
                if (holder instanceof SearchVideoFeedCardVOListHolder) {
                    ((SearchVideoFeedCardVOListHolder)holder).pauseExposure();
                } else if (holder instanceof SearchSpecialPolymericViewHolder) {
                    ((SearchSpecialPolymericViewHolder)holder).pauseExposure();
                }
            } else if ("send_exposure".equals(tag)) {
                if (holder instanceof SearchVideoFeedCardVOListHolder) {
                    ((SearchVideoFeedCardVOListHolder) holder).resumeExposure();
                } else if (holder instanceof SearchSpecialPolymericViewHolder) {
                    ((SearchSpecialPolymericViewHolder)holder).resumeExposure();
                }
            } else if ("new_tip_visibility".equals(tag) && holder instanceof SearchPullLoadHorizontalViewHolder) {
                ((SearchPullLoadHorizontalViewHolder) holder).updateNewTipVisibility(newTipTime);
            }
        }
    }

    /**
     * 恢复专题横图的状态
     *
     * @param recyclerView recyclerview
     */
    public void resetLoadingTopics(RecyclerView recyclerView) {
        // Walks every adapter position, but findViewHolderForAdapterPosition returns only holders
        // currently laid out. Positions without a holder give null, which the instanceof check
        // skips.
        if (hasLoadingTopic) {
            for (int i = 0, count = getItemCount(); i < count; i++) {
                SearchBaseViewHolder holder = (SearchBaseViewHolder)recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof SpecialTopicLoadingViewHolder) {
                    ((SpecialTopicLoadingViewHolder) holder).start();
                }
            }
        }
        // Cleared even if no loading holder was found, so the next scan waits until another
        // loading holder has been bound.
        hasLoadingTopic = false;
    }


    /**
     * getItemCount
     *
     * @return itemCount
     */
    @Override
    public int getItemCount() {
        return dataListManager.getSize();
    }

    /**
     * getItemViewType
     *
     * @param position position
     * @return itemType
     */
    @Override
    public int getItemViewType(int position) {
        // These types drive the switch in createItemViewHolder, isFullSpanType, and the title
        // check in bindWithPayloads.
        return dataListManager.getTypeAt(position);
    }

    /**
     * 分类标题，提示类卡片等占满整行
     *
     * @param holder 根据Holder的类型来判定是否占满整行
     */
    public void applyFullSpan(SearchBaseViewHolder holder) {
        // Calls the base attach hook because onViewAttachedToWindow delegates here instead of
        // calling super itself.
        super.onViewAttachedToWindow(holder);
        final ViewGroup.LayoutParams lp = holder.getView().getLayoutParams();
        // Only StaggeredGridLayoutManager gives items span params; under any other layout manager
        // this method changes nothing.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) lp;
            // Full-span types stretch across all columns instead of taking one cell.
            if (isFullSpanType(holder.getItemViewType())) {
                slp.setFullSpan(true);
            }
        }
    }

    /**
     * 设置统计信息
     *
     * @param statistics 统计信息
     */
    public void setStatistics(TemplateStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * addData
     *
     * @param data data
     */
    public void addData(@NonNull List<SearchBaseData> data) {
        // The size before appending is the first new position; for example, with 10 items and 4
        // added, positions 10 to 13 are notified. Nothing is notified when addAll returns false.
        int currentSize = dataListManager.getSize();
        if (dataListManager.addAll(data)) {
            notifyItemRangeChanged(currentSize, data.size());
        }
    }

    /**
     * setData
     *
     * @param data data list
     */
    public void setData(@NonNull List<SearchBaseData> data) {
        // Everything is redrawn, but only when replaceAll reports a change.
        if (dataListManager.replaceAll(data)) {
            notifyDataSetChanged();
        }
    }

    /**
     * onBindViewHolder
     *
     * @param holder holder
     * @param position position
     */
    public void onBindItem(@NonNull SearchBaseViewHolder holder, int position) {
    }

    /**
     * 让加载更多的卡片显示出来
     */
    public void showNoMore() {
        // Returns without change on an empty list, a null last item, or a last item already of
        // type 6, so two footers never follow each other.
        if (!dataListManager.isEmpty()) {
            SearchBaseData lastData = dataListManager.getAt(dataListManager.getSize() - 1);
            if (null == lastData || 6 == lastData.getType()) {
                return;
            }
            dataListManager.add(new SearchNoMoreData());
            notifyItemInserted(dataListManager.getSize());

        }
    }

    /**
     * 刷新空页面
     */
    public void refreshEmptyState() {
        // Clears all items and redraws only if the manager reports that it removed something.
        if (dataListManager.clear()) {
            notifyDataSetChanged();
        }
    }

    /**
     * 推模板的曝光
     *
     * @param startPosition 开始点
     */
    public void notifyUploadExposure(int startPosition) {
        // Negative positions or positions past the current size are ignored. The tag reaches the
        // holder through bindWithPayloads.
        if (startPosition < 0 || startPosition > dataListManager.getSize()) {
            return;
        }
        notifyItemChanged(startPosition, "upload_exposure");
    }

    /**
     * 释放曝光时间
     *
     * @param startPosition 开始位置
     */
    public void notifySendExposure(int startPosition) {
        if (startPosition < 0 || startPosition > dataListManager.getSize()) {
            return;
        }
        notifyItemChanged(startPosition, "send_exposure");
    }

    /**
     * 刷新水平扩展列表的NEW 标签
     * @param startPosition 开始位置
     */
    public void notifyNewTipVisibility(int startPosition) {
        // Unlike the two exposure notifiers, this one makes no range check on the position.
        notifyItemChanged(startPosition, "new_tip_visibility");
    }

    /**
     * startTemplatePlay
     *
     * @param searchVideoFeedVO searchVideoFeedVO
     */
    @Override
    public void onStartPlay(VideoFeedVO searchVideoFeedVO) {
        // Collects the non-null VideoFeedVO of each feed item, so the player receives every loaded
        // video and not just the tapped one.
        List<VideoFeedVO> videoFeedList = new ArrayList<>();
        for (SearchFeedVoData data : dataListManager.getFeedVoList()) {
            VideoFeedVO vo = data.getFeedVo();
            if (vo != null) {
                videoFeedList.add(vo);
            }
        }
        Intent intent = new Intent(context, TemplatePlayActivity.class);
        Bundle bundle = new Bundle();
        // The list is handed over through the IntentDataHolder singleton instead of the Intent
        // extras, so TemplatePlayActivity must read it back under the same key.
        IntentDataHolder.getInstance().putExtra("data_main_template_souece", videoFeedList);

        // indexOf depends on VideoFeedVO equality. If the tapped item is not found, -1 becomes 0
        // and playback starts at the first video.
        int currentPosition = videoFeedList.indexOf(searchVideoFeedVO);
        bundle.putInt("video_feed_vo_current_position", currentPosition < 0 ? 0 : currentPosition);
        intent.putExtra("source_function_category", sourceFunctionCategory);

        // Both source_page and key_from carry the SearchActivity simple name, even when the
        // adapter is hosted elsewhere.
        intent.putExtra("source_page", SearchActivity.class.getSimpleName());
        intent.putExtra("key_from", SearchActivity.class.getSimpleName());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void setSourceFunctionCategory(String category) {
        sourceFunctionCategory = category;
    }

    /**
     * getItem
     *
     * @param position position
     * @return baseData
     */
    @Nullable
    public SearchBaseData getItem(int position) {
        // Returns null instead of throwing for positions such as -1 or getItemCount().
        if (position < 0 || position >= dataListManager.getSize()) {
            return null;
        }
        return dataListManager.getAt(position);
    }

    /**
     * getItemsAt
     *
     * @param type (video item)
     * @return list
     */
    @NonNull
    public List<SearchBaseData> getItemsAt(int type) {
        // Returns whatever items the manager holds of the given view type.
        return dataListManager.getListByType(type);
    }

    /**
     * getFeedDataList
     *
     * @return list of FeedVoData
     */
    @NonNull
    public List<SearchFeedVoData> getFeedDataList() {
        return dataListManager.getFeedVoList();
    }

    public void setNewTipTime(long newTipTime) {
        this.newTipTime = newTipTime;
    }

    /**
     * Implemented by the host to receive statistics events from video holders; onReport passes
     * them through.
     */
    public interface ReportClickListener {
        void report(StatisticsEvent event);
    }

    /**
     * report
     *
     * @param event event
     */
    @Override
    public void onReport(StatisticsEvent event) {
        reportClickListener.report(event);
    }

    public void setAssociationClickListener(SearchAssociationViewHolder.OnAssociationClickListener listener) {
        associationClickListener = listener;
    }

    public void setReportClickListener(ReportClickListener listener) {
        reportClickListener = listener;
    }

    // 需要占满整行的类型
    private boolean isFullSpanType(int type) {
        // The full-span types are -1, 5, 6, 7, 8, 10, 12 and 14. Every other type, including the
        // video types 0 to 4, 9 and 11, takes a single column.
        return -1 == type
            || 5 == type || 6 == type
            || 8 == type || 12 == type
            || 10 == type || 7 == type
            || 14 == type;
    }

}
