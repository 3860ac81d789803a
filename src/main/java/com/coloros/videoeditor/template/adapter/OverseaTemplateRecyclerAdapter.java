/*
 * Drives the oversea template RecyclerView: a banner row at adapter position 0, one row per feed,
 * and a footer row at the end. As a result getItemCount is feeds.size() + 2, and toDataIndex
 * subtracts one to reach the data. The mixed feeds list sets order and view types, while
 * videoFeeds and cardFeeds hold the same objects grouped by class. bindItemData finds an item's
 * index in its group and hands the whole group to the holder. appendFeeds, replaceFeeds and
 * updateLikedFeeds update all three lists together, and updateLoadState pushes network state into
 * the banner row.
 */
package com.coloros.videoeditor.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.BaseVideoFeedVO;
import com.coloros.videoeditor.template.pojo.CommonDataWrapper;
import com.coloros.videoeditor.template.pojo.VideoFeedCardVO;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.ui.MainBannerView;
import com.coloros.videoeditor.template.viewholder.BannerViewHolder;
import com.coloros.videoeditor.template.viewholder.BaseTypeViewHolder;
import com.coloros.videoeditor.template.viewholder.FooterViewHolder;
import com.coloros.videoeditor.template.viewholder.LoadingViewHolder;
import com.coloros.videoeditor.template.viewholder.OverseaTemplateDataLoadViewHolder;
import com.coloros.videoeditor.template.viewholder.TemplateTypeViewHolder;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OverseaTemplateRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = OverseaTemplateRecyclerAdapter.class.getSimpleName();

    /**
     * For VideoFeedVO rows the view type is whatever getViewType() returns, so the values 0 to 4
     * must match what the feed objects carry. Each value selects its own item layout in
     * createTypedViewHolder.
     */
    public static final int VIEW_TYPE_TEMPLATE_ONE = 0;
    public static final int VIEW_TYPE_TEMPLATE_TWO = 1;
    public static final int VIEW_TYPE_TEMPLATE_THREE = 2;
    public static final int VIEW_TYPE_TEMPLATE_FOUR = 3;
    public static final int VIEW_TYPE_TEMPLATE_FIVE = 4;
    public static final int VIEW_TYPE_TEMPLATE_LOADING = 5;
    public static final int VIEW_TYPE_TEMPLATE_FOOTER = 6;
    public static final int VIEW_TYPE_TEMPLATE_HEADER = 7;
    public static final int VIEW_TYPE_TEMPLATE_LOAD_DATA = 8;
    public static final int VIEW_TYPE_TEMPLATE_BANNER = 9;
    public static final int VIEW_TYPE_TEMPLATE_FEED_CARD = 11;

    private Context mCon;

    private MainBannerView banner;
    private OnDataChangeListener dataChangeListener;
    private View.OnClickListener clickListener;

    private TemplateStatistics statistics;
    /**
     * Every row between the banner and the footer, in display order. It may mix VideoFeedVO and
     * VideoFeedCardVO objects.
     */
    private List<BaseVideoFeedVO> feeds = new ArrayList<>();
    /**
     * The VideoFeedVO objects from feeds. TemplateTypeViewHolder binds against this list by index.
     */
    private List<VideoFeedVO> videoFeeds = new ArrayList<>();
    private List<VideoFeedCardVO> cardFeeds = new ArrayList<>();
    private int mode;
    private String source;
    private String channelCode;
    private String channelName;
    private TemplateRecyclerAdapter.OnNotifyPageChangedListener pageChangedListener;
    /**
     * Defaults to true, which keeps the footer text hidden until setNoMoreData(false) is called.
     */
    private boolean noMoreData = true;
    private String tabName;
    /**
     * Starts as true. While true, the banner row binds as GONE and the first two item rows get no
     * top padding.
     */
    private boolean bannerHidden = true;
    private boolean enableExposure;
    /**
     * Scratch lists used only inside updateLikedFeeds, which empties them before it returns.
     */
    private ArrayList<VideoFeedVO> toInsertFeeds = new ArrayList<>();
    private ArrayList<VideoFeedVO> toRemoveFeeds = new ArrayList<>();
    /**
     * Set by updateLoadState: 1 with no network, 2 with network and back data, and 0 with network
     * and no back data. It is passed to the banner holder on every bind.
     */
    private int loadState = 0;
    /**
     * Holds the value from the previous setLoading call. setLoading acts on this old value before
     * it stores the new one.
     */
    private boolean loadingShown = false;
    private CommonDataWrapper commonData;

    public OverseaTemplateRecyclerAdapter(Context context, List<? extends BaseVideoFeedVO> feeds,
                                          TemplateStatistics statistics, String source,
                                          String channelCode, String channelName,
                                          String tabName, boolean enableExposure, CommonDataWrapper commonData) {
        this.mCon = context;
        this.statistics = statistics;
        this.source = source;
        this.channelCode = channelCode;
        this.channelName = channelName;
        this.enableExposure = enableExposure;
        this.tabName = tabName;
        this.commonData = commonData;
        // The initial feeds go through appendFeeds, so the typed lists are filled the same way as
        // for later pages.
        appendFeeds(feeds);
    }

    @Override
    public BaseTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypedViewHolder(parent, viewType);
    }

    /**
     * Holders capture statistics, channel, tab, listeners and the exposure flag when they are
     * created. Later calls to setChannel, setClickListener or setOnNotifyPageChangedListener reach
     * only holders created after those calls.
     */
    public BaseTypeViewHolder createTypedViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_TEMPLATE_ONE:
                return new TemplateTypeViewHolder(mCon,
                        LayoutInflater.from(mCon).inflate(R.layout.template_item_recycler_three,
                                parent, false), statistics, source, channelCode, channelName,
                        tabName, null, null, enableExposure, commonData);
            case VIEW_TYPE_TEMPLATE_TWO:
                return new TemplateTypeViewHolder(mCon,
                        LayoutInflater.from(mCon).inflate(R.layout.template_item_recycler_two,
                                parent, false), statistics, source, channelCode, channelName,
                        tabName, null, null, enableExposure, commonData);
            case VIEW_TYPE_TEMPLATE_THREE:
                return new TemplateTypeViewHolder(mCon,
                        LayoutInflater.from(mCon).inflate(R.layout.template_item_recycler_four,
                                parent, false), statistics, source, channelCode, channelName,
                        tabName, null, null, enableExposure, commonData);
            case VIEW_TYPE_TEMPLATE_FOUR:
                return new TemplateTypeViewHolder(mCon,
                        LayoutInflater.from(mCon).inflate(R.layout.template_item_recycler_one,
                                parent, false), statistics, source, channelCode, channelName,
                        tabName, null, null, enableExposure, commonData);
            case VIEW_TYPE_TEMPLATE_FIVE:
                return new TemplateTypeViewHolder(mCon,
                        LayoutInflater.from(mCon).inflate(R.layout.template_item_recycler_five,
                                parent, false), statistics, source, channelCode, channelName,
                        tabName, null, null, enableExposure, commonData);
            case VIEW_TYPE_TEMPLATE_FEED_CARD:
                return new TemplateCardViewHolder(mCon,
                        LayoutInflater.from(mCon).inflate(R.layout.template_card_layout,
                                parent, false), statistics, source, channelCode, channelName);
            case VIEW_TYPE_TEMPLATE_LOADING:
                return new LoadingViewHolder(LayoutInflater.from(mCon).inflate(R.layout.template_item_loading, parent, false));
            case VIEW_TYPE_TEMPLATE_FOOTER:
                return new FooterViewHolder(LayoutInflater.from(mCon).inflate(R.layout.oversea_template_loading_footer, parent, false));
            case VIEW_TYPE_TEMPLATE_HEADER:
                return new HeaderViewHolder(LayoutInflater.from(mCon).inflate(R.layout.oversea_template_loading_header, parent, false));
            case VIEW_TYPE_TEMPLATE_BANNER:
                return new BannerViewHolder(LayoutInflater.from(mCon).inflate(R.layout.oversea_template_banner_layout, parent, false), pageChangedListener);
            case VIEW_TYPE_TEMPLATE_LOAD_DATA:
                // The load-data row is a DataLoadView built in code rather than inflated. It gets
                // whatever click listener is set at this moment.
                return new OverseaTemplateDataLoadViewHolder(new DataLoadView(mCon), clickListener, statistics, source, channelCode, channelName);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseTypeViewHolder viewHolder = (BaseTypeViewHolder) holder;
        dispatchBind(viewHolder, position);
    }

    /**
     * Binding is chosen by holder class, not by position. Footer and banner rows read adapter
     * state, and item rows go through bindItemData. A loading row is stopped, and any other holder
     * receives the full feeds list with its data index.
     */
    public void dispatchBind(BaseTypeViewHolder viewHolder, int position) {
        if (viewHolder instanceof FooterViewHolder) {
            // The footer text shows only while noMoreData is false.
            if (noMoreData) {
                ((FooterViewHolder) viewHolder).footText.setVisibility(View.GONE);
            } else {
                ((FooterViewHolder) viewHolder).footText.setVisibility(View.VISIBLE);
            }
        } else if (viewHolder instanceof BannerViewHolder) {
            // Whether the banner is hidden or not, the banner holder always receives the current
            // loadState.
            if (bannerHidden) {
                ((BannerViewHolder) viewHolder).bannerContainer.setVisibility(View.GONE);
            } else {
                ((BannerViewHolder) viewHolder).bannerContainer.setVisibility(View.VISIBLE);
                ((BannerViewHolder) viewHolder).addBanner(banner);
            }
            ((BannerViewHolder) viewHolder).updateNetState(loadState);
        } else if (viewHolder instanceof TemplateTypeViewHolder) {
            bindItemData(viewHolder, position);
        } else if (viewHolder instanceof TemplateCardViewHolder) {
            bindItemData(viewHolder, position);
        } else if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).stop();
        } else {
            viewHolder.bindItemCount(feeds, toDataIndex(position), mode);
        }
    }

    /**
     * Sets the row's top padding from its adapter position, then binds it against its typed list.
     * A TemplateTypeViewHolder gets videoFeeds and a TemplateCardViewHolder gets cardFeeds, each
     * with the item's index in that list.
     */
    private void bindItemData(BaseTypeViewHolder viewHolder, int position) {
        View paddingView;
        if (viewHolder instanceof TemplateTypeViewHolder) {
            paddingView = ((TemplateTypeViewHolder) viewHolder).itemView.findViewById(R.id.item_root_view);
        } else {
            paddingView = ((TemplateCardViewHolder) viewHolder).itemView.findViewById(R.id.item_root_view);
        }

        // Positions 1 and 2 are the first two item rows under the banner. They get zero top
        // padding while the banner is hidden and the has-banner margin otherwise. Every other row
        // gets the normal item margin, which is set on each bind because holders are reused at
        // different positions.
        if (position == 1 || position == 2) {
            if (bannerHidden) {
                paddingView.setPadding(paddingView.getPaddingLeft(), 0, paddingView.getPaddingRight(), paddingView.getPaddingBottom());
            } else {
                int topMargin = (int) mCon.getResources().getDimension(R.dimen.template_recyclerview_item_has_banner_margin_top);
                paddingView.setPadding(paddingView.getPaddingLeft(), topMargin, paddingView.getPaddingRight(), paddingView.getPaddingBottom());
            }

        } else {
            int topMargin = (int) mCon.getResources().getDimension(R.dimen.template_recyclerview_item_margin_top);
            paddingView.setPadding(paddingView.getPaddingLeft(), topMargin, paddingView.getPaddingRight(), paddingView.getPaddingBottom());
        }
        BaseVideoFeedVO baseVideoFeedVO = feeds.get(toDataIndex(position));
        boolean isTemplate = viewHolder instanceof TemplateTypeViewHolder;
        if (isTemplate) {
            // If the feed is not a VideoFeedVO, the index stays 0 and the first entry of
            // videoFeeds is bound.
            int newPosition = 0;
            if (baseVideoFeedVO instanceof VideoFeedVO) {
                newPosition = videoFeeds.indexOf(baseVideoFeedVO);
                // A feed missing from videoFeeds is logged, and the holder gets no new data.
                if (newPosition == -1) {
                    Debugger.logError(TAG, "holderBindData,VideoFeedVO newPosition is invalid");
                    return;
                }
            }
            viewHolder.bindItemCount(videoFeeds, newPosition, mode);
        } else {
            int newPosition = 0;
            if (baseVideoFeedVO instanceof VideoFeedCardVO) {
                newPosition = cardFeeds.indexOf(baseVideoFeedVO);
                // A feed missing from cardFeeds is likewise logged and left without new data.
                if (newPosition == -1) {
                    Debugger.logError(TAG, "holderBindData,VideoFeedCardVO newPosition is invalid");
                    return;
                }
            }
            viewHolder.bindItemCount(cardFeeds, newPosition, mode);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // With 3 feeds getItemCount() is 5: position 0 is the banner, 4 is the footer, and
        // positions 1 to 3 read feeds 0 to 2.
        if (position == 0) {
            return VIEW_TYPE_TEMPLATE_BANNER;
        }
        if (position + 1 == getItemCount()) {
            return VIEW_TYPE_TEMPLATE_FOOTER;
        }
        BaseVideoFeedVO feed = feeds.get(toDataIndex(position));
        Debugger.logDebug(TAG, "getItemViewType position:" + position + " baseVideoFeedVO:" + feed);
        // A VideoFeedVO chooses its own view type, and a card feed always gets the card type.
        // Anything else falls back to type ONE.
        if (feed instanceof VideoFeedVO) {
            return ((VideoFeedVO) feed).getViewType();
        } else if (feed instanceof VideoFeedCardVO) {
            return VIEW_TYPE_TEMPLATE_FEED_CARD;
        }
        return VIEW_TYPE_TEMPLATE_ONE;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Attachment is routed through setFullSpan, which also calls the superclass handler.
        setFullSpan((BaseTypeViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        return feeds.size() + 2;
    }

    /**
     * Returns null for the banner at 0, the footer at feeds.size() + 1, and anything out of range.
     * Position 1 gives the first feed.
     */
    public BaseVideoFeedVO getFeed(int position) {
        if (position > 0 && position <= feeds.size()) {
            return feeds.get(toDataIndex(position));
        }
        return null;
    }

    public void appendFeeds(List<? extends BaseVideoFeedVO> list) {
        // New items begin at adapter position old size + 1 because of the banner row. With 4 feeds
        // already present, the range passed on starts at 5.
        int position = feeds.size();
        feeds.addAll(list);
        for (BaseVideoFeedVO baseVideoFeedVO : list) {
            // The contains checks, which compare by equals, keep each object once in its typed
            // list. feeds takes the whole batch as given.
            if (baseVideoFeedVO instanceof VideoFeedVO && !videoFeeds.contains(baseVideoFeedVO)) {
                videoFeeds.add((VideoFeedVO) baseVideoFeedVO);
            }
            if (baseVideoFeedVO instanceof VideoFeedCardVO && !cardFeeds.contains(baseVideoFeedVO)) {
                cardFeeds.add((VideoFeedCardVO) baseVideoFeedVO);
            }
        }
        notifyItemRangeInserted(++position, list.size());
    }

    /**
     * Rebuilds both typed lists from scratch in feeds order, without a duplicate check, then
     * refreshes every row, including the banner and footer.
     */
    public void replaceFeeds(List<? extends BaseVideoFeedVO> list) {
        feeds.clear();
        feeds.addAll(list);
        videoFeeds.clear();
        cardFeeds.clear();
        for (BaseVideoFeedVO baseVideoFeedVO : feeds) {
            if (baseVideoFeedVO instanceof VideoFeedVO) {
                videoFeeds.add((VideoFeedVO) baseVideoFeedVO);
            }
            if (baseVideoFeedVO instanceof VideoFeedCardVO) {
                cardFeeds.add((VideoFeedCardVO) baseVideoFeedVO);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Updates in place the first VideoFeedVO whose non-null feed id matches. Nothing is notified,
     * so a visible row shows the new count only when it next binds.
     */
    public void updateLikeStatus(VideoFeedVO updateFeed) {
        if (updateFeed == null) {
            return;
        }
        for (VideoFeedVO feedVO : videoFeeds) {
            if (feedVO.getFeedId() != null && feedVO.getFeedId().equals(updateFeed.getFeedId())) {
                feedVO.setLikeCount(updateFeed.getLikeCount());
                feedVO.setLikeStatus(updateFeed.getLikeStatus());
                break;
            }
        }
    }

    /**
     * Clears only the mixed list. videoFeeds and cardFeeds keep their entries, and no change is
     * notified here.
     */
    public void clearFeeds() {
        feeds.clear();
    }

    /**
     * Feed i sits at adapter position i + 1, so feeds.size() is the position of the last feed.
     * With 5 feeds, position 5 is reported as inserted. With zero or one feed, only the footer row
     * at getItemCount() - 1 is refreshed.
     */
    public void refreshList() {
        if (feeds.size() > 1) {
            notifyItemInserted(feeds.size());
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setChannel(String channelCode, String channelName) {
        this.channelCode = channelCode;
        this.channelName = channelName;
    }

    /**
     * Mode is passed to holders on each bind, so a change shows only when rows next bind.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * In a staggered grid, the footer, header and banner rows span all columns, and other rows
     * keep one column. Other layout managers are left untouched.
     */
    public void setFullSpan(BaseTypeViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            int pos = viewHolder.getAdapterPosition();
            if (getItemViewType(pos) == VIEW_TYPE_TEMPLATE_FOOTER || getItemViewType(pos) == VIEW_TYPE_TEMPLATE_HEADER || getItemViewType(pos) == VIEW_TYPE_TEMPLATE_BANNER) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                lp.setFullSpan(true);
            }
        }
    }

    /**
     * Adapter position 0 is the banner row, so data starts at position 1.
     */
    public int toDataIndex(int position) {
        return position - 1;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }


    /**
     * Scans every adapter position, but findViewHolderForAdapterPosition returns null for rows
     * that are not laid out. Only on-screen LoadingViewHolders are started, and only when the
     * previous call had passed true.
     */
    public void setLoading(boolean loading, RecyclerView recyclerView) {
        if (loadingShown) {
            for (int i = 0; i < getItemCount(); i++) {
                BaseTypeViewHolder baseTypeViewHolder = (BaseTypeViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (baseTypeViewHolder instanceof LoadingViewHolder) {
                    ((LoadingViewHolder) baseTypeViewHolder).start();
                }
            }
        }
        this.loadingShown = loading;
    }


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Merges like changes. A like status of 0 removes every feed with that id from feeds and
     * videoFeeds. Any other status puts the feed at the top of both lists. A null or empty
     * argument only refreshes the list.
     */
    public void updateLikedFeeds(ArrayList<VideoFeedVO> feeds) {
        if (feeds == null || feeds.size() <= 0) {
            notifyDataSetChanged();
            return;
        }
        for (VideoFeedVO feedVO : feeds) {
            if (feedVO.getLikeStatus() == 0) {
                toRemoveFeeds.add(feedVO);
            } else {
                toInsertFeeds.add(feedVO);
            }
        }

        for (VideoFeedVO feedVO : toRemoveFeeds) {
            for (Iterator<BaseVideoFeedVO> iterator = this.feeds.iterator(); iterator.hasNext(); ) {
                BaseVideoFeedVO next = iterator.next();
                if (next instanceof VideoFeedVO) {
                    if (feedVO.getFeedId().equals(((VideoFeedVO) next).getFeedId())) {
                        iterator.remove();
                        if (videoFeeds.contains(next)) {
                            videoFeeds.remove(next);
                        }
                    }
                }
            }

        }
        // Inserting at index 0 keeps the liked feeds in argument order ahead of every row already
        // shown. cardFeeds is not touched.
        this.feeds.addAll(0, toInsertFeeds);
        videoFeeds.addAll(0, toInsertFeeds);
        toRemoveFeeds.clear();
        toInsertFeeds.clear();
        // onEmptyData goes to the listener from setOnDataChangeListener, which has to be set
        // before a removal can empty the list.
        if (this.feeds.size() == 0) {
            dataChangeListener.onEmptyData();
        }
        notifyDataSetChanged();
    }

    /**
     * Maps the two flags to loadState and does work only when the state actually changes.
     */
    public void updateLoadState(boolean networkAvailable, boolean backDataAvailable, RecyclerView recyclerView) {
        if (networkAvailable) {
            if (backDataAvailable) {
                if (loadState != 2) {
                    loadState = 2;
                    // If the banner row is laid out, it is updated directly. Otherwise a full
                    // refresh lets dispatchBind pass the new state when the banner row next binds.
                    RecyclerView.ViewHolder recyclerViewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                    if (recyclerViewHolder instanceof BannerViewHolder) {
                        ((BannerViewHolder) recyclerViewHolder).updateNetState(loadState);
                        recyclerView.scrollToPosition(0);
                    } else {
                        // This is checked before the refresh, so the list scrolls to the top only
                        // if the first item row was laid out.
                        recyclerViewHolder = recyclerView.findViewHolderForAdapterPosition(1);
                        notifyDataSetChanged();
                        if (recyclerViewHolder != null) {
                            recyclerView.scrollToPosition(0);
                        }
                    }
                }
            } else {
                // Going back to state 0 updates the banner but never scrolls.
                if (loadState != 0) {
                    loadState = 0;
                    RecyclerView.ViewHolder recyclerViewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                    if (recyclerViewHolder instanceof BannerViewHolder) {
                        ((BannerViewHolder) recyclerViewHolder).updateNetState(loadState);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            }
        } else {
            if (loadState != 1) {
                loadState = 1;
                RecyclerView.ViewHolder recyclerViewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                if (recyclerViewHolder instanceof BannerViewHolder) {
                    ((BannerViewHolder) recyclerViewHolder).updateNetState(loadState);
                    recyclerView.scrollToPosition(0);
                } else {
                    recyclerViewHolder = recyclerView.findViewHolderForAdapterPosition(1);
                    notifyDataSetChanged();
                    if (recyclerViewHolder != null) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
        }
    }

    /**
     * True in states 1 and 2.
     */
    public boolean isInLoadState() {
        return loadState != 0;
    }

    /**
     * True when feeds is empty, or when any VideoFeedVO carries the load-data or loading view
     * type. A list holding only card feeds does not count as empty.
     */
    public boolean hasNoContent() {
        if (!feeds.isEmpty()) {
            for (BaseVideoFeedVO feedVO : feeds) {
                if (feedVO instanceof VideoFeedVO) {
                    int viewType = ((VideoFeedVO) feedVO).getViewType();
                    if (VIEW_TYPE_TEMPLATE_LOAD_DATA != viewType && VIEW_TYPE_TEMPLATE_LOADING != viewType) {
                        continue;
                    } else {
                        return true;
                    }
                }
            }

        }
        return feeds.isEmpty();
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.dataChangeListener = listener;
    }


    public void setOnNotifyPageChangedListener(TemplateRecyclerAdapter.OnNotifyPageChangedListener onNotifyPageChangedListener) {
        this.pageChangedListener = onNotifyPageChangedListener;
    }

    /**
     * Called by updateLikedFeeds when its removals leave feeds empty.
     */
    public interface OnDataChangeListener {
        void onEmptyData();
    }
}
