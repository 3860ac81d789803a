/*
 * Binds one feed card to a RecyclerView row: it styles the row by card type, loads a static or
 * animated cover, and wires tap and long-press handling. bindItemCount stores the card and its
 * position in fields that the load callbacks, reportLoadStatus, copyCardUrl and doJumpUrl read
 * later, so those only work after a bind. Before loading, the cover's start time is marked under
 * the card id, and a load callback turns that mark into a load-time report. setGifVisible is
 * called from outside to pause or resume an animated cover, sharing gifHidden and coverDrawable
 * with the load callback. A tap sends a click report and then opens the card's URL.
 */
package com.coloros.videoeditor.template.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.VideoFeedCardVO;
import com.coloros.videoeditor.template.viewholder.BaseTypeViewHolder;
import com.pribelio.consumer.ImageDownloadStatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.List;

public class TemplateCardViewHolder extends BaseTypeViewHolder<VideoFeedCardVO> implements View.OnClickListener{

    private static final String TAG = "TemplateCardViewHolder";

    private ImageView cardImageView;
    private ImageView cardIconView;
    private LinearLayout cardContentLayout;
    private SuitableSizeG2TextView titleView;
    private ImageView cardImage;
    private ImageView arrowView;
    private SuitableSizeG2TextView contentView;
    private Context context;
    private TemplateStatistics statistics;
    private String tabId;
    /**
     * Card from the most recent bind; null until the first bind, a case copyCardUrl checks for but
     * isGifCover and doJumpUrl do not.
     */
    private VideoFeedCardVO card;
    /**
     * Adapter position from the most recent bind, sent with both the load-time report and the
     * click report.
     */
    private int position;
    private View gradientBackground;
    /**
     * Set when a cover callback delivers a static result and sent as pic_load_status on click;
     * bindItemCount does not reset it, so once true it stays true for this holder across rebinds.
     */
    private boolean picLoaded;
    /**
     * Last drawable delivered by the cover loader for the current card.
     */
    private Drawable coverDrawable;
    // GIF图片隐藏，true/false，对应的事件是stop()/start()
    private boolean gifHidden;
    /**
     * Both experience values go into each click report, with null or empty becoming an empty
     * string.
     */
    private String experienceId;
    private String experienceParameter;

    /**
     * Looks up every child view once and keeps the statistics object and the tab and experience
     * values that each click report includes.
     */
    public TemplateCardViewHolder(final Context context, View itemView, TemplateStatistics statistics,
                                  String tabId, String experienceId, String experienceParameter) {
        super(itemView);
        this.cardImageView = (ImageView)itemView.findViewById(R.id.card_image_view);
        this.cardIconView = (ImageView)itemView.findViewById(R.id.template_card_icon);
        this.cardContentLayout = (LinearLayout) itemView.findViewById(R.id.card_content_layout);
        this.titleView = (SuitableSizeG2TextView) itemView.findViewById(R.id.card_title);
        this.cardImage = (ImageView)itemView.findViewById(R.id.card_image);
        this.arrowView = (ImageView)itemView.findViewById(R.id.arrow);
        this.contentView = (SuitableSizeG2TextView)itemView.findViewById(R.id.card_content);
        this.gradientBackground = itemView.findViewById(R.id.card_gradient_background);
        this.context = context;
        this.statistics = statistics;
        this.tabId = tabId;
        this.experienceId = experienceId;
        this.experienceParameter = experienceParameter;
    }

    public ImageView getCardImageView() {
        return cardImageView;
    }

    /**
     * The whole list is passed in, so position must be a valid index into data or get throws.
     */
    @Override
    public void bindItemCount(List<VideoFeedCardVO> data, int position, final int itemViewType) {
        this.position = position;
        card = data.get(position);
        // Cleared before loading, so until the new cover arrives setGifVisible finds no
        // GifDrawable and cannot pause or resume the image of the card this holder showed before.
        coverDrawable = null;
        titleView.setText(card.getCardTitle());
        contentView.setText(card.getCardDescription());
        cardImageView.setTag(Integer.MAX_VALUE, card.getTopicCardId());
        // Type 0 gets black title text on the light card background with activity icons; any other
        // type value gets white text, a white arrow and the topic backgrounds.
        if (card.getCardType() == 0) {
            titleView.setTextColor(Color.BLACK);
            contentView.setTextColor(context.getResources().getColor(R.color.template_card_content_color));
            arrowView.setImageResource(R.drawable.black_arrow);
            cardIconView.setImageResource(R.drawable.template_icon_card_activity);
            cardImage.setImageResource(R.drawable.template_card_image_activity);
            cardContentLayout.setBackground(context.getResources().getDrawable(R.drawable.template_card_background));
            gradientBackground.setBackground(context.getResources().getDrawable(R.drawable.template_card_gradient_background));
        } else {
            titleView.setTextColor(Color.WHITE);
            contentView.setTextColor(context.getResources().getColor(R.color.color_D9FFFFFF));
            arrowView.setImageResource(R.drawable.white_arrow);
            cardIconView.setImageResource(R.drawable.template_icon_card);
            cardImage.setImageResource(R.drawable.template_card_image);
            cardContentLayout.setBackground(context.getResources().getDrawable(R.drawable.template_card_topic_background));
            gradientBackground.setBackground(context.getResources().getDrawable(R.drawable.template_card_gradient_topic_background));
        }
        // 保存图片加载开始时间
        ImageDownloadStatisticsHelper.getInstance().markStartTime(card.getTopicCardId(), System.currentTimeMillis());

        // GIF图片封面的加载显示
        if (!TextUtils.isEmpty(card.getGifCoverUrl())) {
            // 加载图片，并添加回调
            final ViewGroup.LayoutParams params = cardImageView.getLayoutParams();
            // Loads the static cover URL and the GIF URL together, sized from the view's current
            // layout params and rounded by the item radius dimension.
            ImageLoader.getInstance().loadWithPreImage(context, card.getCoverUrl(), card.getGifCoverUrl(),
                    cardImageView, R.drawable.template_default_bg_9_16, params.width, params.height,
                    (int) context.getResources().getDimension(R.dimen.template_recyclerview_item_radius),
                    null, new ImageLoader.OnBitmapDownloadListener() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            coverDrawable = resource;
                            // An animated GIF or WebP result is set to loop forever and started,
                            // and no load status is reported for it, so its start-time mark is not
                            // consumed on this path.
                            if (coverDrawable instanceof GifDrawable) {
                                ((GifDrawable) coverDrawable).setLoopCount(GifDrawable.LOOP_FOREVER);
                                ((GifDrawable) coverDrawable).start();
                                if (!gifHidden) {
                                    ((GifDrawable) coverDrawable).start();
                                }
                            } else if (coverDrawable instanceof WebpDrawable) {
                                ((WebpDrawable) coverDrawable).setLoopCount(GifDrawable.LOOP_FOREVER);
                                ((WebpDrawable) coverDrawable).start();
                                if (!gifHidden) {
                                    ((WebpDrawable) coverDrawable).start();
                                }
                            } else {
                                if (!picLoaded) {
                                    picLoaded = true;
                                }
                                // Only a non-animated result is reported here, and this listener
                                // gives no onError override, so this path sends no FAIL report.
                                reportLoadStatus(ImageDownloadStatisticsHelper.ImageLoadStatus.SUCCESS, null);
                            }
                        }
                    });
        } else {
            // Static cover only: a rounded load with template_default_bg_9_16 as placeholder and
            // both success and failure reported.
            ImageLoader.getInstance().loadRoundedWithListener(context, card.getCoverUrl(),
                    cardImageView, (int) context.getResources().getDimension(R.dimen.template_recyclerview_item_radius),
                    R.drawable.template_default_bg_9_16,
                    new ImageLoader.OnBitmapDownloadListener() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            coverDrawable = resource;
                            if (!picLoaded) {
                                picLoaded = true;
                            }
                            reportLoadStatus(ImageDownloadStatisticsHelper.ImageLoadStatus.SUCCESS, null);
                        }

                        @Override
                        public void onError(Exception e) {
                            // The exception's message becomes the fail reason; e must be non-null
                            // or this line throws.
                            reportLoadStatus(ImageDownloadStatisticsHelper.ImageLoadStatus.FAIL, e.getMessage());
                        }
                    });
        }

        // A show value of 0 hides the content block, badge image and gradient, leaving only the
        // cover; any other value shows all three.
        if (card.getShow() == 0) {
            cardContentLayout.setVisibility(View.GONE);
            cardImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            cardContentLayout.setVisibility(View.VISIBLE);
            cardImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
        }
        // Listeners are set again on every bind; taps go to this holder's onClick, and a long
        // press on either area copies the card URL and consumes the event.
        cardImageView.setOnClickListener(this);
        cardContentLayout.setOnClickListener(this);
        cardImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyCardUrl();
                return true;
            }
        });
        cardContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyCardUrl();
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Cover taps report item_id template, content-area taps report title; clicks from any
        // other view id do nothing.
        if (view.getId() == R.id.card_image_view) {
            doJumpUrl(true);
        } else if (view.getId() == R.id.card_content_layout) {
            doJumpUrl(false);
        }
    }

    /**
     * 是否是GIF封面类型
     */
    public boolean isGifCover() {
        // Reads the bound card, so calling this before the first bind throws.
        return !TextUtils.isEmpty(card.getGifCoverUrl());
    }

    /**
     * 控制播放GIF图片，当卡片滑动不可见时，需要停止GIF图片播放，可见时，需要继续播放GIF图片
     */
    public void setGifVisible(boolean visible) {
        // Recorded even when no drawable has arrived yet, so the load callback can read it once
        // the GIF is delivered.
        gifHidden = !visible;
        Debugger.logDebug(TAG, "setGIFVisible() visible: " + visible + ", isGIFCover()" + isGifCover());
        // Acts only when a GifDrawable cover is already loaded; on show it is set back onto the
        // view before being restarted.
        if (isGifCover() && coverDrawable instanceof GifDrawable) {
            if (visible) {
                cardImageView.setImageDrawable(coverDrawable);
                ((GifDrawable) coverDrawable).setLoopCount(GifDrawable.LOOP_FOREVER);
                ((GifDrawable) coverDrawable).start();
            } else {
                ((GifDrawable) coverDrawable).stop();
            }
        }
    }

    /**
     * 上报图片加载状态及加载时长
     */
    private void reportLoadStatus(ImageDownloadStatisticsHelper.ImageLoadStatus loadStatus, String failReason) {
        // Measures load time from the mark bindItemCount saved under the card id.
        String topicCardId = card.getTopicCardId();
        Debugger.logDebug(TAG, "status:" + loadStatus + ", id:" + topicCardId + ", failReason:" + failReason);
        long startTime = ImageDownloadStatisticsHelper.getInstance().getStartTime(topicCardId);
        // Only a start time other than -1 leads to a report, and the mark is consumed before
        // reporting; e.g. a mark of 1000 ms and a callback at 1350 ms give time 350.
        if (startTime != -1L) {
            ImageDownloadStatisticsHelper.getInstance().consumeStartTime(topicCardId);
            long currentTimeMillis = System.currentTimeMillis();
            long time = currentTimeMillis - startTime;
            Debugger.logDebug(TAG, "load time: card::" + topicCardId +
                    ",start time:" + startTime + ",endTime:" + currentTimeMillis + ", time:" + time);
            // Sends a fixed page name and the type card together with the bound position and tab
            // id.
            ImageDownloadStatisticsHelper.getInstance().reportDownload("TemplateListFragment",
                    time, position, topicCardId, "card", tabId, loadStatus, failReason);
        }
    }

    /**
     * Copies the card URL, vibrates and shows it in a toast; does nothing when
     * SystemUtils.isCompatible is false or no card is bound, and skips vibration and toast too
     * when no clipboard service is returned.
     */
    private void copyCardUrl() {
        if(!SystemUtils.isCompatible()) {
            return;
        }

        if(card == null){
            return;
        }
        ClipboardManager cmb = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if(cmb != null) {
            cmb.setPrimaryClip(ClipData.newPlainText("TemplateCardViewHolder", card.getCardUrl()));

            // Vibration is 100 ms and is skipped if the vibrator service is not available.
            Vibrator coloros_vb = (Vibrator) itemView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (null != coloros_vb) {
                coloros_vb.vibrate(100);
            }

            // The long toast shows the copied-to-clipboard string followed by the URL itself.
            String toast = itemView.getContext().getString(R.string.has_copied_to_clipboard) + ": " + card.getCardUrl();
            ScreenUtils.showToast(itemView.getContext(), toast, Toast.LENGTH_LONG);
        }
    }

    /**
     * The click report is always sent first, even when the URL is empty or there is no network,
     * and navigation follows.
     */
    private void doJumpUrl(boolean fromImg) {
        String jumpUrl = card.getCardUrl();
        // Stores the card id in the CommonStatisticsKey singleton before any navigation happens.
        CommonStatisticsKey.getInstance().setTopicCardId(card.getTopicCardId());
        Debugger.logError(TAG, "doJumpUrl, jumpUrl =" + jumpUrl);
        StatisticsEvent event = statistics.createEvent("click");
        event.putParam("tab_id", tabId);
        event.putParam("experience_id", TextUtils.isEmpty(experienceId) ? "" : experienceId);
        event.putParam("experience_parameter", TextUtils.isEmpty(experienceParameter) ? "" : experienceParameter);
        event.putParam("position", String.valueOf(position));
        event.putParam("template_id", card.getTopicCardId());
        event.putParam("is_dynamic", TextUtil.isEmpty(card.getGifCoverUrl()) ? String.valueOf(false) : String.valueOf(true));
        event.putParam("fun_type", "card");
        event.putParam("pic_load_status", String.valueOf(picLoaded));
        event.putParam("card_id", card.getTopicCardId());
        // For type 1 cards the id query parameter becomes muti_template_id, e.g. a URL ending in
        // ?id=42 gives 42; opaque URIs are skipped because Uri.getQueryParameter throws on them.
        if (!TextUtils.isEmpty(card.getCardUrl()) && card.getCardType() == 1) {
            Uri uri = Uri.parse(card.getCardUrl());
            if (!uri.isOpaque()) {
                String sourceId = uri.getQueryParameter("id");
                event.putParam("muti_template_id", sourceId);
            }
        }
        event.putParam("item_id", fromImg ? "template" : "title");
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
        // The material-library selection report is sent when isOverseaUser returns false, using
        // the material id and type held by the helper singleton.
        if(!SystemUtils.isOverseaUser()){
            String materialId = OverseaMaterialLibraryStatisticsHelper.getInstance().getMaterialId();
            int materialType = OverseaMaterialLibraryStatisticsHelper.getInstance().getMaterialType();
            new OverseaMaterialLibraryStatistics(context).reportTemplateSelect(materialId,
                    materialType, card.getTopicCardId(), position, null, "card");
        }

        if (!TextUtils.isEmpty(jumpUrl)) {
            // Without a connection the user gets a toast and nothing opens.
            if (!NetworkUtils.isConnected(context)) {
                ScreenUtils.showToast(context, R.string.template_operation_no_network);
                return;
            }
            // This literal value opens the template operation screen through ARouter instead of
            // being treated as a link.
            if (jumpUrl.equals("enter_template_operation_activity")) {
                ARouter.getInstance().build("/TemplateOperation/activity").navigation();
            } else {
                // Any other URL goes to the deeplink bridge with a flag set to the opposite of
                // isOverseaUser; the bridge's result is only logged.
                Bundle bundle = new Bundle();
                bundle.putBoolean("from_oversea_undertake_material_page", !SystemUtils.isOverseaUser());
                Debugger.logDebug(TAG, "doJumpUrl, result:" + BridgeDeeplinkUtil.jumpUrl(jumpUrl, context, bundle));
            }
        }
    }
}
