/*
 * Binds a horizontal row of material preview cards, such as fonts, subtitles, effects, stickers,
 * templates, themes and music, into a pull-to-load RecyclerView. The materialType passed to the
 * constructor picks, on every bind, how the card is cast, sized, badged and lock-marked. Each bind
 * first calls bindImageUrl to clear a recycled image, then starts a load through loadImage or the
 * template animation path. Load callbacks send timing to reportStatistics and set the per-item
 * loaded flag that the click listener passes on. The caller supplies the layout manager, which the
 * two find methods query after layout to pick items whose centre lies on screen.
 */
package com.coloros.oversea.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.recycleview.HeaderAndFooterAdapter;
import com.coloros.common.ui.recycleview.HorizontalPullToloadLoadRecyclerView;
import com.coloros.common.ui.recycleview.PullToLoadAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.oversea.main.pojo.DecalListBean;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.pojo.SpecialEffectVO;
import com.coloros.oversea.main.pojo.SubtitleVO;
import com.coloros.oversea.main.pojo.VideoInfo;
import com.coloros.oversea.main.viewholder.MainPageMaterialImageViewHolder;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.pribelio.consumer.ImageDownloadStatisticsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * MainPageMaterialImageAdapter,the adapter
 */
public class MainPageMaterialImageAdapter extends RecyclerView.Adapter<MainPageMaterialImageViewHolder>
        implements HeaderAndFooterAdapter.LayoutParamInfo {
    private static final String TAG = "MainPageMaterialImageAdapter";
    /**
     * Fixed for the adapter's life; it decides the cast of each item's data object in
     * onBindViewHolder, the header threshold in setItems and the height returned by
     * getLayoutHeight.
     */
    private final int materialType;
    private Context context;
    /**
     * The list this adapter feeds; setItems refreshes whatever adapter the list currently reports,
     * which may be a wrapper around this one, and posts work on it.
     */
    private HorizontalPullToloadLoadRecyclerView recyclerView;
    /**
     * Replaced by reference in setItems; the find methods clamp their end position to its last
     * index.
     */
    private List<ItemBean> items = new ArrayList<>();
    private LayoutInflater inflater;
    private MaterialItemClickListener itemClickListener;
    /**
     * Adapter-wide flag set by the first successful loadImage callback and not cleared anywhere
     * here, so once any preview has loaded every later click reports true.
     */
    private boolean imageLoaded = false;
    /**
     * Must be the manager attached to the list; the find methods read its visible range and views.
     */
    private LinearLayoutManager layoutManager;
    private Set<Integer> loadedPositions = new HashSet<>();

    /**
     * Inflater and context come from the same context; recyclerView and layoutManager are kept for
     * setItems and the find methods.
     */
    public MainPageMaterialImageAdapter(Context context, int materialType,
                                        HorizontalPullToloadLoadRecyclerView recyclerView, LinearLayoutManager layoutManager) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.materialType = materialType;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
    }

    public void setOnItemClickListener(MaterialItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MainPageMaterialImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same item layout; viewType is only forwarded to the holder.
        return new MainPageMaterialImageViewHolder(inflater
                .inflate(R.layout.oversea_main_page_item_materials_rv_img_item, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(MainPageMaterialImageViewHolder holder, int position) {
        // Holders are recycled, so the start margin is set on position 0 and removed elsewhere;
        // without the else branch a holder first used at position 0 would keep its margin at a
        // later position.
        if (position == 0) {
            //judge MarginStart is need update
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // Only writes layout params when the margin actually differs, avoiding a needless
            // re-layout request on each bind.
            if (params.getMarginStart() == 0) {
                params.setMarginStart((int) this.context.getResources()
                        .getDimension(R.dimen.main_page_button_margin_horizontal));
                holder.itemView.setLayoutParams(params);
            }
        } else {
            //judge MarginStart is need update
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            if (params.getMarginStart() != 0) {
                params.setMarginStart(0);
                holder.itemView.setLayoutParams(params);
            }
        }
        // Reset both overlays on every bind so a recycled holder does not show a lock or countdown
        // from its previous item; the branches below turn them back on as needed.
        holder.taskIcon.setVisibility(View.GONE);
        holder.countdownView.setVisibility(View.GONE);
        ItemBean item = this.items.get(position);
        View cardView = holder.cardView;
        // The card's params are changed in place by the type branches and written back once at the
        // end of the method; the same width and height are passed to the image loader so the
        // decoded size matches the card.
        final ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        Resources resources = cardView.getContext().getResources();
        Object tag = item.getData();
        // The raw data object is handed to the click listener unchanged, whatever its type.
        final Object clickBean = tag;
        final ItemBean finalItem = item;
        // 2: font, 5: subtitles
        if (this.materialType == 2 || this.materialType == 5) {
            // A cast by type: the list must hold SubtitleVO data for types 2 and 5, otherwise this
            // throws ClassCastException.
            SubtitleVO subtitleVO = (SubtitleVO) tag;
            holder.previewImage
                    .setBackgroundColor(this.context.getResources().getColor(R.color.oversea_main_page_font_bg1));
            // bindImageUrl runs before loadImage so a recycled view is cleared to the placeholder
            // before the new request starts.
            this.bindImageUrl(holder.previewImage, item.getImageUrl(), R.drawable.oversea_main_page_placeholder);
            // The source label sent with statistics is "subtitles" for type 5 and "font" for type
            // 2; FIT_CENTER keeps the whole glyph preview visible.
            String source = 5 == this.materialType ? "subtitles" : "font";
            loadImage(source, item, position, subtitleVO.getSubtitleId(), item.getImageUrl(),
                    holder.previewImage, ImageView.ScaleType.FIT_CENTER, R.drawable.oversea_main_page_placeholder,
                    layoutParams.width, layoutParams.height);

        } else if (this.materialType == 4) { // effect
            SpecialEffectVO specialEffectVO = (SpecialEffectVO) tag;
            if (!TextUtils.isEmpty(specialEffectVO.getEnName())) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(specialEffectVO.getEnName());
            } else {
                holder.typeText.setVisibility(View.GONE);
            }
            // Lock icon rule for a task-bound item: no task found hides it; status 1 shows the
            // lock only once the countdown is at or below zero; status 3 hides it; any other
            // status shows it. For example, status 1 with countdown 0 shows the lock, while status
            // 1 with countdown 5000 hides it.
            if (item.getTaskId() > 0) {
                MaterialTaskBean taskBean = MaterialTaskManage.getInstance().getTask(item.getTaskId());
                if (taskBean == null) {
                    holder.taskIcon.setVisibility(View.GONE);
                } else {
                    if (1 == taskBean.getTaskStatus()) {
                        holder.taskIcon.setVisibility(View.GONE);
                        // Visibility was just set to GONE on the line above, so only this check
                        // decides the final state for status 1.
                        if (taskBean.getCountDownTime() <= 0) {
                            holder.taskIcon.setVisibility(View.VISIBLE);
                            holder.taskIcon.setImageResource(R.drawable.icon_task_lock_item);
                        } else {
                            holder.taskIcon.setVisibility(View.GONE);
                        }
                    } else if (3 == taskBean.getTaskStatus()) {
                        holder.taskIcon.setVisibility(View.GONE);
                    } else {
                        holder.taskIcon.setVisibility(View.VISIBLE);
                        holder.taskIcon.setImageResource(R.drawable.icon_task_lock_item);
                    }
                }
            } else {
                holder.taskIcon.setVisibility(View.GONE);
            }
            this.bindImageUrl(holder.previewImage, item.getImageUrl(),
                    R.drawable.oversea_main_page_placeholder);
            loadImage("effect", item, position, String.valueOf(specialEffectVO.getId()),
                    item.getImageUrl(), holder.previewImage, ImageView.ScaleType.CENTER_CROP,
                    R.drawable.oversea_main_page_placeholder, layoutParams.width, layoutParams.height);
        } else if (this.materialType == 6) { // theme
            // Themes use a fixed square size, and their cover URL comes from the entity itself
            // rather than from the item's imageUrl.
            ThemeEntity decalListBean = (ThemeEntity) tag;
            layoutParams.height = (int) resources.getDimension(R.dimen.oversea_main_page_item_theme_size);
            layoutParams.width = (int) resources.getDimension(R.dimen.oversea_main_page_item_theme_size);
            this.bindImageUrl(holder.previewImage, decalListBean.getCoverUrl(),
                    R.drawable.oversea_main_page_placeholder);
            loadImage("ai_template", item, position, String.valueOf(decalListBean.getThemeId()),
                    decalListBean.getCoverUrl(), holder.previewImage, ImageView.ScaleType.CENTER_CROP,
                    R.drawable.oversea_main_page_placeholder, layoutParams.width, layoutParams.height);
            String badgeType = decalListBean.getLabelType();
            // Label "1" shows the "new" badge; any other non-empty label shows the "hot" badge.
            if (!TextUtil.isEmpty(badgeType)) {
                holder.badgeText.setVisibility(View.VISIBLE);
                if (badgeType.equals("1")) {
                    holder.badgeText.setText(R.string.oversea_main_page_new);
                    holder.badgeText.setBackgroundResource(R.drawable.oversea_main_page_new_bg);
                    holder.badgeText.setTextColor(this.context.getColor(R.color.white));
                } else {
                    holder.badgeText.setText(R.string.oversea_main_page_hot);
                    holder.badgeText.setBackgroundResource(R.drawable.oversea_main_page_hot_bg);
                    holder.badgeText.setTextColor(this.context.getColor(R.color.white));
                }
            } else {
                holder.badgeText.setVisibility(View.GONE);
            }
        } else if (this.materialType == 3) { // sticker
            // Sticker cards get their own width and height before loading, so the loader requests
            // that size rather than the layout's default.
            layoutParams.width = (int) resources.getDimension(R.dimen.oversea_main_page_item_sticker_width);
            layoutParams.height = (int) resources.getDimension(R.dimen.oversea_main_page_item_sticker_height);
            DecalListBean decalListBean = (DecalListBean) tag;
            if (!TextUtils.isEmpty(decalListBean.getTitleName())) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(decalListBean.getTitleName());
            } else {
                holder.typeText.setVisibility(View.GONE);
            }
            if (item.getLockTimestamp() > 0) {
                holder.taskIcon.setVisibility(View.VISIBLE);
            }
            if (item.getTaskId() > 0) {
                MaterialTaskBean taskBean = MaterialTaskManage.getInstance().getTask(item.getTaskId());
                if (taskBean == null) {
                    holder.taskIcon.setVisibility(View.GONE);
                } else {
                    if (1 == taskBean.getTaskStatus()) {
                        holder.taskIcon.setVisibility(View.GONE);
                        if (taskBean.getCountDownTime() <= 0) {
                            holder.taskIcon.setVisibility(View.VISIBLE);
                            holder.taskIcon.setImageResource(R.drawable.icon_task_lock_item);
                        } else {
                            holder.taskIcon.setVisibility(View.GONE);
                        }
                    } else if (3 == taskBean.getTaskStatus()) {
                        holder.taskIcon.setVisibility(View.GONE);
                    } else {
                        holder.taskIcon.setVisibility(View.VISIBLE);
                        holder.taskIcon.setImageResource(R.drawable.icon_task_lock_item);
                    }
                }
            } else {
                holder.taskIcon.setVisibility(View.GONE);
            }
            // A positive countdownMillis shows the countdown view started from that value; zero or
            // negative leaves it hidden by the reset at the top.
            if (item.getCountdownMillis() > 0) {
                holder.countdownView.setVisibility(View.VISIBLE);
                holder.countdownView.setCountDownTime(item.getCountdownMillis());
            }
            this.bindImageUrl(holder.previewImage, item.getImageUrl(),
                    R.drawable.oversea_main_page_sticker_placeholder);
            loadImage("sticker", item, position, String.valueOf(decalListBean.getIntId()),
                    item.getImageUrl(), holder.previewImage, ImageView.ScaleType.CENTER_CROP,
                    R.drawable.oversea_main_page_sticker_placeholder, layoutParams.width, layoutParams.height);
            // The background colour is set after the load starts; it shows behind transparent
            // parts of the sticker image.
            holder.previewImage
                    .setBackgroundColor(this.context.getResources().getColor(R.color.oversea_main_page_font_bg1));
            // Badges for stickers and templates are only set for non-oversea users, so for oversea
            // users badgeText keeps whatever visibility the recycled holder already had.
            if (!SystemUtils.isOverseaUser()) {
                if (decalListBean.isSetSubscript()) {
                    holder.badgeText.setVisibility(View.VISIBLE);
                    holder.badgeText.setText(R.string.oversea_main_page_new);
                    holder.badgeText.setBackgroundResource(R.drawable.oversea_main_page_new_bg);
                    holder.badgeText.setTextColor(this.context.getColor(R.color.white));
                } else {
                    holder.badgeText.setVisibility(View.GONE);
                }
            }
        } else if (this.materialType == 1) { // template
            VideoInfo videoInfo = (VideoInfo) tag;
            layoutParams.height = (int) resources.getDimension(R.dimen.oversea_main_page_item_template_height);
            layoutParams.width = (int) resources.getDimension(R.dimen.oversea_main_page_item_template_width);
            String gifFileUrl = videoInfo.getGifCoverFileUrl();
            // The view is keyed by the feed id rather than the image URL, so a rebind of the same
            // feed keeps the current image and any running animation.
            this.bindImageUrl(holder.previewImage, videoInfo.getmFeedId(),
                    R.drawable.oversea_main_page_template_placeholder);
            // When a GIF cover URL exists, the loader gets both the static image URL and the
            // animated URL; otherwise the plain loadImage path is used.
            if (!TextUtils.isEmpty(gifFileUrl)) {
                final VideoInfo finalVideoInfo = videoInfo;
                ImageLoader.getInstance().loadWithPreImage(this.context, item.getImageUrl(), gifFileUrl,
                        holder.previewImage, R.drawable.oversea_main_page_template_placeholder,
                        layoutParams.width, layoutParams.height, null, null,
                        new ImageLoader.OnBitmapDownloadListener() {
                            @Override
                            public void onResourceReady(Drawable drawable) {
                                holder.previewImage.setImageDrawable(drawable);
                                // Animated WebP and GIF results are started looping forever; only
                                // a non-animated result reports a success statistic, and any
                                // result marks the item loaded.
                                if (drawable instanceof WebpDrawable) {
                                    WebpDrawable webpDrawable = (WebpDrawable) drawable;
                                    webpDrawable.setLoopCount(-1);
                                    webpDrawable.start();
                                } else if (drawable instanceof GifDrawable) {
                                    GifDrawable gifDrawable = (GifDrawable) drawable;
                                    gifDrawable.setLoopCount(GifDrawable.LOOP_FOREVER);
                                    gifDrawable.start();
                                } else {
                                    // reportStatistics only sends a report when a start time was
                                    // recorded for this feed id; this branch does not call
                                    // markStartTime itself.
                                    reportStatistics("template", position, finalVideoInfo.getmFeedId(),
                                            ImageDownloadStatisticsHelper.ImageLoadStatus.SUCCESS, null);
                                }
                                finalItem.setLoaded(true);
                            }

                            @Override
                            public void onError(Exception e) {
                                // On failure the item is marked not loaded, so a later click
                                // reports loaded as false.
                                reportStatistics("template", position, finalVideoInfo.getmFeedId(),
                                        ImageDownloadStatisticsHelper.ImageLoadStatus.FAIL, e.getMessage());
                                finalItem.setLoaded(false);
                            }
                        });
            } else {
                loadImage("template", item, position, videoInfo.getmFeedId(), item.getImageUrl(),
                        holder.previewImage, ImageView.ScaleType.CENTER_CROP,
                        R.drawable.oversea_main_page_template_placeholder, layoutParams.width, layoutParams.height);
            }
            if (!SystemUtils.isOverseaUser()) {
                String badgeType = videoInfo.getBadgeType();
                if (!TextUtil.isEmpty(badgeType)) {
                    holder.badgeText.setVisibility(View.VISIBLE);
                    if (badgeType.equals("1")) {
                        holder.badgeText.setText(R.string.oversea_main_page_new);
                        holder.badgeText.setBackgroundResource(R.drawable.oversea_main_page_new_bg);
                        holder.badgeText.setTextColor(this.context.getColor(R.color.white));
                    } else {
                        holder.badgeText.setText(R.string.oversea_main_page_hot);
                        holder.badgeText.setBackgroundResource(R.drawable.oversea_main_page_hot_bg);
                        holder.badgeText.setTextColor(this.context.getColor(R.color.white));
                    }
                } else {
                    holder.badgeText.setVisibility(View.GONE);
                }
            }
        } else if (this.materialType == 7) { // music
            // Music cards reuse the theme's square size and the placeholder shared by fonts and
            // effects; their statistic id is the item's materialId.
            layoutParams.height = (int) resources.getDimension(R.dimen.oversea_main_page_item_theme_size);
            layoutParams.width = (int) resources.getDimension(R.dimen.oversea_main_page_item_theme_size);
            this.bindImageUrl(holder.previewImage, item.getImageUrl(), R.drawable.oversea_main_page_placeholder);
            loadImage("music", item, position, item.getMaterialId(), item.getImageUrl(),
                    holder.previewImage, ImageView.ScaleType.CENTER_CROP,
                    R.drawable.oversea_main_page_placeholder, layoutParams.width, layoutParams.height);
            if (item.getTaskId() > 0) {
                MaterialTaskBean taskBean = MaterialTaskManage.getInstance().getTask(item.getTaskId());
                if (taskBean == null) {
                    holder.taskIcon.setVisibility(View.GONE);
                } else {
                    if (1 == taskBean.getTaskStatus()) {
                        holder.taskIcon.setVisibility(View.GONE);
                        if (taskBean.getCountDownTime() <= 0) {
                            holder.taskIcon.setVisibility(View.VISIBLE);
                            holder.taskIcon.setImageResource(R.drawable.icon_task_lock_item);
                        } else {
                            holder.taskIcon.setVisibility(View.GONE);
                        }
                    } else if (3 == taskBean.getTaskStatus()) {
                        holder.taskIcon.setVisibility(View.GONE);
                    } else {
                        holder.taskIcon.setVisibility(View.VISIBLE);
                        holder.taskIcon.setImageResource(R.drawable.icon_task_lock_item);
                    }
                }
            } else {
                holder.taskIcon.setVisibility(View.GONE);
            }
            // A non-empty label is shown as the type text; empty or null hides it.
            if (!TextUtils.isEmpty(item.getLabel())) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(item.getLabel());
            } else {
                holder.typeText.setVisibility(View.GONE);
            }
        }
        // Written back once here so every branch's size changes take effect, including the
        // unchanged params for fonts, subtitles and effects.
        cardView.setLayoutParams(layoutParams);
        final Object param = clickBean;
        holder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position, imageLoaded and loaded values are read when the click happens,
                    // but position is the one captured at bind time, so it can be stale if items
                    // move without a rebind.
                    itemClickListener.onItemClick(position, materialType, param, v, imageLoaded, finalItem.loaded);
                }
            }
        });
    }

    /**
     * Records a start time keyed by id, then loads with the given scale and size; both callbacks
     * pass through reportStatistics and set the item's loaded flag.
     */
    private void loadImage(String source, ItemBean item, int position, String id, String url, ImageView imageView,
                           ImageView.ScaleType scaleType, int placeholder, int width, int height) {
        // The start time must be stored before the load begins, because a cached image can call
        // onResourceReady almost at once and reportStatistics drops the report if no start time
        // exists.
        ImageDownloadStatisticsHelper.getInstance().markStartTime(id,
                System.currentTimeMillis());
        ImageLoader.getInstance().loadWithScale(this.context, url, imageView, scaleType,
                placeholder, width, height, new ImageLoader.OnBitmapDownloadListener() {
                    @Override
                    public void onResourceReady(Drawable resource) {
                        // Only the first success flips the adapter-wide flag; later successes
                        // leave it true.
                        if (!imageLoaded) {
                            imageLoaded = true;
                        }
                        reportStatistics(source, position, id,
                                ImageDownloadStatisticsHelper.ImageLoadStatus.SUCCESS, null);
                        item.setLoaded(true);
                    }

                    @Override
                    public void onError(Exception e) {
                        reportStatistics(source, position, id,
                                ImageDownloadStatisticsHelper.ImageLoadStatus.FAIL,
                                e.getMessage());
                        item.setLoaded(false);
                    }
                });
    }

    /**
     * Logs the outcome and, if a start time exists for id, consumes it and reports elapsed
     * milliseconds with the source, position and materialType.
     */
    private void reportStatistics(String source, int position, String id,
                                  ImageDownloadStatisticsHelper.ImageLoadStatus status, String failReason) {
        Debugger.logDebug(TAG, "status:" + status + ", id :" + id + ", failReason:" + failReason);
        long startTime = ImageDownloadStatisticsHelper.getInstance().getStartTime(id);
        // A value of -1 means no start time is stored; consuming it right after reading means each
        // markStartTime yields at most one report. For example, a start at 1000 and an end at 1350
        // report time 350.
        if (startTime != -1) {
            ImageDownloadStatisticsHelper.getInstance().consumeStartTime(id);
            long endTime = System.currentTimeMillis();
            long time = endTime - startTime;
            Debugger.logDebug(TAG, "load time: oversea:" + ":" + id + ",start time:"
                    + startTime + ",endTime:" + endTime + ", time:" + time);
            ImageDownloadStatisticsHelper.getInstance().reportDownload("OverSeaMainActivity",
                    time, position, id, source, String.valueOf(this.materialType),
                    status, failReason);
        }
    }

    /**
     * Keeps the last bound URL as a view tag under key Integer.MAX_VALUE, so it can tell whether a
     * recycled view is being rebound to the same image or to a new one.
     */
    private void bindImageUrl(ImageView imageView, String imageUrl, int placeHolder) {
        // A null URL returns at once and leaves the view, its tag and any running load untouched.
        if (imageUrl == null) {
            return;
        }
        Object tag = imageView.getTag(Integer.MAX_VALUE);
        // If the URL changed, the pending load for this view is cancelled and the placeholder
        // shown, so a late result for the old item cannot land on the new one; the same URL keeps
        // the current image without a flash.
        if (tag instanceof String) {
            String oldUrl = (String) tag;
            if (!imageUrl.equals(oldUrl)) {
                Debugger.logDebug(TAG, "tryClearImage url changed.");
                ImageLoader.getInstance().cancelLoad(this.context, imageView);
                imageView.setImageResource(placeHolder);
            }
        } else {
            ImageLoader.getInstance().cancelLoad(this.context, imageView);
            imageView.setImageResource(placeHolder);
        }
        imageView.setTag(Integer.MAX_VALUE, imageUrl);
    }

    /**
     * A null list is ignored; otherwise the given list is stored by reference and the list's
     * current adapter is notified, which covers the case where this adapter is wrapped by a header
     * and footer adapter.
     */
    public void setItems(final List<ItemBean> items, boolean hasMore) {
        if (items == null) {
            return;
        }
        this.loadedPositions.clear();
        this.items = items;
        final RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
        recyclerAdapter.notifyDataSetChanged();
        // Posted so the header decision runs after the refresh is queued; it is applied only when
        // the list's adapter is a PullToLoadAdapter.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (items != null && recyclerAdapter instanceof PullToLoadAdapter) {
                    PullToLoadAdapter pullToLoadAdapter = (PullToLoadAdapter) recyclerAdapter;
                    // Minimum item count before the header shows: 2 for type 3, 3 for types 6, 1
                    // and 7, and 4 otherwise. For example, three templates show the header while
                    // three fonts do not.
                    int itemCount = 4;
                    if (materialType == 3) {
                        itemCount = 2;
                    } else if (materialType == 6
                            || materialType == 1
                            || materialType == 7) {
                        itemCount = 3;
                    }
                    boolean headerVisible = items.size() >= itemCount;
                    pullToLoadAdapter.setHeaderVisible(headerVisible);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; setItems never stores null, so this covers only the initial
        // state.
        if (this.items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getLayoutHeight() {
        Resources resources = this.context.getResources();
        float height = resources.getDimension(R.dimen.oversea_main_page_item_width);
        if (this.materialType == 3) {
            height = resources.getDimension(R.dimen.oversea_main_page_item_sticker_height);
        } else if (this.materialType == 1) {
            height = resources.getDimension(R.dimen.oversea_main_page_item_template_height);
        } else if (this.materialType == 6
                || this.materialType == 7) {
            height = resources.getDimension(R.dimen.oversea_main_page_item_theme_size);
        }
        return (int) height;
    }


    /**
     * Finds the last visible item whose horizontal center lies within the screen width.
     *
     * @return the position, or -1 if there is none
     */
    public int findLastHalfVisibleItem() {
        if (this.items == null) {
            return -1;
        }
        // The end position is clamped to the last data index so that positions belonging to footer
        // views are never treated as items.
        int startPos = this.layoutManager.findFirstVisibleItemPosition();
        int endPos = Math.min(this.layoutManager.findLastVisibleItemPosition(), this.items.size() - 1);
        int result = -1;
        if (startPos != -1 && endPos != -1) {
            if (this.materialType == 3) {
                Debugger.logDebug(TAG, "visibleEndIndex:" + endPos + ",visibleStartIndex:" + startPos);
            }
            int screenWidth = ScreenUtils.getScreenWidth();
            // Scans from the right and returns the first view whose horizontal centre is at or
            // left of the screen width. For example, with screen width 1080 a view at x 1000 and
            // width 200 has centre 1100 and is skipped, while one at x 780 has centre 880 and is
            // returned.
            for (int pos = endPos; pos >= startPos; pos--) {
                View view = this.layoutManager.findViewByPosition(pos);
                int location[] = new int[2];
                // Positions in the visible range can still lack a view, for example during layout;
                // those are skipped rather than ending the search.
                if (view != null) {
                    view.getLocationOnScreen(location); //获取当前控件在屏幕中的位置
                    if (location[0] + view.getWidth() / 2 <= screenWidth) {
                        result = pos;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Finds the first visible item whose horizontal center lies to the right of the screen's left edge.
     *
     * @return the position, or -1 if there is none
     */
    public int findFirstHalfVisibleItem() {
        int startPos = layoutManager.findFirstVisibleItemPosition();
        // The same clamp as the method above; unlike that method, this one has no null check on
        // items before calling size().
        int endPos = Math.min(layoutManager.findLastVisibleItemPosition(), items.size() - 1);
        int result = -1;
        if (startPos != -1 && endPos != -1) {
            // Scans from the left and returns the first view whose centre lies right of the
            // screen's left edge. For example, a view at x -120 and width 200 has centre -20 and
            // is skipped, while one at x -80 has centre 20 and is returned.
            for (int pos = startPos; pos <= endPos; pos++) {
                View view = layoutManager.findViewByPosition(pos);
                int location[] = new int[2];
                if (view != null) {
                    view.getLocationOnScreen(location);
                    if (this.materialType == 5) {
                        Debugger.logDebug(TAG, "findFirstHalfVisibleItem x= " + location[0] + ",pos:" + pos);
                    }
                    if (location[0] + view.getWidth() / 2 > 0) {
                        //图片的中间点位于屏幕内显示了
                        result = pos;
                        break;
                    }
                }
            }
        }
        return result;

    }

    /**
     * Item data of a material entry
     */
    public static class ItemBean {
        /**
         * The URL used by most types for loading and for the bindImageUrl tag; themes and
         * templates with an animated cover take their keys from data instead.
         */
        private String imageUrl;
        /**
         * The type-specific object cast in onBindViewHolder and handed unchanged to the click
         * listener.
         */
        private Object data;
        /**
         * Only read for stickers, where a positive value marks the item as locked.
         */
        private long lockTimestamp;
        /**
         * Used as the countdown view's start value when positive.
         */
        private long countdownMillis;
        /**
         * A positive id makes onBindViewHolder look up the task in MaterialTaskManage to decide
         * the lock icon.
         */
        private long taskId;
        /**
         * Used as the statistics id for music items.
         */
        private String materialId;
        private String label;
        /**
         * Set by the load callbacks and reported on click; it starts false and goes back to false
         * on a load error.
         */
        private boolean loaded;

        public long getTaskId() {
            return taskId;
        }

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }

        public long getLockTimestamp() {
            return lockTimestamp;
        }

        public void setLockTimestamp(long lockTimestamp) {
            this.lockTimestamp = lockTimestamp;
        }

        public long getCountdownMillis() {
            return countdownMillis;
        }

        public void setCountdownMillis(long countdownMillis) {
            this.countdownMillis = countdownMillis;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public String getMaterialId() {
            return materialId;
        }

        public void setMaterialId(String id) {
            this.materialId = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }
    }

}
