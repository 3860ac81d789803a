/*
 * Renders one template card in a feed list, plays a muted preview of it, and opens the template
 * play screen when the card is tapped. bindItemCount fills the views from one VideoFeedVO and must
 * run before startPlay, onClick or the cover callbacks, which all read that item. Autoplay goes
 * through the shared MediaPlayerWrapper, and its callbacks arrive in mPlayerListener. A Handler
 * re-checks the player position until MAX_PLAY_DURATION is reached, and stopPlayWithType releases
 * the player and restores the cover. Clicks report statistics and then startTemplatePlay hands the
 * whole list and the chosen index to TemplatePlayActivity.
 */
package com.coloros.videoeditor.template.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.coloros.common.data.CameraInfo;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.ui.TemplateGuideClickLayout;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.MediaPlayer.IMediaPlayerStateListener;
import com.coloros.common.utils.MediaPlayer.MediaErrorBean;
import com.coloros.common.utils.MediaPlayer.MediaPlayerState;
import com.coloros.common.utils.MediaPlayer.MediaPlayerWrapper;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.NumberFormatUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.TemplateListFragment;
import com.coloros.videoeditor.template.TemplatePlayActivity;
import com.coloros.videoeditor.template.UndertakeMaterialActivity;
import com.coloros.videoeditor.template.pojo.CommonDataWrapper;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.templatefilter.TemplateFilterActivity;
import com.coloros.videoeditor.template.ui.ClickMaskGuideView;
import com.coloros.videoeditor.template.user.PersonalPageActivity;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.reflect.TypeToken;
import com.pribelio.consumer.ImageDownloadStatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;
import com.pribelio.statistic.impl.UGCTemplateStatistic;

import java.util.List;

/**
 * 模板item
 *
 */
public class TemplateTypeViewHolder extends BaseTypeViewHolder<VideoFeedVO> implements View.OnClickListener,
        LifecycleObserver {

    /**
     * Log tag, also used as the label of the clip that a long press copies.
     */
    private static final String TAG = "TemplateTypeViewHolder";

    /**
     * Autoplay cap in milliseconds (10 s). checkPlayTime stops playback once the player position
     * reaches it, and both the stop and click events report it as max_play_duration.
     */
    private static final long MAX_PLAY_DURATION = 10 * 1000;

    /**
     * Badge type that shows the "new" badge with white text and maps to partner flag 3 in click
     * statistics. Any other non-empty badge type gets the "hot" style when the card is bound.
     */
    private static final String MATERIAL_POPULARITY = "1";

    /**
     * Badge type that maps to partner flag 4 in click statistics. When the card is bound it falls
     * into the "hot" branch, like every value other than MATERIAL_POPULARITY.
     */
    private static final String MATERIAL_EXPERIENCES = "2";

    /**
     * Receives state codes from this holder. It gets 1 when the preview is showing, 5 on
     * completion and 4 on error. It gets 0 when there is nothing to play or when the cap stops
     * playback.
     */
    public interface OnCurrentPlayVideoFeedVOListener {
        void onPlayStateChanged(VideoFeedVO data, int state);
    }

    /**
     * Adapter position of the bound item. It is reported in statistics, picks the top-three rank
     * icon, and is posted on the click_template_play bus after launch.
     */
    private int position; //位置

    private int currentPage;

    private View mTemplateImageLayout;

    private ImageView mTemplateImageView;

    private SuitableSizeG2TextView mTitleView; //模板标题

    private ImageView mAvatarView;

    private SuitableSizeG2TextView mUseCountView; //使用人数

    private SuitableSizeG2TextView mClipCountView;//可编辑片段数量

    private FrameLayout mPlayArea;

    private ProgressBar mPlayLoading;

    private CardView mPlayViewArea;

    private PlayerView mPlayerView;



    private RelativeLayout mRecommendLabelLayout; //推荐标签布局

    private RelativeLayout mAdLabelLayout; //广告标签布局

    private SuitableSizeG2TextView mRecommendLabelText; //推荐标签文本

    private SuitableSizeG2TextView mAdLabelText; //广告标签文本

    private View mUserNameSplit;

    private ImageView mIconTopView; //ugc模版 视频封面图标
    private SuitableSizeG2TextView mIconTopText; //ugc模版 导出排名

    private RelativeLayout mReviewLayout; //待审核布局

    private SuitableSizeG2TextView mReviewText; //待审核文本

    private RelativeLayout mItemRootView; //模板item布局

    private RelativeLayout mUseCountLayout; //使用人数布局


    //海外素材关联的角标文本
    private SuitableSizeG2TextView mOverseaBadge;

    /**
     * Scale type from the layout. hideRankViews restores it because the UGC rank branch switches
     * the cover to FIT_XY, and the holder may be rebound to another item.
     */
    private ImageView.ScaleType mDefaultScaleType;


    private Context mContext;

    private VideoFeedVO mVideoFeedVO;

    /**
     * List the bound item came from. startTemplatePlay hands it to the play screen together with
     * the item's index.
     */
    private List<VideoFeedVO> mVideoFeedVOList;

    private String mTabId;

    /**
     * Used as the tab id in click statistics when the card is not clickable, and passed to the
     * play screen as personal_type__id.
     */
    private String mSoloopId;

    private TemplateStatistics mStatistics;
    /**
     * False on the personal page. It turns on the review-status row when the card is bound and
     * switches statistics and extras to mSoloopId. It also blocks opening the personal page from a
     * name or avatar click.
     */
    private boolean mClickable;

    private OnCurrentPlayVideoFeedVOListener playStateListener;

    public void setPlayStateListener(OnCurrentPlayVideoFeedVOListener listener) {
        playStateListener = listener;
    }

    /**
     * Set by onPlaying and never cleared in this class. It lets a click made without active
     * autoplay report preparedPosition as the played duration.
     */
    private boolean hasPlayed = false;

    /**
     * Holds the player's duration as read in onPrepared. Its only use is as the fallback
     * auto_play_duration in click statistics.
     */
    private long preparedPosition;

    /**
     * True from the first onPlaying until stopPlayWithType. The delayed time check acts only while
     * it is set, and onClick copies it before stopping in order to report is_auto_play.
     */
    private boolean autoPlayStarted;

    /**
     * Remaining time to the cap, as last computed by checkPlayTime.
     */
    private long playTimeout = MAX_PLAY_DURATION;

    /**
     * Placeholder drawable picked from the item's view type when the card is bound. A view type
     * outside 0 to 4 keeps the value from the previous binding.
     */
    private int defaultBgRes;

    private int mCornerRadius;

    private TemplateGuideClickLayout mGuideLayout;

    /**
     * Assigned only in the image loader callbacks, so until the new cover is ready it still holds
     * the previous one, or null.
     */
    private Drawable coverDrawable; // 可能是静态图片，也可能是gif图片

    /**
     * 标记GIF封面当前是否可见，不可见需要暂停
     */
    private boolean gifVisible = true;

    /**
     * Handler bound to the looper of the thread that creates the holder. It only carries the
     * play-time check, and every stop or onPlaying clears all of its callbacks.
     */
    private Handler handler = new Handler();

    /**
     * Becomes true the first time a static cover is ready and is not reset on rebinding. It is
     * reported as pic_load_status on click.
     */
    private boolean picLoaded = false;

    /**
     * Set through setOapsUrl and forwarded unchanged to the play screen as oaps_url.
     */
    private String oapsUrl;

    private CommonDataWrapper mCommonData;
    private String mExperienceId;//实验组Id
    private String mExperienceParameter;
    private String entrance;
    private String cameraStartFrom;
    //相机信息
    private CameraInfo cameraInfo;

    /**
     * Wall-clock time of the latest startPlay. The stop event reports firstPlayTime minus this
     * value as load_duration.
     */
    private long startPlayTime = 0;
    private long firstPlayTime = 0;
    private String mFrom;

    /**
     * Shared player instance, taken in the constructor and again in startPlay. It is set to null
     * after stopPlayWithType releases it.
     */
    private MediaPlayerWrapper playerWrapper;

    /**
     * 构造函数
     *
     * @param context             context
     * @param view                视图数据
     * @param statistics          数据统计对象
     * @param tabId               来源tab id
     * @param experienceId        实验组Id
     * @param experienceParameter 实验组Parameter
     * @param soloopId            不可点击时使用的tab id
     * @param from                来源页面
     * @param cameraInfo          相机信息
     * @param clickable           是否可点击
     * @param commonData          公用数据对象
     */
    public TemplateTypeViewHolder(Context context, View view, TemplateStatistics statistics, String tabId, String experienceId, String experienceParameter,
                                  String soloopId, String from, CameraInfo cameraInfo, boolean clickable, CommonDataWrapper commonData) {
        // Every view lookup happens once here, and bindItemCount only changes their content. The
        // rank icon views are null-checked later, so a layout without them still works.
        super(view);
        mTemplateImageView = view.findViewById(R.id.template_image_view);
        // Captured before any binding can change it, so hideRankViews has the layout's own value
        // to restore.
        mDefaultScaleType = mTemplateImageView.getScaleType();
        mTemplateImageLayout = view.findViewById(R.id.template_image_layout);
        mTitleView = view.findViewById(R.id.template_title);

        mAvatarView = view.findViewById(R.id.user_avatar);

        mUseCountView = view.findViewById(R.id.use_count);
        // The count text auto-sizes between 11 and 8 units to fit the row.
        FontSizeAdaptiveHelper.applyAutoSize(mUseCountView, 11, 8);

        mClipCountView = view.findViewById(R.id.clip_count);
        FontSizeAdaptiveHelper.applyAutoSize(mClipCountView, 11, 8);



        mPlayArea = view.findViewById(R.id.feed_vo_play_area);
        mPlayLoading = view.findViewById(R.id.feed_vo_play_loading);
        mPlayViewArea = view.findViewById(R.id.feed_vo_play_view_area);
        mPlayerView = view.findViewById(R.id.feed_vo_player_view);

        mRecommendLabelLayout = view.findViewById(R.id.recommend_label_layout);
        mAdLabelLayout = view.findViewById(R.id.ad_label_layout);
        mRecommendLabelText = view.findViewById(R.id.recommend_label_text);
        mAdLabelText = view.findViewById(R.id.ad_label_text);
        mUserNameSplit = view.findViewById(R.id.user_name_split);
        mIconTopView = view.findViewById(R.id.iv_icon_top);
        mIconTopText = view.findViewById(R.id.tv_icon_top);
        mReviewLayout = view.findViewById(R.id.review_layout);
        mReviewText = view.findViewById(R.id.review_text);
        mItemRootView = view.findViewById(R.id.item_root_view);
        mUseCountLayout = view.findViewById(R.id.use_count_layout);
        mOverseaBadge = view.findViewById(R.id.oversea_item_tv_badge);

        mTemplateImageView.setOnClickListener(this);

        // A long press copies the bound feed id to the clipboard only when
        // SystemUtils.isCompatible is true. Returning true consumes the press, so no click follows
        // it.
        if (SystemUtils.isCompatible()) {
            // 长按复制模板id
            mTemplateImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Before any item is bound there is no id to copy, but the press is still
                    // consumed.
                    if (mVideoFeedVO == null) {
                        return true;
                    }

                    ClipboardManager clipboard = (ClipboardManager) view.getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(TAG, mVideoFeedVO.getFeedId()));
                        Vibrator vibrator = (Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            // A 100 ms vibration confirms the copy. It only fires when the
                            // clipboard service was available.
                            vibrator.vibrate(100);
                        }
                        String str = view.getContext().getString(R.string.has_copied_to_clipboard) + ": "
                                + mVideoFeedVO.getFeedId();

                        // The toast text is the copied-to-clipboard string followed by ": " and
                        // the id.
                        ScreenUtils.showToast(view.getContext(), str, 1);
                    }
                    return true;
                }
            });
        }


        // All four views share onClick, which tells them apart by view id. The play area is
        // included, so tapping a running preview also opens the template.
        mTitleView.setOnClickListener(this);
        mAvatarView.setOnClickListener(this);

        mUseCountLayout.setOnClickListener(this);
        mPlayArea.setOnClickListener(this);
        mContext = context;

        mStatistics = statistics;
        mTabId = tabId;

        this.mExperienceId = experienceId;
        this.mExperienceParameter = experienceParameter;

        mClickable = clickable;
        mSoloopId = soloopId;
        mFrom = from;
        mCommonData = commonData;
        this.cameraInfo = cameraInfo;

        // Corner radius converted to whole pixels by truncation. It is passed to both cover
        // loaders.
        mCornerRadius = (int) mContext.getResources().getDimension(R.dimen.template_recyclerview_item_radius);

        mPlayerView.setControllerAutoShow(true);

        // Taking the shared instance here lets getCurrentPosition and onDestroy reach a player
        // before startPlay has run.
        playerWrapper = MediaPlayerWrapper.getInstance();

    }

    public ImageView getTemplateImageView() {
        return mTemplateImageView;
    }


    /**
     * Rebinds the card for the item at position. Video types 0 and 4 show usage and editable clip
     * counts, type 1 shows the play count, and other types hide both. The title, review state,
     * label, cover, avatar and click guide are then set in that order.
     */
    @Override
    public void bindItemCount(final List<VideoFeedVO> videoFeedVOList, int position, int currentPage) {

        mVideoFeedVO = videoFeedVOList.get(position);
        mVideoFeedVOList = videoFeedVOList;
        this.position = position;
        this.currentPage = currentPage;

        if (mVideoFeedVO.getVideoType() == 0 ||
                mVideoFeedVO.getVideoType() == 4) {
            mClipCountView.setVisibility(View.VISIBLE);
            mUseCountView.setMaxWidth(
                    (int) (mContext.getResources().getDimension(R.dimen.template_user_name_max_width)));
            // Usage above zero is shown through a plural resource with the formatted count. Zero
            // or a negative value hides the whole usage row.
            if (mVideoFeedVO.getUsage() > 0) {
                mUseCountView.setText(mContext.getResources().getQuantityString(R.plurals.template_usage_number,
                        mVideoFeedVO.getUsage(),
                        NumberFormatUtil.formatCount(mVideoFeedVO.getUsage())));

                mUseCountView.setVisibility(View.VISIBLE);

                mUserNameSplit.setVisibility(View.GONE);
                mUseCountLayout.setVisibility(View.VISIBLE);
            } else {
                mUseCountView.setVisibility(View.GONE);
                mUserNameSplit.setVisibility(View.GONE);
                mUseCountLayout.setVisibility(View.GONE);
            }
            // A cached size of 0 means the clips have not been counted yet. The JSON string is
            // then parsed as a list of strings, and its size is shown and stored back in the item
            // so later binds skip the parse. Example: ["a","b","c"] shows 3 clips.
            int size = mVideoFeedVO.getEditableClipSize();
            if (size == 0) {
                try {
                    List<String> list = JsonUtil.fromJsonType(mVideoFeedVO.getEditableClip(),
                            new TypeToken<List<String>>() {
                            });
                    if (!TextUtils.isEmpty(mVideoFeedVO.getEditableClip())) {
                        mClipCountView.setText(mContext.getResources().getQuantityString(R.plurals.template_clip_size,
                                list.size(), list.size()));
                        mVideoFeedVO.setEditableClipSize(list.size());
                    } else {
                        mClipCountView.setText(mContext.getResources().getQuantityString(R.plurals.template_clip_size,
                                0, 0));
                    }
                } catch (Exception e) {
                    // A parse failure only logs the feed id, and the clip text keeps whatever it
                    // showed before.
                    Debugger.logError(TAG, "id " + mVideoFeedVO.getFeedId());
                }
            } else {
                mClipCountView.setText(mContext.getResources().getQuantityString(R.plurals.template_clip_size,
                        size, size));
            }


            // 海外版模版角标
            if (VideoUtils.getBoolean(mContext, "pref_open_message_remind", true)) {
                // Reached only while the pref_open_message_remind preference is true, which is its
                // default. An empty badge type hides the badge.
                String badgeType = mVideoFeedVO.getBadgeType();
                if (!TextUtil.isEmpty(badgeType)) {
                    mOverseaBadge.setVisibility(View.VISIBLE);
                    if (badgeType.equals(MATERIAL_POPULARITY)) {
                        mOverseaBadge.setText(R.string.oversea_main_page_new);
                        mOverseaBadge.setBackgroundResource(R.drawable.oversea_main_template_new_bg);
                        mOverseaBadge.setTextColor(mOverseaBadge.getContext().getColor(R.color.white));
                    } else {
                        mOverseaBadge.setText(R.string.oversea_main_page_hot);
                        mOverseaBadge.setBackgroundResource(R.drawable.oversea_main_template_hot_bg);
                        mOverseaBadge.setTextColor(mOverseaBadge.getContext().getColor(R.color.soloop_black));
                    }
                } else {
                    mOverseaBadge.setVisibility(View.GONE);
                }
            }

            // The rank icon views may be absent from the layout, hence the null checks.
            if (mIconTopView != null) {
                //UGC模版页前三个显示置顶图标
                if (mVideoFeedVO.getVideoType() == 4
                        && position < 3 && "ugc_template".equals(mFrom)) {
                    // Positions 0, 1 and 2 map to the first, second and third rank icons. The
                    // guard above means only these positions reach the switch.
                    int topImgId = R.drawable.icon_top_one;
                    switch (position) {
                        case 0:
                            topImgId = R.drawable.icon_top_one;
                            break;
                        case 1:
                            topImgId = R.drawable.icon_top_two;
                            break;
                        case 2:
                            topImgId = R.drawable.icon_top_three;
                            break;
                        default:
                            break;
                    }

                    // Ranked covers are stretched to FIT_XY. hideRankViews puts the layout's scale
                    // type back when the holder is rebound to a type other than 0 or 4.
                    mTemplateImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    mIconTopView.setImageResource(topImgId);
                    mIconTopView.setVisibility(View.VISIBLE);
                } else {
                    mIconTopView.setVisibility(View.GONE);
                }
            }

            if (mIconTopText != null) {
                //非UGC模版页显示UGC视频的导出排名
                if (mVideoFeedVO.getVideoType() == 4
                        && mVideoFeedVO.getExportUGCVideoTop() != null && mVideoFeedVO.getExportUGCVideoTop() > 0
                        && !"ugc_template".equals(mFrom)) {
                    // Example: an export rank of 2 shows "TOP2". A null or non-positive rank hides
                    // the text, and so does the ugc_template page, which shows the rank icons
                    // instead.
                    mIconTopText.setText("TOP" + mVideoFeedVO.getExportUGCVideoTop());
                    mIconTopText.setVisibility(View.VISIBLE);
                } else {
                    mIconTopText.setVisibility(View.GONE);
                }
            }
        } else if (mVideoFeedVO.getVideoType() == 1) {
            // Type 1 cards show the play count instead of usage, under the wider course width
            // limit, and drop all rank views.
            hideRankViews();
            mClipCountView.setVisibility(View.GONE);
            mUseCountView.setMaxWidth(
                    (int) (mContext.getResources().getDimension(R.dimen.template_user_name_course_max_width)));
            mUserNameSplit.setVisibility(View.GONE);
            if (mVideoFeedVO.getPlayCount() > 0) {
                mUseCountView.setText(mContext.getResources().getQuantityString(R.plurals.template_play_number,
                        mVideoFeedVO.getPlayCount(),
                        NumberFormatUtil.formatCount(mVideoFeedVO.getPlayCount())));
                mUseCountView.setVisibility(View.VISIBLE);

                mUseCountLayout.setVisibility(View.VISIBLE);
            } else {
                mUseCountView.setVisibility(View.GONE);

                mUseCountLayout.setVisibility(View.GONE);
            }
        } else {
            // Any other video type hides every count and rank view.
            hideRankViews();
            mUseCountView.setMaxWidth(
                    (int) (mContext.getResources().getDimension(R.dimen.template_user_name_course_max_width)));
            mClipCountView.setVisibility(View.GONE);
            mUserNameSplit.setVisibility(View.GONE);
            mUseCountLayout.setVisibility(View.GONE);
        }


        mTitleView.setText(mVideoFeedVO.getTitle());
        // INVISIBLE keeps the title's layout space when the title is empty.
        mTitleView.setVisibility(TextUtil.isEmpty(mVideoFeedVO.getTitle()) ? View.INVISIBLE : View.VISIBLE);
        // Cards from the special-video page are limited to a one-line title. Other sources keep
        // the layout's line limit.
        if ("from_make_specia_video".equals(mFrom)) {
            mTitleView.setMaxLines(1);
        }

        // The avatar is hidden for every item, even though its image is still loaded further down.
        mAvatarView.setVisibility(View.GONE); //不显示头像

        // Review state is shown only on non-clickable cards. A negative material status takes
        // priority. After that, resource status 1 hides the row, 0 shows the waiting text in
        // black, and 2 shows the failure text.
        if (!mClickable) { //个人界面判断审核状态
            if (mVideoFeedVO.getMaterialStatus() < 0) {
                mReviewLayout.setVisibility(View.VISIBLE);
                mReviewText.setText(R.string.resource_not_available);
                mReviewText.setTextColor(mContext.getColor(R.color.template_review_fail_text_color));
            } else if (mVideoFeedVO.getVideoResourceStatus() == 1) {
                mReviewLayout.setVisibility(View.GONE);
            } else if (mVideoFeedVO.getVideoResourceStatus() == 0) {
                mReviewLayout.setVisibility(View.VISIBLE);
                mReviewText.setText(R.string.wait_to_review);
                mReviewText.setTextColor(Color.BLACK);
            } else if (mVideoFeedVO.getVideoResourceStatus() == 2) {
                mReviewLayout.setVisibility(View.VISIBLE);
                mReviewText.setText(R.string.review_fail);
                mReviewText.setTextColor(mContext.getColor(R.color.template_review_fail_text_color));
            }
        }

        // Label type 0 puts the text in the recommend layout and 1 in the ad layout, each hiding
        // the other. A null label hides both.
        if (mVideoFeedVO.getLabel() != null) {
            if (mVideoFeedVO.getLabelType() == 0) {
                mAdLabelLayout.setVisibility(View.GONE);
                mRecommendLabelLayout.setVisibility(View.VISIBLE);
                mRecommendLabelText.setText(mVideoFeedVO.getLabel());
            } else if (mVideoFeedVO.getLabelType() == 1) {
                mRecommendLabelLayout.setVisibility(View.GONE);
                mAdLabelLayout.setVisibility(View.VISIBLE);
                mAdLabelText.setText(mVideoFeedVO.getLabel());
            }
        } else {
            mRecommendLabelLayout.setVisibility(View.GONE);
            mAdLabelLayout.setVisibility(View.GONE);
        }

        mTemplateImageView.setTag(R.id.template_recycle_item_image_tag, mVideoFeedVO.getCoverFileUrl());
        // The view type picks the placeholder by resource name: 3 gives 16_9, 1 gives 4_3, 0 gives
        // 1_1, 2 gives 3_4 and 4 gives 9_16.
        if (mVideoFeedVO.getViewType() == 3) {
            defaultBgRes = R.drawable.template_default_bg_16_9;
        } else if (mVideoFeedVO.getViewType() == 1) {
            defaultBgRes = R.drawable.template_default_bg_4_3;
        } else if (mVideoFeedVO.getViewType() == 0) {
            defaultBgRes = R.drawable.template_default_bg_1_1;
        } else if (mVideoFeedVO.getViewType() == 2) {
            defaultBgRes = R.drawable.template_default_bg_3_4;
        } else if (mVideoFeedVO.getViewType() == 4) {
            defaultBgRes = R.drawable.template_default_bg_9_16;
        }

        mTemplateImageView.setTag(Integer.MAX_VALUE, mVideoFeedVO.getFeedId());

        // Marks the load start for this feed id. reportImageLoad consumes the mark, so only the
        // first cover result after this point is reported.
        ImageDownloadStatisticsHelper.getInstance().markStartTime(mVideoFeedVO.getFeedId(), System.currentTimeMillis());

        // When an animated cover URL exists, the transcoded cover is passed as a pre-image and the
        // animated one is loaded at the current layout size. Otherwise a rounded static cover is
        // loaded.
        if (!TextUtils.isEmpty(mVideoFeedVO.getGifCoverFileUrl())) {
            ViewGroup.LayoutParams layoutParams = mTemplateImageView.getLayoutParams();
            ImageLoader.getInstance()
                    .loadWithPreImage(mContext, mVideoFeedVO.getCoverTransUrl(), mVideoFeedVO.getGifCoverFileUrl(),
                            mTemplateImageView, defaultBgRes,
                            layoutParams.width,
                            layoutParams.height,
                            mCornerRadius,
                            null,
                            new ImageLoader.OnBitmapDownloadListener() {
                                @Override
                                public void onResourceReady(Drawable resource) {
                                    coverDrawable = resource; // 资源就绪准备开始展示，此时才能获取是静态图片，还是动态图片资源
                                    mTemplateImageView.setImageDrawable(coverDrawable);
                                    // Animated GIF or WebP covers loop forever and start only
                                    // while gifVisible is true. A load-success report is sent only
                                    // for static resources.
                                    if (resource instanceof GifDrawable) {
                                        ((GifDrawable) coverDrawable).setLoopCount(Animation.INFINITE);
                                        if (gifVisible) {
                                            ((GifDrawable) coverDrawable).start();
                                        }
                                    } else if (resource instanceof WebpDrawable) {
                                        ((WebpDrawable) coverDrawable).setLoopCount(Animation.INFINITE);
                                        if (gifVisible) {
                                            ((WebpDrawable) coverDrawable).start();
                                        }
                                    } else {
                                        if (!picLoaded) {
                                            picLoaded = true;
                                        }
                                        reportImageLoad(ImageDownloadStatisticsHelper.ImageLoadStatus.SUCCESS, null);
                                    }

                                    // The item keeps the outcome, which onClick reads to report
                                    // load_status.
                                    mVideoFeedVO.setCoverLoad(true);
                                }

                                @Override
                                public void onError(Exception e) {
                                    // The exception message becomes the failure reason in the
                                    // download report.
                                    reportImageLoad(ImageDownloadStatisticsHelper.ImageLoadStatus.FAIL, e.getMessage());
                                    mVideoFeedVO.setCoverLoad(false);
                                }
                            });
        } else {
            ImageLoader.getInstance()
                    .loadRoundedWithListener(mContext, mVideoFeedVO.getCoverTransUrl(), mTemplateImageView,
                            mCornerRadius,
                            defaultBgRes, new ImageLoader.OnBitmapDownloadListener() {
                                @Override
                                public void onResourceReady(Drawable resource) {
                                    coverDrawable = resource; // 资源就绪准备开始展示，此时才能获取是静态图片，还是动态图片资源
                                    if (!picLoaded) {
                                        picLoaded = true;
                                    }
                                    reportImageLoad(ImageDownloadStatisticsHelper.ImageLoadStatus.SUCCESS, null);
                                    mVideoFeedVO.setCoverLoad(true);
                                }

                                @Override
                                public void onError(Exception e) {
                                    reportImageLoad(ImageDownloadStatisticsHelper.ImageLoadStatus.FAIL, e.getMessage());
                                    mVideoFeedVO.setCoverLoad(false);
                                }
                            });
        }

        // The avatar loads with the default avatar as both its placeholder and its error image.
        ImageLoader.getInstance()
                .loadWithDrawablesAndPriority(mContext, mVideoFeedVO.getSourceAvatarUrl(), mAvatarView,
                        mContext.getResources().getDrawable(R.drawable.template_default_avatar),
                        mContext.getResources().getDrawable(R.drawable.template_default_avatar),
                        true);

        // 点击同款新手引导展示
        if (!mVideoFeedVO.isClickGuide()) {
            // Exactly one of the two branches runs on every bind, so a recycled holder hides a
            // guide left over from an earlier item.
            closeClickSameGuide();
        } else {
            showClickSameGuide();
        }
    }

    /**
     * Hides the rank icon, rank text and badge, and restores the scale type that the rank branch
     * may have changed.
     */
    private void hideRankViews() {
        if (mIconTopView != null) {
            mIconTopView.setVisibility(View.GONE);
        }
        if (mIconTopText != null) {
            mIconTopText.setVisibility(View.GONE);
        }
        mOverseaBadge.setVisibility(View.GONE);
        mTemplateImageView.setScaleType(mDefaultScaleType);
    }

    // 是否GIF类型封面
    public boolean isGifCover() {
        // 动态特效视频封面有GIF的话，直接加载GIF
        return !TextUtils.isEmpty(mVideoFeedVO.getGifCoverFileUrl());
    }

    /**
     * The flag is stored even before a cover exists, so onResourceReady can honour it later. Only
     * a GifDrawable cover is started or stopped here.
     */
    public void setGifVisible(boolean visible) {
        Debugger.logDebug(TAG, "setGIFVisible() visible: " + visible + ", isGIFCover()" + isGifCover());
        // 标记
        gifVisible = visible;

        if (isGifCover() && coverDrawable instanceof GifDrawable) {
            if (visible) {
                mTemplateImageView.setImageDrawable(coverDrawable);
                ((GifDrawable) coverDrawable).setLoopCount(Animation.INFINITE);
                ((GifDrawable) coverDrawable).start();
            } else {
                ((GifDrawable) coverDrawable).stop();
            }
        }
    }

    /**
     * Starts a muted, non-repeating preview of the item's autoplay URL in mPlayerView through the
     * shared player. Progress arrives in mPlayerListener. With no item or an empty URL it reports
     * state 0 straight away.
     */
    public void startPlay() {
        if (mVideoFeedVO != null && !TextUtil.isEmpty(mVideoFeedVO.getAutoPlayUrl())) {
            Debugger.logDebug(TAG, "startPlay()");
            // Taken before play, so load_duration covers preparation and buffering until
            // onPlaying.
            startPlayTime = System.currentTimeMillis();
            // Fetched again because stopPlayWithType sets the field to null.
            playerWrapper = MediaPlayerWrapper.getInstance();
            playerWrapper.setStateListener(mPlayerListener);
            playerWrapper.play(mContext, mPlayerView, mVideoFeedVO.getAutoPlayUrl());
            playerWrapper.setVolume(0.0F);
            // With repeat off, a preview shorter than the cap reaches onCompleted.
            playerWrapper.setRepeatMode(MediaPlayerState.RepeatMode.REPEAT_MODE_OFF);
        } else {
            Debugger.logDebug(TAG, "null or url is empty");
            if (playStateListener != null) {
                playStateListener.onPlayStateChanged(mVideoFeedVO, 0);
            }
        }
    }

    public void stopPlay() {
        stopPlayWithType(0);
    }

    /**
     * Stops autoplay and shows the cover again. Callers pass 0 for a plain stop, 2 from onClick
     * and 3 when checkPlayTime reaches the cap. A stop event is reported only while the player is
     * still playing, and only type 3 notifies the state listener.
     */
    public void stopPlayWithType(int stopType) {
        Debugger.logDebug(TAG, "stopPlay(), stopType:" + stopType);
        // Cleared first, so a time check that is already queued does nothing.
        autoPlayStarted = false;
        // Read before the release below, because getCurrentPosition returns 0 once the field is
        // null.
        long currentPlayTime = getCurrentPosition();
        handler.removeCallbacksAndMessages(null);
        mPlayArea.setVisibility(View.GONE);
        mTemplateImageLayout.setVisibility(View.VISIBLE);
        if (playerWrapper != null) {
            if (playerWrapper.isPlaying()) {
                StatisticsEvent event = mStatistics.createEvent("auto_play");
                event.putParam("tab_id", mTabId);
                event.putParam("position", String.valueOf(position));
                event.putParam("template_id", mVideoFeedVO == null ? "0" : mVideoFeedVO.getFeedId());
                event.putParam("auto_play_duration", String.valueOf(currentPlayTime));
                event.putParam("max_play_duration", String.valueOf(MAX_PLAY_DURATION));
                event.putParam("oper_type", String.valueOf(stopType));
                // startPlayTime is set when startPlay runs. firstPlayTime is set on the first
                // onPlaying after autoPlayStarted was cleared. The difference is the load time in
                // ms.
                event.putParam("load_duration", String.valueOf(firstPlayTime - startPlayTime));
                mStatistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
            // The listener is detached before stop and release, so callbacks from the shared
            // player no longer reach this holder. The field is then nulled, and startPlay fetches
            // the instance again.
            playerWrapper.setStateListener(null);
            playerWrapper.stop();
            playerWrapper.release();
            playerWrapper = null;
        }
        // Only a stop caused by the cap reports state 0. The other callers notify the listener
        // themselves or not at all.
        if (stopType == 3) {
            if (playStateListener != null) {
                playStateListener.onPlayStateChanged(mVideoFeedVO, 0);
            }
        }
    }

    public void setOapsUrl(String oapsUrl) {
        this.oapsUrl = oapsUrl;
    }

    /**
     * Position of the shared player in milliseconds, or 0 once stopPlayWithType has released it.
     */
    public long getCurrentPosition() {
        if (playerWrapper != null) {
            return playerWrapper.getCurrentPosition();
        }
        return 0;
    }

    //播放器监听
    private IMediaPlayerStateListener mPlayerListener = new IMediaPlayerStateListener() {

        @Override
        public void onStateChanged(boolean isLoading) {
            Debugger.logDebug(TAG, "listener: onLoadingChange, isLoading:" + isLoading);
            // Mirrors the player's loading flag on the spinner.
            if (!isLoading) {
                mPlayLoading.setVisibility(View.GONE);
            } else {
                mPlayLoading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlaying() {
            Debugger.logDebug(TAG, "listener: onPlaying");
            hasPlayed = true;
            // firstPlayTime is recorded once per autoplay. Later onPlaying calls after buffering
            // keep the first value.
            if (!autoPlayStarted) {
                autoPlayStarted = true;
                firstPlayTime = System.currentTimeMillis();
            }
            mPlayArea.setVisibility(View.VISIBLE);
            mPlayLoading.setVisibility(View.GONE);
            // INVISIBLE keeps the cover layout's size while the preview shows in its place.
            mTemplateImageLayout.setVisibility(View.INVISIBLE);

            if (playStateListener != null) {
                playStateListener.onPlayStateChanged(mVideoFeedVO, 1);
            }
            // Example: if onPlaying fires at 3000 ms, the check is scheduled 7000 ms later, when
            // the position should reach the 10000 ms cap.
            handler.removeCallbacksAndMessages(null);
            scheduleCheckTime(MAX_PLAY_DURATION - getCurrentPosition());
        }

        @Override
        public void onPaused() {
            Debugger.logDebug(TAG, "listener: onPause");
        }

        @Override
        public void onPrepared() {
            Debugger.logDebug(TAG, "listener: onPrepared");
            // Reads the shared player directly. This assumes the callback arrives before the field
            // is nulled, which holds while the listener is attached.
            preparedPosition = playerWrapper.getDuration();
        }

        @Override
        public void onBufferStart() {
            Debugger.logDebug(TAG, "listener: onBuffering");
            mPlayLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferEnd() {
        }

        @Override
        public void onSeekFinished() {
            Debugger.logDebug(TAG, "listener: onSeekComplete");
        }

        @Override
        public void onFirstFrameRendered() {
        }

        @Override
        public void onCompleted() {
            Debugger.logDebug(TAG, "listener: onCompletion");
            // stopPlay stops with type 0 and sends no state, so the completion code 5 is sent here
            // afterwards.
            stopPlay();

            if (playStateListener != null) {
                playStateListener.onPlayStateChanged(mVideoFeedVO, 5);
            }
        }

        @Override
        public void onError(MediaErrorBean errorBean) {
            Debugger.logDebug(TAG, "listener: onErrorCode: " + errorBean.getErrorCode() + ", onError"
                    + errorBean.getErrorMessage());
            // As with completion, the player is stopped first and the error code 4 follows.
            stopPlay();

            if (playStateListener != null) {
                playStateListener.onPlayStateChanged(mVideoFeedVO, 4);
            }
        }

        @Override
        public void onPreparing() {
        }
    };

    /**
     * Waits for a global layout so the cover has its size, then shows the mask over it. The
     * listener is removed after the first run. The context is cast to AppCompatActivity, so other
     * context types fail here.
     */
    public void showClickMaskGuide() {
        //注册
        mTemplateImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ClickMaskGuideView clickMaskGuideView = new ClickMaskGuideView((AppCompatActivity) mContext);
                clickMaskGuideView.setTargetView(mTemplateImageView);
                clickMaskGuideView.show();
                clickMaskGuideView.setTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        clickMaskGuideView.dismiss();
                        // Returning false dismisses the mask without consuming the touch.
                        return false;
                    }
                });

                mTemplateImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void showClickSameGuide() {
        Debugger.logDebug(TAG, "showClickSameGuideAnimation");
        // The guide layout is created once per holder, at the next layout, sized to the cover's
        // measured width and height. Later calls reuse it and only make it visible again.
        if (mGuideLayout == null) {

            //注册
            mTemplateImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first, so later layout passes do not add more guide layouts.
                    mTemplateImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    mGuideLayout = new TemplateGuideClickLayout(mContext);

                    int clickSameGuideAnimationX = mTemplateImageView.getWidth();
                    int clickSameGuideAnimationY = mTemplateImageView.getHeight();

                    RelativeLayout.LayoutParams clickSameGuideAnimationParams =
                            new RelativeLayout.LayoutParams(clickSameGuideAnimationX, clickSameGuideAnimationY);

                    Debugger.logDebug(TAG, "clickSameGuideAnimation x" + clickSameGuideAnimationX + "y" + clickSameGuideAnimationY);

                    mItemRootView.addView(mGuideLayout, clickSameGuideAnimationParams);
                    mGuideLayout.startAnimation();
                }
            });

        } else {
            mGuideLayout.setVisibility(View.VISIBLE);
            mGuideLayout.startAnimation();
        }
    }

    public void closeClickSameGuide() {
        if (mGuideLayout != null) {
            Debugger.logDebug(TAG, "closeClickSameGuideAnimation");
            mGuideLayout.stopAnimation();
            // The cover's foreground is cleared along with hiding the guide.
            mTemplateImageView.setForeground(null);
            mGuideLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated clicks are dropped before any state changes.
        if (ClickUtil.isFastClick()) {
            return;
        }
        // When the inherited selected flag is set, the click only clears it and does nothing else.
        if (selected) {
            selected = false;
            return;
        }

        // Local copy taken before stopPlayWithType clears the field, so the event still tells
        // whether autoplay was running.
        boolean autoPlayStarted = this.autoPlayStarted;
        long autoPlayTime = getCurrentPosition();
        stopPlayWithType(2);

        StatisticsEvent event = mStatistics.createEvent("click");
        if (mClickable) {
            event.putParam("tab_id", mTabId);
            event.putParam("is_auto_play", autoPlayStarted ? "1" : "0");
            // Example: a click at 4200 ms of autoplay reports 4200. With no active autoplay, an
            // item that has played reports preparedPosition, and one that never played reports 0.
            event.putParam("auto_play_duration", String.valueOf(autoPlayStarted ? autoPlayTime : (hasPlayed ? preparedPosition : 0)));
            event.putParam("max_play_duration", String.valueOf(MAX_PLAY_DURATION));
        } else {
            event.putParam("tab_id", mSoloopId);
            event.putParam("is_talent", String.valueOf(mVideoFeedVO.getSourceUserType()));
            event.putParam("viewee_soloop_id", mVideoFeedVO.getSourceSoloopId());
        }

        event.putParam("experience_id", TextUtils.isEmpty(mExperienceId) ? "" : mExperienceId);
        event.putParam("experience_parameter", !TextUtils.isEmpty(mExperienceParameter) ? mExperienceParameter : "");
        event.putParam("position", String.valueOf(position));
        event.putParam("template_id", mVideoFeedVO.getFeedId());
        event.putParam("fun_type", "template");
        event.putParam("pic_load_status", String.valueOf(picLoaded));
        event.putParam("is_guide", String.valueOf(mVideoFeedVO.isClickGuide()));
        event.putParam("is_dynamic", TextUtil.isEmpty(mVideoFeedVO.getGifCoverFileUrl()) ? String.valueOf(false) : String.valueOf(true));

        if (!SystemUtils.isOverseaUser()) {
            event.putIntParam("click_source", mStatistics.pageType);
            // Reports "none" if the cover never loaded. Otherwise it reports "net" or "cache" from
            // the current connectivity, not from how the cover was actually fetched.
            event.putParam("load_status", mVideoFeedVO.isCoverLoad() ? (NetworkUtils.isConnected(mContext) ? "net" : "cache") : "none");
        }

        if (mCommonData != null && mCommonData.mTaskDecoratorInfo != null) {
            event.putLongParam("task_id", mCommonData.mTaskDecoratorInfo.getMaterialTaskId());
        }

        // A cover or preview tap reports item_id template, then the material library and UGC
        // events, and finally opens the play screen.
        if (v.getId() == R.id.template_image_view || v.getId() == R.id.feed_vo_play_area) {
            event.putParam("item_id", "template");
            mStatistics.dispatchReport(new BaseStatistic.EventReport(event));

            // A badge type of "1" gives flag 3, "2" gives flag 4, and anything else gives 0.
            int partnerFlag = 0;
            if (!TextUtil.isEmpty(mVideoFeedVO.getBadgeType())) {
                switch (mVideoFeedVO.getBadgeType()) {
                    case MATERIAL_POPULARITY:
                        partnerFlag = 3;
                        break;
                    case MATERIAL_EXPERIENCES:
                        partnerFlag = 4;
                        break;
                    default:
                        break;
                }
            }

            // 海外版素材库统计
            String materialId = OverseaMaterialLibraryStatisticsHelper.getInstance().getMaterialId();
            int materialType = OverseaMaterialLibraryStatisticsHelper.getInstance().getMaterialType();
            new OverseaMaterialLibraryStatistics(mContext).reportTemplateSelect(materialId, materialType,
                    mVideoFeedVO.getFeedId(), position, partnerFlag, !SystemUtils.isOverseaUser() ? "template" : null);

            if ("ugc_template".equals(mFrom)) {
                StatisticsEvent eventTemplate = UGCTemplateStatistic.getInstance().createEvent("ugc_activity");
                eventTemplate.putParam("template_id", mVideoFeedVO.getFeedId());
                eventTemplate.putParam("oper_type", "template");
                UGCTemplateStatistic.getInstance().dispatchReport(new BaseStatistic.EventReport(eventTemplate));
            }

            startTemplatePlay();
        } else if (v.getId() == R.id.template_title) {
            event.putParam("item_id", "title");
            mStatistics.dispatchReport(new BaseStatistic.EventReport(event));

            startTemplatePlay();
        } else if (v.getId() == R.id.user_name || v.getId() == R.id.user_avatar) {
            // The personal page opens only from clickable cards. It receives the author's avatar,
            // name, id and type, and enter_source tells a name tap from an avatar tap.
            if (mClickable) {
                Intent intent = new Intent();
                intent.setClass(itemView.getContext(), PersonalPageActivity.class);
                intent.putExtra("source_user_avatar", mVideoFeedVO.getSourceAvatarUrl());
                intent.putExtra("source_username", mVideoFeedVO.getSourceUserName());
                intent.putExtra("source_user_soloop_id", mVideoFeedVO.getSourceSoloopId());
                intent.putExtra("source_user_type", mVideoFeedVO.getSourceUserType());
                if (v.getId() == R.id.user_name) {
                    event.putParam("item_id", "nickname");
                    mStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                    intent.putExtra("enter_source", "home_nickname");
                } else if (v.getId() == R.id.user_avatar) {
                    event.putParam("item_id", "head_picture");
                    mStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                    intent.putExtra("enter_source", "home_head");
                }
                intent.putExtra("enter_source_tab", mTabId);
                itemView.getContext().startActivity(intent);
            }
        } else if (v.getId() == R.id.use_count_layout) {
            // A tap on the usage row is reported as "use" and opens the play screen like a cover
            // tap.
            event.putParam("item_id", "use");
            mStatistics.dispatchReport(new BaseStatistic.EventReport(event));

            startTemplatePlay();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Debugger.logDebug(TAG, "onResume");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Debugger.logDebug(TAG, "onPause");
        // Pausing the observed lifecycle stops autoplay with type 0.
        stopPlay();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Debugger.logDebug(TAG, "onDestroy");
        // Detaches this holder's listener from the shared player and releases it.
        if (playerWrapper != null) {
            playerWrapper.setStateListener(null);
            playerWrapper.release();
        }
    }


    /**
     * 检查自动播放时长，超过最大时长则停止播放
     */
    private void checkPlayTime() {
        // Example: at 9800 ms, for instance after buffering, the check re-queues itself for 200
        // ms. At 10000 ms or later it stops with type 3.
        long currentPlayTime = getCurrentPosition();
        Debugger.logDebug(TAG, "checkTime(), currentPos: " + currentPlayTime);

        if (currentPlayTime >= MAX_PLAY_DURATION) {
            Debugger.logDebug(TAG, "play the timeout");
            stopPlayWithType(3);
        } else {
            // The remainder shrinks with each check, so the checks converge on the cap.
            playTimeout = MAX_PLAY_DURATION - currentPlayTime;
            handler.removeCallbacksAndMessages(null);
            scheduleCheckTime(playTimeout);
        }
    }

    private void scheduleCheckTime(long timeout) {
        // The posted check acts only while autoplay is running, so a stop that races the timer
        // leaves it doing nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (autoPlayStarted) {
                    checkPlayTime();
                }
            }
        }, timeout);
    }

    private void reportImageLoad(ImageDownloadStatisticsHelper.ImageLoadStatus status, String failReason) {
        final String id = mVideoFeedVO.getFeedId();
        Debugger.logDebug(TAG, "status:" + status + ", id: " + id + ", failReason:" + failReason);
        long startTime = ImageDownloadStatisticsHelper.getInstance().getStartTime(id);
        // -1 means no start mark is pending for this id, either never made or already consumed, so
        // each bind reports at most once. The time is milliseconds from markStartTime to now.
        if (startTime != -1) {
            ImageDownloadStatisticsHelper.getInstance().consumeStartTime(id);
            long endTime = System.currentTimeMillis();
            long time = endTime - startTime;
            String msg = "load time: card::" + id + ",start time:" + startTime + ",endTime:" + endTime + ", time:"
                    + time;
            Debugger.logDebug(TAG, msg);
            ImageDownloadStatisticsHelper.getInstance()
                    .reportDownload("TemplateListFragment", time,
                            position, id, "template", mTabId, status, failReason);
        }
    }

    private void startTemplatePlay() {
        // Statistics keys are reset before the extras for this launch are set.
        VideoUtils.clearStatisticsKeys();

        Intent intent = new Intent(mContext, TemplatePlayActivity.class);

        Bundle bundle = new Bundle();
        // The full list travels through IntentDataHolder rather than the intent. The bundle
        // carries only the index.
        IntentDataHolder.getInstance().putExtra("data_main_template_souece",
                mVideoFeedVOList);

        // indexOf relies on VideoFeedVO equality, and an item that is not found falls back to
        // index 0.
        int index = mVideoFeedVOList.indexOf(mVideoFeedVO);
        bundle.putInt("video_feed_vo_current_position", index < 0 ? 0 : index);
        // Clickable cards pass the tab id. Personal-page cards pass the tab id as soloop_id, plus
        // mSoloopId.
        if (mClickable) {
            bundle.putString("tabId", mTabId);
        } else {
            bundle.putString("soloop_id", mTabId);
            bundle.putString("personal_type__id", mSoloopId);
        }

        Debugger.logDebug(TAG, "startTemplatePlay mVideoFeedVOList。size= " + mVideoFeedVOList.size()
                + ", mClickable =" + mClickable
                + "mFrom" + mFrom);

        // 实验组Id
        bundle.putString("expId", mExperienceId);
        bundle.putString("expParam", mExperienceParameter);
        bundle.putBoolean("is_from_mime_fragment", false);
        bundle.putInt("template_current_page", currentPage);
        bundle.putBoolean("clickable", mClickable);
        bundle.putString("key_from", mFrom);
        bundle.putString("oaps_url", oapsUrl);


        if (mCommonData != null && mCommonData.mIsFromLimitTask) {
            bundle.putBoolean("from_unlock_material", mCommonData.mIsFromLimitTask);
            bundle.putLong("unlock_material_id", mCommonData.mLimitTaskId);
            bundle.putSerializable("limitTaskId", mCommonData.mTaskDecoratorInfo);
        }
        bundle.putSerializable("template_camera_info", cameraInfo);
        //相机启动的位置
        bundle.putString("template_camera_start_from", cameraStartFrom);


        intent.putExtras(bundle);
        // All shared source keys are set to null, so values from an earlier launch do not carry
        // into this one.
        CommonStatisticsKey.getInstance().setSourcePage(null);
        CommonStatisticsKey.getInstance().setSourceFunction(null);
        CommonStatisticsKey.getInstance().setSourceFunctionCategory(null);
        CommonStatisticsKey.getInstance().setSourceFunctionId(null);
        CommonStatisticsKey.getInstance().setSourceFunctionCategoryPosition(null);
        CommonStatisticsKey.getInstance().setSourceFunctionPosition(null);

        // source_page is overwritten by the branches below. The last one that matches wins, among
        // the material page, the filter page and the special-video source.
        if (!SystemUtils.isOverseaUser()) {
            intent.putExtra("source_page", "TemplateActivity");
        } else {
            intent.putExtra("source_page", TemplateListFragment.class.getSimpleName());
        }

        //统计素材来源
        if (mContext instanceof UndertakeMaterialActivity) {
            intent.putExtra("source_page", UndertakeMaterialActivity.class.getSimpleName());
            intent.putExtra("source_function", "template");
            String materialId = OverseaMaterialLibraryStatisticsHelper.getInstance().getMaterialId();
            int materialType = OverseaMaterialLibraryStatisticsHelper.getInstance().getMaterialType();
            intent.putExtra("source_function_category", materialId);
            intent.putExtra("source_function_id", mVideoFeedVO.getFeedId());
            intent.putExtra("source_function_category_position", String.valueOf(materialType));
            intent.putExtra("source_function_position", String.valueOf(position));
        }

        if ((mContext instanceof TemplateFilterActivity)) {
            // The filter page's clip, tab and duration selections are forwarded so the play screen
            // gets the same filter.
            intent.putExtra("key_clip_interval", ((TemplateFilterActivity) mContext).getSelectedClipValue());
            intent.putExtra("key_selected_tabid", ((TemplateFilterActivity) mContext).getSelectedTabValue());
            intent.putExtra("key_duration_interval", ((TemplateFilterActivity) mContext).getSelectedDurationValue());
            intent.putExtra("source_page", "TemplateFilterActivity");
        }

        if ("from_make_specia_video".equals(mFrom)) {
            intent.putExtra("source_page", "TemplateMultipleActivity");
            intent.putExtra("source_function", mVideoFeedVO.getMaterialFunction());
            intent.putExtra("source_function_id", mVideoFeedVO.getMaterialId());
            intent.putExtra("source_function_position", String.valueOf(position));
        }



        mContext.startActivity(intent);
        // After launch, the position is posted as a string on the click_template_play channel.
        LiveDataBus.getInstance().with("click_template_play").setValue(String.valueOf(position));


        OverseaMaterialLibraryStatistics overseaMaterialLibraryStatistics =
                OverseaMaterialLibraryStatisticsHelper.getInstance().getStatistics();
        // The page-duration report is sent only when the helper holds a statistics object.
        if (null == overseaMaterialLibraryStatistics) {
            return;
        }
        overseaMaterialLibraryStatistics.reportMaterialPageDuration();
    }

    /**
     * Stored only for startTemplatePlay, so it must be set before the click to reach the play
     * screen.
     */
    public void setCameraStartFrom(String cameraStartFrom) {
        this.cameraStartFrom = cameraStartFrom;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

}
