/*
 * Shows one video feed item from search results as a card. The constructor looks up the child
 * views and attaches click handlers. bind() fills the views from the item's VideoFeedVO and starts
 * loading the cover and avatar images. onClick() builds a "click" statistics event and then either
 * asks for playback through notifyPlay() or opens the author's personal page. bind() stores the
 * item in feedVO and its position in position4, and both click paths and the long-press copy read
 * them, so any interaction before the first bind is ignored by their null checks.
 */
package com.coloros.videoeditor.template.viewholder.searchviewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.NumberFormatUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;
import com.coloros.videoeditor.template.user.PersonalPageActivity;
import com.coloros.videoeditor.template.viewholder.searchviewholder.base.SearchBaseViewHolder;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Card holder for a search result that carries a VideoFeedVO, and also the click listener for its
 * own child views, so one onClick() tells the views apart by id.
 */
public class SearchVideoFeedVOViewHolder extends SearchBaseViewHolder<SearchBaseData<VideoFeedVO>> implements View.OnClickListener {
    private ImageView coverImageView;
    private View coverLayout;
    private SuitableSizeG2TextView titleView;
    private ImageView avatarView;
    private SuitableSizeG2TextView useCountView;
    private SuitableSizeG2TextView clipCountView;
    private FrameLayout playArea;
    private ProgressBar playLoading;
    /**
     * Item set by the latest bind(); may be null, and each handler returns early in that case.
     */
    private VideoFeedVO feedVO;
    /**
     * Placeholder background picked from the item's view type; it keeps its previous value when a
     * view type matches no branch in bind().
     */
    private int defaultBgResId;
    private RelativeLayout recommendLabelLayout;
    private RelativeLayout adLabelLayout;
    private SuitableSizeG2TextView recommendLabelText;
    private SuitableSizeG2TextView adLabelText;
    /**
     * Chooses which tab id and extra author fields the click event carries, and whether bind()
     * shows the review-status row; starts as true.
     */
    private boolean useDefaultTab = true;
    private String tabId;
    private String talentTabId;
    private List<VideoFeedVO> mFeedList = new ArrayList<>();
    private StartTemplatePlayListener startPlayListener;
    private ReportClickListener reportClickListener;
    private View userNameSplit;
    private RelativeLayout reviewLayout;
    private SuitableSizeG2TextView reviewText;
    private RelativeLayout itemRootView;
    private RelativeLayout useCountLayout;
    /**
     * Adapter position from the latest bind(), reported as "position" in click events.
     */
    private int position4;
    private String experienceId;
    private String experienceParameter;
    private Handler handler = new Handler();
    /**
     * Last drawable delivered by the cover image loader, kept so the animated cover stays
     * referenced after it is set.
     */
    private Drawable currentDrawable;
    /**
     * Corner radius in pixels for the rounded cover, read once from resources in the constructor.
     */
    private int cornerRadius;
    private boolean pendingRefresh = false;

    private Context context;
    private TemplateStatistics statistics;
    private SuitableSizeG2TextView badgeView;

    public SearchVideoFeedVOViewHolder(View itemView, int viewType, Context context, TemplateStatistics statistics) {
        super(itemView, viewType);
        this.statistics = statistics;
        this.coverImageView = itemView.findViewById(R.id.template_image_view);
        this.coverLayout = itemView.findViewById(R.id.template_image_layout);
        this.titleView = itemView.findViewById(R.id.template_title);
        this.avatarView = itemView.findViewById(R.id.user_avatar);
        this.useCountView = itemView.findViewById(R.id.use_count);
        FontSizeAdaptiveHelper.applyAutoSize(useCountView, 11, 8);
        this.clipCountView = itemView.findViewById(R.id.clip_count);
        FontSizeAdaptiveHelper.applyAutoSize(clipCountView, 11, 8);
        this.playArea = itemView.findViewById(R.id.feed_vo_play_area);
        this.playLoading = itemView.findViewById(R.id.feed_vo_play_loading);
        this.recommendLabelLayout = itemView.findViewById(R.id.recommend_label_layout);
        this.adLabelLayout = itemView.findViewById(R.id.ad_label_layout);
        this.recommendLabelText = itemView.findViewById(R.id.recommend_label_text);
        this.adLabelText = itemView.findViewById(R.id.ad_label_text);
        this.userNameSplit = itemView.findViewById(R.id.user_name_split);
        this.reviewLayout = itemView.findViewById(R.id.review_layout);
        this.reviewText = itemView.findViewById(R.id.review_text);
        this.itemRootView = itemView.findViewById(R.id.item_root_view);
        this.useCountLayout = itemView.findViewById(R.id.use_count_layout);
        this.badgeView = itemView.findViewById(R.id.oversea_item_tv_badge);

        // The cover accepts both taps and, on compatible systems, long presses.
        coverImageView.setOnClickListener(this);

        // The long press is registered only when SystemUtils.isCompatible() returns true; it
        // copies the feed id to the clipboard, vibrates and shows a toast with the copied id.
        if (SystemUtils.isCompatible()) {
            coverImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (feedVO == null) {
                        // Returning true consumes the long press even with no item bound, so no
                        // tap is delivered after it.
                        return true;
                    }
                    ClipboardManager manager = (ClipboardManager) itemView.getContext().getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    if (manager != null) {
                        // The feed id is stored as plain text under the label
                        // "TemplateTypeViewHolder".
                        ClipData clipData = ClipData.newPlainText("TemplateTypeViewHolder", feedVO.getFeedId());
                        manager.setPrimaryClip(clipData);

                        Vibrator vibrator = (Vibrator) itemView.getContext()
                                .getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            // Vibrates for 100 milliseconds to confirm the copy.
                            vibrator.vibrate(100);
                        }
                        String text = itemView.getContext().getString(R.string.has_copied_to_clipboard) + ": "
                                + feedVO.getFeedId();
                        ScreenUtils.showToast(itemView.getContext(), text, Toast.LENGTH_LONG);
                    }
                    return true;
                }
            });
        }

        titleView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        useCountLayout.setOnClickListener(this);
        playArea.setOnClickListener(this);
        this.context = context;
        // getDimension returns a float pixel value; the cast drops the fraction, so 12.6 px
        // becomes 12.
        cornerRadius = (int) this.context.getResources().getDimension(R.dimen.template_recyclerview_item_radius);

    }

    /**
     * Fills the card in a fixed order: padding, counters and badge by video type, then title,
     * review status, label, and finally the image loads. The image loads need defaultBgResId,
     * which is set just before them.
     */
    @Override
    public void bind(SearchBaseData<VideoFeedVO> searchBaseData, int position) {
        View rootView = getView().findViewById(R.id.item_root_view);
        // The first two positions drop their top padding; the other padding values are kept.
        if (position == 0 || position == 1) {
            rootView.setPadding(rootView.getPaddingLeft(), 0, rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
        // feedVO is assigned before the null check, so an empty item also clears the item the
        // click handlers will use.
        feedVO = searchBaseData.getData();
        position4 = position;
        if (feedVO == null) {
            return;
        }
        // Video types 0 and 4 show usage and clip counts plus an optional badge, type 1 shows the
        // play count, and every other type hides all counters.
        if (feedVO.getVideoType() == 0 || feedVO.getVideoType() == 4) {
            clipCountView.setVisibility(View.VISIBLE);
            useCountView.setMaxWidth((int) context.getResources().getDimension(R.dimen.template_user_name_max_width));
            // The raw usage picks the plural form and the formatted count fills it in, so a usage
            // of 1 selects the singular wording.
            if (feedVO.getUsage() > 0) {
                useCountView.setText(context.getResources().getQuantityString(
                                R.plurals.template_usage_number,
                                feedVO.getUsage(),
                                NumberFormatUtil.formatCount(feedVO.getUsage())));
                useCountView.setVisibility(View.VISIBLE);
                userNameSplit.setVisibility(View.GONE);
                useCountLayout.setVisibility(View.VISIBLE);
            } else {
                useCountView.setVisibility(View.GONE);
                userNameSplit.setVisibility(View.GONE);
                useCountLayout.setVisibility(View.GONE);
            }
            // A stored clip size of 0 falls back to counting the entries of the editable-clip JSON
            // array; for example, a two-element array shows 2 clips.
            int clipSize = feedVO.getEditableClipSize();
            if (clipSize == 0) {
                JSONArray jsonArray = null;
                try {
                    if (!TextUtils.isEmpty(feedVO.getEditableClip())) {
                        jsonArray = new JSONArray(feedVO.getEditableClip());
                        clipCountView.setText(context
                                .getResources()
                                .getQuantityString(
                                        R.plurals.template_clip_size,
                                        jsonArray.length(),
                                        jsonArray.length()));
                    } else {
                        // An empty editable-clip string shows 0 clips.
                        clipCountView.setText(context
                                .getResources()
                                .getQuantityString(
                                        R.plurals.template_clip_size,
                                        0,
                                        0));
                    }

                } catch (JSONException e) {
                    // On a JSONException the clip count text is not updated in this bind.
                    e.printStackTrace();
                }
            } else {
                clipCountView.setText(context
                        .getResources()
                        .getQuantityString(
                                R.plurals.template_clip_size,
                                clipSize,
                                clipSize));
            }
            // The badge is handled only while the "pref_open_message_remind" preference is on,
            // which is its default; when the preference is off, bind() leaves the badge visibility
            // unchanged.
            if (VideoUtils.getBoolean(context, "pref_open_message_remind", true)){
                String badgeType = feedVO.getBadgeType();
                if(!TextUtil.isEmpty(badgeType)){
                    badgeView.setVisibility(View.VISIBLE);
                    // Badge type "1" gets the "new" style with white text; every other non-empty
                    // type gets the "hot" style with dark text.
                    if (badgeType.equals("1")) {
                        badgeView.setText(R.string.oversea_main_page_new);
                        badgeView.setBackgroundResource(R.drawable.oversea_main_template_new_bg);
                        badgeView.setTextColor(badgeView.getContext().getColor(R.color.white));
                    } else {
                        badgeView.setText(R.string.oversea_main_page_hot);
                        badgeView.setBackgroundResource(R.drawable.oversea_main_template_hot_bg);
                        badgeView.setTextColor(badgeView.getContext().getColor(R.color.soloop_black));
                    }
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            }
        } else if (feedVO.getVideoType() == 1){
            clipCountView.setVisibility(View.GONE);
            // Type 1 items use the narrower course width limit for the count text.
            useCountView.setMaxWidth((int) context.getResources().getDimension(R.dimen.template_user_name_course_max_width));
            if (feedVO.getPlayCount() > 0) {
                useCountView.setText(context.getResources().getQuantityString(
                        R.plurals.template_play_number, feedVO.getPlayCount(),
                        NumberFormatUtil.formatCount(feedVO.getPlayCount())));
                useCountView.setVisibility(View.VISIBLE);
                useCountLayout.setVisibility(View.VISIBLE);
            } else {
                useCountView.setVisibility(View.GONE);
                useCountLayout.setVisibility(View.GONE);
            }
            userNameSplit.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
        } else {
            clipCountView.setVisibility(View.GONE);
            // Types other than 0, 1 and 4 show no counters and no badge.
            useCountView.setMaxWidth((int) context.getResources().getDimension(R.dimen.template_user_name_course_max_width));
            userNameSplit.setVisibility(View.GONE);
            useCountLayout.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
        }

        titleView.setText(feedVO.getTitle());
        // An empty title is hidden rather than shown as a blank line.
        titleView.setVisibility(TextUtil.isEmpty(feedVO.getTitle())? View.GONE : View.VISIBLE);
        // The avatar is hidden for every item, yet its image is still loaded at the end of bind().
        avatarView.setVisibility(View.GONE);
        // The review row is handled only outside the default tab. A negative material status shows
        // "not available" and takes precedence over the resource status.
        if (!useDefaultTab) {
            if (feedVO.getMaterialStatus() < 0) {
                reviewLayout.setVisibility(View.VISIBLE);
                reviewText.setText(R.string.resource_not_available);
                reviewText.setTextColor(context.getColor(R.color.template_review_fail_text_color));
            } else {
                // Resource status 1 hides the row, 0 shows it as pending in black, and 2 shows it
                // as failed; any other status leaves the row as it was.
                if (feedVO.getVideoResourceStatus() == 1) {
                    reviewLayout.setVisibility(View.GONE);
                } else if (feedVO.getVideoResourceStatus() == 0) {
                    reviewLayout.setVisibility(View.VISIBLE);
                    reviewText.setText(R.string.wait_to_review);
                    reviewText.setTextColor(Color.BLACK);
                } else if (feedVO.getVideoResourceStatus() == 2) {
                    reviewLayout.setVisibility(View.VISIBLE);
                    reviewText.setText(R.string.review_fail);
                    reviewText.setTextColor(context.getColor(R.color.template_review_fail_text_color));
                }
            }

        }

        // Label type 0 shows the recommend label and 1 shows the ad label; other types leave both
        // layouts unchanged, and a null label hides both.
        if (feedVO.getLabel() != null) {
            if (feedVO.getLabelType() == 0) {
                recommendLabelLayout.setVisibility(View.VISIBLE);
                adLabelLayout.setVisibility(View.GONE);
                recommendLabelText.setText(feedVO.getLabel());
            } else if (feedVO.getLabelType() == 1) {
                adLabelLayout.setVisibility(View.VISIBLE);
                recommendLabelLayout.setVisibility(View.GONE);
                adLabelText.setText(feedVO.getLabel());
            }
        } else {
            recommendLabelLayout.setVisibility(View.GONE);
            adLabelLayout.setVisibility(View.GONE);
        }

        // The cover URL is stored on the view under the item image tag key.
        coverImageView.setTag(R.id.template_recycle_item_image_tag,feedVO.getCoverFileUrl());
        // The view type picks the placeholder aspect ratio: 0 is 1:1, 1 is 4:3, 2 is 3:4, 3 is
        // 16:9 and 4 is 9:16.
        if (feedVO.getViewType() == 3) {
            defaultBgResId = R.drawable.template_default_bg_16_9;
        } else if (feedVO.getViewType() == 1) {
            defaultBgResId = R.drawable.template_default_bg_4_3;
        }else if (feedVO.getViewType() == 0) {
            defaultBgResId = R.drawable.template_default_bg_1_1;
        }else if(feedVO.getViewType() == 2){
            defaultBgResId = R.drawable.template_default_bg_3_4;
        }else if (feedVO.getViewType() == 4) {
            defaultBgResId = R.drawable.template_default_bg_9_16;
        }
        // Integer.MAX_VALUE is accepted as a setTag key because its top byte, 0x7F, is that of
        // application resource ids.
        coverImageView.setTag(Integer.MAX_VALUE, feedVO.getFeedId());

        // When an animated cover URL is present, the static cover is passed as the pre-image
        // together with the view's layout size; otherwise only the static cover is loaded with
        // rounded corners.
        if (!TextUtils.isEmpty(feedVO.getGifCoverFileUrl())) {
            ViewGroup.LayoutParams layoutParams = coverImageView.getLayoutParams();
            ImageLoader.getInstance().loadWithPreImage(
                    context,
                    feedVO.getCoverFileUrl(),
                    feedVO.getGifCoverFileUrl(),
                    coverImageView,
                    defaultBgResId,
                    layoutParams.width,
                    layoutParams.height,
                    cornerRadius,
                    null,
                    new ImageLoader.OnBitmapDownloadListener() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            currentDrawable = drawable;
                            coverImageView.setImageDrawable(currentDrawable);
                            if (drawable instanceof GifDrawable){
                                GifDrawable gifDrawable = (GifDrawable) drawable;
                                // A loop count of -1 makes the GIF repeat forever; the animation
                                // is started by hand after the drawable is set on the view.
                                gifDrawable.setLoopCount(-1);
                                gifDrawable.start();
                            }
                            if (drawable instanceof WebpDrawable){
                                WebpDrawable webpDrawable = (WebpDrawable)drawable;
                                // The same endless looping is applied to animated WebP covers.
                                webpDrawable.setLoopCount(-1);
                                webpDrawable.start();
                            }
                        }
                    });
        } else {
            ImageLoader.getInstance().loadRoundedWithListener(context,feedVO.getCoverFileUrl(),
                    coverImageView, cornerRadius, defaultBgResId, new ImageLoader.OnBitmapDownloadListener() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            currentDrawable = drawable;
                            coverImageView.setImageDrawable(currentDrawable);
                        }
                    });
        }

        // The default avatar drawable is passed for both drawable arguments.
        ImageLoader.getInstance().loadWithDrawablesAndPriority(
                context,
                feedVO.getSourceAvatarUrl(),
                avatarView,
                context.getResources().getDrawable(R.drawable.template_default_avatar),
                context.getResources().getDrawable(R.drawable.template_default_avatar),
                true
        );

    }

    /**
     * Fast repeated clicks and clicks with no bound item are dropped. Otherwise the common event
     * parameters are filled in first, and the view id then decides the item_id, how the event is
     * reported and what happens next.
     */
    @Override
    public void onClick(View view) {
        if (ClickUtil.isFastClick()) return;
        if (feedVO == null) return;
        StatisticsEvent statisticsEvent = statistics.createEvent("click");
        // The default tab reports tabId; otherwise talentTabId is reported together with the
        // author's user type and id.
        if (useDefaultTab) {
            statisticsEvent.putParam("tab_id", tabId);
        } else {
            statisticsEvent.putParam("tab_id", talentTabId);
            statisticsEvent.putParam("is_talent", String.valueOf(feedVO.getSourceUserType()));
            statisticsEvent.putParam("viewee_soloop_id", feedVO.getSourceSoloopId());
        }
        // A null or empty experience id or parameter is sent as an empty string.
        statisticsEvent.putParam("experience_id", TextUtils.isEmpty(experienceId) ? "" : experienceId);
        statisticsEvent.putParam("experience_parameter", !TextUtils.isEmpty(experienceParameter) ? experienceParameter : "");
        statisticsEvent.putParam("position", String.valueOf(position4));
        statisticsEvent.putParam("template_id", feedVO.getFeedId());
        statisticsEvent.putParam("fun_type", "template");
        // is_dynamic is "true" exactly when the item has an animated cover URL.
        statisticsEvent.putParam("is_dynamic", TextUtil.isEmpty(feedVO.getGifCoverFileUrl())?String.valueOf(false):String.valueOf(true));

        // Cover and play-area taps are reported through reportClickListener, which must be set
        // before such a tap; the other branches report directly through statistics.
        if (view.getId() == R.id.template_image_view || view.getId() == R.id.feed_vo_play_area) {
            statisticsEvent.putParam("item_id", "template");
            reportClickListener.onReport(statisticsEvent);
            String badgeType = feedVO.getBadgeType();
            if(!TextUtil.isEmpty(badgeType)){
                switch (badgeType){
                    case "1":
                        break;
                    case "2":
                        break;
                }
            }
            // Cover and play-area taps ask for playback after the report is made.
            notifyPlay();
        } else if (view.getId() == R.id.template_title) {
            statisticsEvent.putParam("item_id", "title");
            statistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
            notifyPlay();
        } else if ((view.getId() == R.id.user_name || view.getId() == R.id.user_avatar) && useDefaultTab) {
            Intent intent = new Intent();
            intent.setClass(itemView.getContext(), PersonalPageActivity.class);

            intent.putExtra("source_user_avatar", feedVO.getSourceAvatarUrl());
            intent.putExtra("source_username", feedVO.getSourceUserName());
            intent.putExtra("source_user_soloop_id", feedVO.getSourceSoloopId());
            intent.putExtra("source_user_type", feedVO.getSourceUserType());

            // The entry source tells whether the page was opened from the nickname or from the
            // head picture.
            if (view.getId() == R.id.user_name) {
                statisticsEvent.putParam("item_id", "nickname");
                statistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
                intent.putExtra("enter_source", "home_nickname");
            } else if (view.getId() == R.id.user_avatar) {
                statisticsEvent.putParam("item_id", "head_picture");
                statistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
                intent.putExtra("enter_source", "home_head");
            }
            intent.putExtra("enter_source_tab", tabId);
            itemView.getContext().startActivity(intent);
        } else if (view.getId() == R.id.use_count_layout) {
            statisticsEvent.putParam("item_id", "use");
            statistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
            notifyPlay();
        }
    }


    /**
     * Changes only the top padding of the holder's view and keeps the other three.
     */
    public void setRootPaddingTop(int paddingTop) {
        getView().setPadding(getView().getPaddingLeft(), paddingTop, getView().getPaddingRight(), getView().getPaddingBottom());
    }

    /**
     * Calls the play listener if one is set, then always posts an empty value on the
     * "click_template_play" bus channel; the empty value only signals that a play was requested.
     */
    private void notifyPlay(){
        if (startPlayListener != null) {
            startPlayListener.onStartPlay(feedVO);
        }
        LiveDataBus.get().with("click_template_play").setValue("");
    };

    /**
     * Receives the bound item when the user taps to play it.
     */
    public interface StartTemplatePlayListener {
        void onStartPlay(VideoFeedVO videoFeedVO);
    }

    public void setStartTemplatePlayListener(StartTemplatePlayListener listener) {
        startPlayListener = listener;
    }

    public void setReportClickListener(ReportClickListener listener) {
        reportClickListener = listener;
    }

    /**
     * Receives the cover and play-area click events so the caller can report them.
     */
    public interface ReportClickListener {
        void onReport(StatisticsEvent statisticsEvent);
    }
}
