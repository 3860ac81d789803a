/*
 * Feeds a RecyclerView of video templates in which adapter position 0 is always a banner row, the
 * last position is a footer, and the positions between map onto feedList shifted by one. feedList
 * holds the mixed feed items in display order, while videoFeeds, cardFeeds and labelFeeds keep
 * per-kind subsets. Binding finds an item in feedList, then passes the matching subset and the
 * item's index in it to the view holder. Most configuration setters are read only when holders are
 * created, so they take effect only for rows built after the call. Like and dislike updates arrive
 * through applyLikeUpdates, which changes counts in place and, for tab type 2, inserts or removes
 * rows and reports a page count.
 */
package com.coloros.videoeditor.template.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.common.FolderConstants;
import com.coloros.common.data.CameraInfo;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.BaseVideoFeedVO;
import com.coloros.videoeditor.template.pojo.UpdateLikeListInfo;
import com.coloros.videoeditor.template.pojo.UserInterestLabelVO;
import com.coloros.videoeditor.template.pojo.VideoFeedCardVO;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.ui.MainBannerView;
import com.coloros.videoeditor.template.utils.TemplateUtil;
import com.coloros.videoeditor.template.viewholder.BannerViewHolder;
import com.coloros.videoeditor.template.viewholder.BaseTypeViewHolder;
import com.coloros.videoeditor.template.viewholder.DataLoadViewHolder;
import com.coloros.videoeditor.template.viewholder.FooterViewHolder;
import com.coloros.videoeditor.template.viewholder.LoadingViewHolder;
import com.coloros.videoeditor.template.viewholder.TemplateTypeViewHolder;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TemplateRecyclerAdapter extends RecyclerView.Adapter {
    private static final String TAG = "TemplateRecyclerAdapter";
    /**
     * Read on every footer bind, where true hides the footer text, so a change shows only after
     * the footer row is rebound.
     */
    private boolean footerHidden = true;
    /**
     * Decides whether the banner row shows bannerView, and in bindItemData whether first-row items
     * get the extra banner top padding.
     */
    private boolean bannerHidden = true;
    /**
     * Passed unchanged to every bindItemCount call; what it means is up to the view holders.
     */
    private int bindFlag;
    /**
     * Banner network state handed to BannerViewHolder.updateNetState: updateBannerState sets 1
     * with no network, 2 with network and visible, and 0 otherwise.
     */
    private int bannerState = 0;
    /**
     * Items in display order; item i sits at adapter position i + 1 because position 0 is the
     * banner.
     */
    private List<BaseVideoFeedVO> feedList = new ArrayList<>();
    /**
     * Per-kind subsets of feedList; bindItemData binds a holder against one of these lists by the
     * item's index in it, so an item missing from its subset is not bound.
     */
    private List<VideoFeedVO> videoFeeds = new ArrayList<>();
    private List<VideoFeedCardVO> cardFeeds = new ArrayList<>();
    private List<UserInterestLabelVO> labelFeeds = new ArrayList<>();
    /**
     * Set when a LoadingViewHolder is bound and cleared by stopLoading, which uses it to skip the
     * scan for loading rows when none was bound.
     */
    private boolean loadingShown = false;
    private Context context;
    private View.OnClickListener clickListener;
    private String moduleName;
    private String pageId;
    private TemplateStatistics statistics;
    private String tabName;
    private OnNotifyPageChangedListener pageChangedListener;
    /**
     * Buffers filled by updateLikeList from status 1 and status 2 entries; each is emptied once
     * its entries have been applied to the list.
     */
    private List<VideoFeedVO> pendingLikes = new ArrayList<>();
    private List<VideoFeedVO> pendingDislikes = new ArrayList<>();
    private boolean playEnabled;
    private String entrance;
    private CameraInfo cameraInfo;
    private MainBannerView bannerView;
    private TemplateTypeViewHolder.OnCurrentPlayVideoFeedVOListener currentPlayListener;
    private String scene;
    private String filterSource;
    private String categoryKey;
    private OnInterestLabelClickListener interestClickListener;
    private String expId;
    private String expParam;
    private boolean clickable = true;
    private String personalTabType;
    private String fromKey;
    private String cameraStartFrom;
    private int currentPage;

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param cameraInfo 相机信息
     */
    public TemplateRecyclerAdapter(Context context, CameraInfo cameraInfo) {
        // Chains with a null interest-label listener, so interest rows built by this adapter get
        // no click listener.
        this(context, cameraInfo, null);
    }

    /**
     * 构造函数
     *
     * @param context             上下文
     * @param cameraInfo          相机信息
     * @param interestClickListener 兴趣标签点击监听
     */
    public TemplateRecyclerAdapter(Context context, CameraInfo cameraInfo,
            OnInterestLabelClickListener interestClickListener) {
        this.context = context;
        this.cameraInfo = cameraInfo;
        this.interestClickListener = interestClickListener;
    }

    public void setExpId(String expId) {
        this.expId = expId;
    }

    public void setExpParam(String expParam) {
        this.expParam = expParam;
    }

    public void setExperiment(String expId, String expParam) {
        this.expId = expId;
        this.expParam = expParam;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setPersonalTabType(String personalTabType) {
        this.personalTabType = personalTabType;
    }

    public void setFromKey(String fromKey) {
        this.fromKey = fromKey;
    }

    public void setCameraStartFrom(String cameraStartFrom) {
        this.cameraStartFrom = cameraStartFrom;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setStatistics(TemplateStatistics statistics) {
        this.statistics = statistics;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    /**
     * Read only when template holders are created, like the other values passed to their
     * constructors.
     */
    public void setPlayEnabled(boolean playEnabled) {
        this.playEnabled = playEnabled;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Returns the adapter's own list object; changes made through it bypass videoFeeds, cardFeeds,
     * labelFeeds and all change notifications.
     */
    public List<BaseVideoFeedVO> getFeedList() {
        return feedList;
    }

    public void setFilterSource(String filterSource) {
        this.filterSource = filterSource;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createTypedViewHolder(viewGroup, viewType);
    }

    /**
     * Builds a holder for a view type produced by getItemViewType. Template, card and interest
     * holders copy statistics, tab, module, page, scene, filter source and camera values at this
     * moment, so later setter calls reach only holders created afterwards. An unknown type returns
     * null.
     */
    public BaseTypeViewHolder createTypedViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            // Types 5 and 6 inflate the loading and no-more layouts, and type 8 wraps a new
            // DataLoadView with the current click listener.
            case 5:
                return new LoadingViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.template_item_loading,
                                viewGroup, false));

            case 6:
                return new FooterViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.loading_no_more, viewGroup,
                                false));

            case 7:
                return new HeaderViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.template_loading_header, viewGroup, false));

            case 8:
                return new DataLoadViewHolder(new DataLoadView(context), this.clickListener,
                        statistics, tabName, moduleName, pageId);

            case 9:
                return new BannerViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.template_banner_layout, viewGroup, false), pageChangedListener);

            // Types 3, 1, 0, 2 and 4 all create a TemplateTypeViewHolder and differ only in the
            // layout inflated; a VideoFeedVO picks one of them through its own view type.
            case 3:
                TemplateTypeViewHolder templateTypeViewHolder = new TemplateTypeViewHolder(context,
                        LayoutInflater.from(context).inflate(R.layout.template_item_recycler_one,
                                viewGroup, false), statistics, tabName, moduleName, pageId, scene,
                        filterSource, cameraInfo, playEnabled, null);
                // Each template holder gets the play listener and is added as an observer of the
                // activity lifecycle, which needs the context to be a FragmentActivity; any other
                // context throws ClassCastException at that cast.
                templateTypeViewHolder.setPlayStateListener(currentPlayListener);
                templateTypeViewHolder.setEntrance(entrance);
                templateTypeViewHolder.setCameraStartFrom(cameraStartFrom);
                ((FragmentActivity) context).getLifecycle().addObserver(templateTypeViewHolder);
                return templateTypeViewHolder;
            case 1:
                TemplateTypeViewHolder type2TemplateTypeViewHolder = new TemplateTypeViewHolder(
                        context, LayoutInflater.from(context)
                        .inflate(R.layout.template_item_recycler_two, viewGroup, false), statistics,
                        tabName, moduleName, pageId, scene, filterSource, cameraInfo, playEnabled,
                        null);
                type2TemplateTypeViewHolder.setPlayStateListener(currentPlayListener);
                type2TemplateTypeViewHolder.setEntrance(entrance);
                type2TemplateTypeViewHolder.setCameraStartFrom(cameraStartFrom);
                ((FragmentActivity) context).getLifecycle()
                        .addObserver(type2TemplateTypeViewHolder);
                return type2TemplateTypeViewHolder;
            case 0:
                TemplateTypeViewHolder type3TemplateTypeViewHolder = new TemplateTypeViewHolder(
                        context, LayoutInflater.from(context)
                        .inflate(R.layout.template_item_recycler_three, viewGroup, false),
                        statistics, tabName, moduleName, pageId, scene, filterSource, cameraInfo,
                        playEnabled, null);
                type3TemplateTypeViewHolder.setPlayStateListener(currentPlayListener);
                type3TemplateTypeViewHolder.setEntrance(entrance);
                type3TemplateTypeViewHolder.setCameraStartFrom(cameraStartFrom);
                ((FragmentActivity) context).getLifecycle()
                        .addObserver(type3TemplateTypeViewHolder);
                return type3TemplateTypeViewHolder;
            case 2:
                TemplateTypeViewHolder type4TemplateTypeViewHolder = new TemplateTypeViewHolder(
                        context, LayoutInflater.from(context)
                        .inflate(R.layout.template_item_recycler_four, viewGroup, false), statistics,
                        tabName, moduleName, pageId, scene, filterSource, cameraInfo, playEnabled,
                        null);
                type4TemplateTypeViewHolder.setPlayStateListener(currentPlayListener);
                type4TemplateTypeViewHolder.setEntrance(entrance);
                type4TemplateTypeViewHolder.setCameraStartFrom(cameraStartFrom);
                ((FragmentActivity) context).getLifecycle()
                        .addObserver(type4TemplateTypeViewHolder);
                return type4TemplateTypeViewHolder;
            case 4:
                TemplateTypeViewHolder type5TemplateTypeViewHolder = new TemplateTypeViewHolder(
                        context, LayoutInflater.from(context)
                        .inflate(R.layout.template_item_recycler_five, viewGroup, false), statistics,
                        tabName, moduleName, pageId, scene, filterSource, cameraInfo, playEnabled,
                        null);
                type5TemplateTypeViewHolder.setPlayStateListener(currentPlayListener);
                type5TemplateTypeViewHolder.setEntrance(entrance);
                type5TemplateTypeViewHolder.setCameraStartFrom(cameraStartFrom);
                ((FragmentActivity) context).getLifecycle()
                        .addObserver(type5TemplateTypeViewHolder);
                return type5TemplateTypeViewHolder;

            // Card and interest rows, types 11 and 12, come from VideoFeedCardVO and
            // UserInterestLabelVO items.
            case 11:
                return new TemplateCardViewHolder(context,
                        LayoutInflater.from(context).inflate(R.layout.template_card_layout,
                                viewGroup, false), statistics, tabName, moduleName, pageId);

            case 12:
                return new TemplateInterestViewHolder(context,
                        LayoutInflater.from(context).inflate(R.layout.template_interest_layout,
                                viewGroup, false), statistics, tabName, moduleName, pageId,
                        interestClickListener);

            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((BaseTypeViewHolder) viewHolder, position);
    }

    /**
     * Binds by holder class. Footer and banner read only adapter flags, and a loading holder is
     * stopped and marks loadingShown. Template, card and interest holders go through bindItemData.
     * Any other holder, such as the data-load holder, receives the whole feedList with position -
     * 1 as its index.
     */
    public void bindViewHolder(BaseTypeViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            if (footerHidden) {
                ((FooterViewHolder) holder).footText.setVisibility(View.GONE);
            } else {
                ((FooterViewHolder) holder).footText.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (holder instanceof BannerViewHolder) {
            // When shown, the banner container gets bannerView attached. Either way updateNetState
            // receives the current bannerState, so a hidden banner still carries the latest state.
            if (bannerHidden) {
                ((BannerViewHolder) holder).bannerContainer.setVisibility(View.GONE);
            } else {
                ((BannerViewHolder) holder).bannerContainer.setVisibility(View.VISIBLE);
                ((BannerViewHolder) holder).addBanner(bannerView);
            }
            ((BannerViewHolder) holder).updateNetState(bannerState);
            return;
        }
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).stop();
            // Recorded so stopLoading knows a loading row has been bound since its last call.
            loadingShown = true;
            return;
        }

        if (holder instanceof TemplateTypeViewHolder || holder instanceof TemplateCardViewHolder
                || holder instanceof TemplateInterestViewHolder) {
            bindItemData(holder, position);
            return;
        }
        holder.bindItemCount(feedList, position - 1, this.bindFlag);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindWithPayloads((BaseTypeViewHolder) holder, position, payloads);
    }

    /**
     * The super call is RecyclerView's default, which runs the full onBindViewHolder first.
     * Afterwards only the first payload is examined and only template holders react: they start
     * playback, stop it, or stop with type 1 when the row slid out. Other payloads and holder
     * types get just the full bind.
     */
    public void bindWithPayloads(BaseTypeViewHolder holder, int position,
            List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads == null || payloads.isEmpty()) {
            return;
        }
        if (holder instanceof TemplateTypeViewHolder) {
            if ("update_start_play".equals(payloads.get(0))) {
                ((TemplateTypeViewHolder) holder).startPlay();
                return;
            }
            if ("update_start_stop_normal".equals(payloads.get(0))) {
                ((TemplateTypeViewHolder) holder).stopPlay();
                return;
            }
            if ("update_start_stop_by_slide_out".equals(payloads.get(0))) {
                ((TemplateTypeViewHolder) holder).stopPlayWithType(1);
                return;
            }
        }
    }

    /**
     * Sets the top padding of item_root_view according to the row, then binds the holder against
     * its per-kind subset list.
     */
    private void bindItemData(BaseTypeViewHolder holder, int position) {
        View itemView;
        if (holder instanceof TemplateTypeViewHolder) {
            itemView = ((TemplateTypeViewHolder) holder).itemView.findViewById(R.id.item_root_view);
        } else if (holder instanceof TemplateCardViewHolder) {
            itemView = ((TemplateCardViewHolder) holder).itemView.findViewById(R.id.item_root_view);
        } else {
            itemView = ((TemplateInterestViewHolder) holder).itemView.findViewById(R.id.item_root_view);
        }
        // Rows on the first line of the grid are positions 1 to 4 when the device is unfolded and
        // 1 to 2 otherwise; for example, position 3 counts as first-line only when unfolded.
        boolean isBigFoldFeed = FolderConstants.isUnfolded() ? (position == 1 || position == 2 || position == 3 || position == 4)
                : (position == 1 || position == 2);
        if (isBigFoldFeed) {
            // First-line items get the banner top margin only when the banner is showing and the
            // list was not opened from the template filter; otherwise their top padding is 0.
            if (!"from_template_filter".equals(filterSource) && !bannerHidden) {
                Resources res = context.getResources();
                int paddingTop = (int) res.getDimension(
                        R.dimen.template_recyclerview_item_has_banner_margin_top);
                itemView.setPadding(itemView.getPaddingLeft(), paddingTop, itemView.getPaddingRight(),
                        itemView.getPaddingBottom());
            } else {
                itemView.setPadding(itemView.getPaddingLeft(), 0, itemView.getPaddingRight(),
                        itemView.getPaddingBottom());
            }
        } else {
            // Padding is set in every branch because holders are recycled across positions;
            // without this reset, a holder moved from position 1 to position 10 would keep the
            // first-line padding.
            Resources res = context.getResources();
            int paddingTop = (int) res.getDimension(R.dimen.template_recyclerview_item_margin_top);
            itemView.setPadding(itemView.getPaddingLeft(), paddingTop, itemView.getPaddingRight(),
                    itemView.getPaddingBottom());
        }

        // Adapter position maps to feedList index position - 1.
        BaseVideoFeedVO baseVideoFeedVO = feedList.get(position - 1);
        if (holder instanceof TemplateTypeViewHolder) {
            // A template holder always binds against videoFeeds, and an item that is not a
            // VideoFeedVO falls back to index 0. An index of -1 means the item is in feedList but
            // not in its subset, and the row keeps whatever it showed before.
            int newPosition = baseVideoFeedVO instanceof VideoFeedVO
                    ? videoFeeds.indexOf(baseVideoFeedVO) : 0;
            if (newPosition == -1) {
                Debugger.logError(TAG, "holderBindData,VideoFeedVO newPosition is invalid");
                return;
            }
            holder.bindItemCount(videoFeeds, newPosition, bindFlag);
        } else if (baseVideoFeedVO instanceof VideoFeedCardVO) {
            int newPosition = cardFeeds.indexOf(baseVideoFeedVO);
            if (newPosition == -1) {
                Debugger.logError(TAG, "holderBindData,VideoFeedCardVO newPosition is invalid");
                return;
            }
            holder.bindItemCount(cardFeeds, newPosition, bindFlag);
        } else {
            int newPosition = baseVideoFeedVO instanceof UserInterestLabelVO
                    ? labelFeeds.indexOf(baseVideoFeedVO) : 0;
            if (newPosition == -1) {
                Debugger.logError(TAG, "holderBindData,VideoFeedCardVO newPosition is invalid");
                return;
            }
            holder.bindItemCount(labelFeeds, newPosition, bindFlag);
        }
    }

    /**
     * Position 0 is the banner (9) and the last position is the footer (6). In between, a
     * VideoFeedVO supplies its own view type, card items give 11, interest labels 12 and anything
     * else 0. With three feeds, positions 1 to 3 map to feedList 0 to 2 and position 4 is the
     * footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 9;
        }

        if (position + 1 == getItemCount()) {
            return 6;
        }
        BaseVideoFeedVO baseVideoFeedVO = feedList.get(position - 1);
        if (baseVideoFeedVO instanceof VideoFeedVO) {
            return ((VideoFeedVO) baseVideoFeedVO).getViewType();
        } else if (baseVideoFeedVO instanceof VideoFeedCardVO) {
            return 11;
        } else if (baseVideoFeedVO instanceof UserInterestLabelVO) {
            return 12;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Banner and footer always add two rows, so an empty feed list still shows both, at
        // positions 0 and 1.
        return feedList.size() + 2;
    }

    /**
     * 判断列表是否为空，或包含数据加载/加载中类型的数据
     *
     * @return 返回判断结果
     */
    public boolean hasDisplayableFeeds() {
        // Returns true when the list is empty or when any VideoFeedVO has view type 8 or 5, which
        // createTypedViewHolder maps to the data-load and loading holders; a list of only regular
        // items returns false.
        if (!feedList.isEmpty()) {
            for (BaseVideoFeedVO baseVideoFeedVO : feedList) {
                if (baseVideoFeedVO instanceof VideoFeedVO) {
                    int type = ((VideoFeedVO) baseVideoFeedVO).getViewType();
                    if (8 == type) {
                        return true;
                    } else if (5 == type) {
                        return true;
                    }
                }
            }
        }
        return feedList.isEmpty();
    }

    /**
     * Takes an adapter position, so the banner at 0 and the footer return null. With two feeds,
     * position 2 returns feedList.get(1) and position 3 returns null.
     */
    public BaseVideoFeedVO getFeedAt(int position) {
        if (position <= 0 || position > feedList.size()) {
            return null;
        }

        return feedList.get(position - 1);
    }

    /**
     * 增加视频内容
     *
     * @param newFeeds 添加的订阅列表
     */
    public void addFeeds(List<? extends BaseVideoFeedVO> newFeeds, int tabType) {
        // Appends new items after the existing ones. For tab type 2, each new VideoFeedVO whose
        // feedId already appears in feedList is dropped, and its feedId has to be non-null for the
        // comparison. Duplicates within newFeeds itself are not checked.
        int originCount = feedList.size();
        if (2 == tabType) {
            List<BaseVideoFeedVO> feedsToAdd = new ArrayList<>();
            for (BaseVideoFeedVO baseVideoFeedVO : newFeeds) {
                boolean shouldAdd = true;
                //检查重复点赞
                for (BaseVideoFeedVO feedInfo : feedList) {
                    if (!(feedInfo instanceof VideoFeedVO)) {
                        continue;
                    }
                    if (!(baseVideoFeedVO instanceof VideoFeedVO)) {
                        continue;
                    }

                    if (((VideoFeedVO) baseVideoFeedVO).getFeedId()
                            .equals(((VideoFeedVO) feedInfo).getFeedId())) {
                        shouldAdd = false;
                        break;
                    }
                }
                if (shouldAdd) {
                    feedsToAdd.add(baseVideoFeedVO);
                }
            }
            appendFeedList(feedsToAdd);
        } else {
            appendFeedList(newFeeds);
        }
        // The insert range starts at originCount + 1 because of the banner row. For example, 4
        // existing items plus 3 new ones with one duplicate notify positions 5 to 6, a count of 2.
        notifyItemRangeInserted(originCount + 1, feedList.size() - originCount);
    }

    /**
     * Returns the feedList index, which is one less than the adapter position; returns -1 for null
     * or absent items.
     */
    public int indexOfFeed(BaseVideoFeedVO baseVideoFeedVO) {
        if (baseVideoFeedVO == null) {
            return -1;
        }
        return feedList.indexOf(baseVideoFeedVO);
    }

    /**
     * Unlike getFeedAt, takes a raw feedList index and returns null outside 0 to size - 1.
     */
    public BaseVideoFeedVO getFeedByIndex(int index) {
        if (index < 0 || index > feedList.size() - 1) {
            return null;
        }
        return feedList.get(index);
    }

    public void setCurrentPlayListener(
            TemplateTypeViewHolder.OnCurrentPlayVideoFeedVOListener currentPlayListener) {
        this.currentPlayListener = currentPlayListener;
    }

    /**
     * Adds every item to feedList, but each subset gains only items it does not already contain by
     * equals. It sends no notification, so the caller is responsible for notifying.
     */
    private void appendFeedList(List<? extends BaseVideoFeedVO> newFeeds) {
        //增加视频内容
        this.feedList.addAll(newFeeds);
        //增加视频List
        for (BaseVideoFeedVO baseVideoFeedVO : newFeeds) {
            if (baseVideoFeedVO instanceof VideoFeedVO && !this.videoFeeds.contains(
                    ((VideoFeedVO) baseVideoFeedVO))) {
                this.videoFeeds.add(((VideoFeedVO) baseVideoFeedVO));
            }
            if (baseVideoFeedVO instanceof VideoFeedCardVO && !this.cardFeeds.contains(
                    ((VideoFeedCardVO) baseVideoFeedVO))) {
                this.cardFeeds.add(((VideoFeedCardVO) baseVideoFeedVO));
            }
            if (baseVideoFeedVO instanceof UserInterestLabelVO && !this.labelFeeds.contains(
                    ((UserInterestLabelVO) baseVideoFeedVO))) {
                this.labelFeeds.add(((UserInterestLabelVO) baseVideoFeedVO));
            }
        }
    }

    /**
     * 替换视频内容
     *
     * @param newFeeds 订阅列表
     */
    public void replaceFeeds(List<? extends BaseVideoFeedVO> newFeeds) {
        //replace视频内容
        this.feedList.clear();
        // Rebuilds all three subsets from the new list. videoFeeds and cardFeeds take every
        // matching item, while labelFeeds skips equal duplicates. A full notifyDataSetChanged
        // redraws banner and footer as well.
        this.feedList.addAll(newFeeds);
        //replace视频List
        this.videoFeeds.clear();
        this.cardFeeds.clear();
        this.labelFeeds.clear();
        for (BaseVideoFeedVO baseVideoFeedVO : feedList) {
            if (baseVideoFeedVO instanceof VideoFeedVO) {
                this.videoFeeds.add(((VideoFeedVO) baseVideoFeedVO));
            }
            if (baseVideoFeedVO instanceof VideoFeedCardVO) {
                this.cardFeeds.add(((VideoFeedCardVO) baseVideoFeedVO));
            }
            if (baseVideoFeedVO instanceof UserInterestLabelVO && !this.labelFeeds.contains(
                    ((UserInterestLabelVO) baseVideoFeedVO))) {
                this.labelFeeds.add(((UserInterestLabelVO) baseVideoFeedVO));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 查找点赞的item
     *
     * @param likeStatusList 点赞相关的信息
     */
    public void applyLikeUpdates(List<UpdateLikeListInfo> likeStatusList, int tabType) {
        // Entries with update status 0 are skipped. For the rest, the first VideoFeedVO in
        // feedList with the same non-null feedId takes the entry's like count and like status; the
        // entry's own VideoFeedVO must be non-null for this lookup. These edits change objects in
        // place with no notify, so rows show them when next bound.
        if (likeStatusList == null || likeStatusList.isEmpty()) {
            return;
        }
        //先修改视频点赞数，再更新点赞Tab
        for (UpdateLikeListInfo likeStatus : likeStatusList) {
            if (likeStatus.getUpdateStatus() == 0) {
                continue;
            }

            VideoFeedVO videoFeedVo = likeStatus.getVideoFeedVO();
            for (BaseVideoFeedVO baseVideoFeedVO : feedList) {
                if (baseVideoFeedVO instanceof VideoFeedVO
                        && ((VideoFeedVO) baseVideoFeedVO).getFeedId() != null
                        && ((VideoFeedVO) baseVideoFeedVO).getFeedId()
                        .equals(videoFeedVo.getFeedId())) {
                    //替换点赞数据
                    ((VideoFeedVO) baseVideoFeedVO).setLikeCount(videoFeedVo.getLikeCount());
                    ((VideoFeedVO) baseVideoFeedVO).setLikeStatus(videoFeedVo.getLikeStatus());
                    break;
                }
            }
        }
        //更新点赞tab数据
        updateLikeList(likeStatusList, tabType);
    }

    /**
     * 更新点赞列表
     *
     * @param likeStatusList 点赞相关的信息
     */
    public void updateLikeList(List<UpdateLikeListInfo> likeStatusList, int tabType) {
        // Acts only for tab type 2, which the code's own comments treat as the like tab. Status 1
        // entries are queued as likes and status 2 as dislikes; other statuses are ignored.
        if (likeStatusList == null || likeStatusList.isEmpty() || 2
                != tabType) {
            return;
        }
        for (UpdateLikeListInfo likeStatus : likeStatusList) {
            if (1 == likeStatus.getUpdateStatus()) {
                pendingLikes.add(likeStatus.getVideoFeedVO());
            } else if (2 == likeStatus.getUpdateStatus()) {
                pendingDislikes.add(likeStatus.getVideoFeedVO());
            }
        }
        int dislikeCount = pendingDislikes.size();
        int likeCount = pendingLikes.size();
        // With nothing queued, neither the rows nor the page count change.
        if (pendingLikes.isEmpty() && pendingDislikes.isEmpty()) {
            Debugger.logDebug(TAG, "updateLikeList, no need update");
            return;
        }
        Debugger.logDebug(TAG, "addLikeListCount: " + likeCount + ", dislikeListCount: " + dislikeCount);
        //点赞tab处理
        if (2 == tabType) {
            Debugger.logDebug(TAG, "updateLikeList, update like tab list");
            // Reversing before inserting at index 0 puts the last queued like on top: likes queued
            // as A then B end up as B, A ahead of the existing rows.
            Collections.reverse(pendingLikes);
            if (!pendingDislikes.isEmpty()) {
                // Each dislike removes every feedList item with its feedId, using the iterator so
                // removal during the loop is allowed, and drops the item from videoFeeds;
                // cardFeeds and labelFeeds are untouched. One full refresh covers all the
                // removals.
                for (VideoFeedVO entity : pendingDislikes) {
                    Iterator<BaseVideoFeedVO> it = feedList.iterator();
                    while (it.hasNext()) {
                        BaseVideoFeedVO baseVideoFeedVO = it.next();
                        if (baseVideoFeedVO instanceof VideoFeedVO && entity.getFeedId()
                                .equals(((VideoFeedVO) baseVideoFeedVO).getFeedId())) {
                            it.remove();
                            if (videoFeeds.contains(baseVideoFeedVO)) {
                                videoFeeds.remove(baseVideoFeedVO);
                            }
                        }
                    }
                }
                notifyDataSetChanged();
                pendingDislikes.clear();
            }
            //更新点赞数据源
            if (!pendingLikes.isEmpty()) {
                for (VideoFeedVO videoFeedVO : pendingLikes) {
                    // A liked item gets a view type from its video width and height;
                    // getItemViewType returns that type, and it selects one of the template
                    // layouts in createTypedViewHolder.
                    int viewType = TemplateUtil.getAspectRatioIndex(videoFeedVO.getVideoWidth(),
                            videoFeedVO.getVideoHeight());
                    videoFeedVO.setViewType(viewType);
                }
                feedList.addAll(0, pendingLikes);
                videoFeeds.addAll(0, pendingLikes);
                // Inserted rows start at adapter position 1, just below the banner. These items
                // are not checked against feedList for an existing feedId.
                notifyItemRangeInserted(1, pendingLikes.size());
                pendingLikes.clear();
            }

            // The page count is feedList.size() / 10 + 1 in integer division, reported only when a
            // listener is set. An empty list reports 0, 9 items report 1, and both 20 and 25 items
            // report 3.
            if (feedList.size() <= 0) {
                Debugger.logDebug(TAG, "updateLikeList, like list is empty");
                if (pageChangedListener != null) {
                    pageChangedListener.onPageCountChanged(0);
                }
            } else {
                Debugger.logDebug(TAG, "updateLikeList, update page");
                if (pageChangedListener != null) {
                    pageChangedListener.onPageCountChanged(feedList.size() / 10 + 1);
                }
            }
        }
    }

    /**
     * Clears only feedList. The subsets keep their items and no notification is sent, so the view
     * changes only after a later notify or replaceFeeds.
     */
    public void clearFeeds() {
        feedList.clear();
    }

    /**
     * Returns the same list object as getFeedList.
     */
    public List<BaseVideoFeedVO> getFeedItems() {
        return feedList;
    }

    /**
     * With more than one feed, reports an insertion at position feedList.size(), the last feed
     * row; with 0 or 1 feeds it reports a change to the footer at getItemCount() - 1. With 5 feeds
     * that is an insert at 5, and with 1 feed a change at 2.
     */
    public void notifyLastItemChanged() {
        if (feedList.size() > 1) {
            notifyItemInserted(feedList.size());
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setModuleAndPageId(String moduleId, String pageId) {
        this.moduleName = moduleId;
        this.pageId = pageId;
    }

    public void setBindFlag(int bindFlag) {
        this.bindFlag = bindFlag;
    }

    public void setBannerView(MainBannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Runs on every attach, so a recycled holder gets its span set from its current position's
        // type.
        setFullSpanIfNeeded((BaseTypeViewHolder) holder);
    }

    /**
     * 设置 holder 占满 recyclerView 的宽度
     *
     * @param holder 当前 holder
     */
    public void setFullSpanIfNeeded(BaseTypeViewHolder holder) {
        // Applies only with StaggeredGridLayoutManager params: footer (6), header (7) and banner
        // (9) rows are made to span all columns, and other rows keep their params as they are.
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
            int position = holder.getAdapterPosition();
            if (getItemViewType(position) == 6
                    || getItemViewType(position) == 7
                    || getItemViewType(position) == 9) {
                layoutParams.setFullSpan(true);
            }
        }
    }

    public void setFooterHidden(boolean hide) {
        this.footerHidden = hide;
    }

    public void setBannerHidden(boolean bannerHidden) {
        this.bannerHidden = bannerHidden;
    }

    /**
     * 设置加载完成转状态
     *
     * @param recyclerView recyclerView
     */
    public void stopLoading(RecyclerView recyclerView) {
        // Scans every adapter position only if a loading row was bound since the last call, and
        // calls start() on each LoadingViewHolder currently laid out; positions without a laid-out
        // holder return null and are skipped. The flag resets in either case.
        if (loadingShown) {
            for (int index = 0; index < getItemCount(); ++index) {
                BaseTypeViewHolder holder = (BaseTypeViewHolder) recyclerView.findViewHolderForAdapterPosition(
                        index);
                if (holder instanceof LoadingViewHolder) {
                    ((LoadingViewHolder) holder).start();
                }
            }
        }

        loadingShown = false;
    }

    /**
     * 更新 Banner 状态
     *
     * @param hasNetWork hasNetWork
     * @param isVisible  isVisible
     * @param recyclerView recyclerView
     */
    public void updateBannerState(boolean hasNetWork, boolean isVisible,
            RecyclerView recyclerView) {
        // Maps the inputs to bannerState 1 (no network), 2 (network and visible) or 0, and acts
        // only when the state changes. Calling twice with hasNetWork false sets 1 and refreshes
        // once; the second call does nothing.
        if (!hasNetWork) {
            if (bannerState != 1) {
                bannerState = 1;
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(
                        0);
                // If position 0 has no laid-out banner holder, a full refresh lets bindViewHolder
                // pass on the new state, and the list jumps to the top only if position 1 had a
                // holder before the refresh. If a banner holder is present, its state is updated
                // directly and the list scrolls to the top.
                if (!(holder instanceof BannerViewHolder)) {
                    RecyclerView.ViewHolder loadMoreHolder = recyclerView.findViewHolderForAdapterPosition(
                            1);
                    notifyDataSetChanged();
                    if (loadMoreHolder != null) {
                        recyclerView.scrollToPosition(0);
                    }
                } else {
                    ((BannerViewHolder) holder).updateNetState(bannerState);
                    recyclerView.scrollToPosition(0);
                }
            }

        } else if (isVisible) {
            if (bannerState != 2) {
                bannerState = 2;
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(
                        0);
                if (!(holder instanceof BannerViewHolder)) {
                    RecyclerView.ViewHolder loadMoreHolder = recyclerView.findViewHolderForAdapterPosition(
                            1);
                    notifyDataSetChanged();
                    if (loadMoreHolder != null) {
                        recyclerView.scrollToPosition(0);
                    }
                } else {
                    ((BannerViewHolder) holder).updateNetState(bannerState);
                    recyclerView.scrollToPosition(0);
                }
            }
        } else {
            // Returning to state 0 updates or refreshes the banner in the same way but never
            // scrolls.
            if (bannerState != 0) {
                bannerState = 0;
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(
                        0);
                if (!(holder instanceof BannerViewHolder)) {
                    notifyDataSetChanged();
                } else {
                    ((BannerViewHolder) holder).updateNetState(bannerState);
                }
            }
        }
    }

    /**
     * True while bannerState is 1 or 2.
     */
    public boolean hasBannerState() {
        return bannerState != 0;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPageChangedListener(OnNotifyPageChangedListener pageChangedListener) {
        this.pageChangedListener = pageChangedListener;
    }

    /**
     * 通知页面Page刷新的监听
     */
    public interface OnNotifyPageChangedListener {
        /**
         * 通知页面刷新
         */
        void onPageChanged();

        /**
         * 通知当前页面总页数
         *
         * @param pageCount 当前页面总页数
         */
        void onPageCountChanged(int pageCount);
    }

    /**
     * 兴趣标签点击监听
     */
    public interface OnInterestLabelClickListener {
        /**
         * 标签点击
         *
         * @param label 标签内容
         */
        void onInterestLabelClick(String label);
    }

}
