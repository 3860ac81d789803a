/*
 * Binds one feed card in search results: a rounded cover image, animated when a GIF cover url
 * exists, plus title, description and an overlay toggled by the card's show flag. `bind` stores
 * the card and its position, which the click and long-click handlers read later. Tapping the cover
 * or text reports a click and opens the card url. Long-pressing copies that url to the clipboard
 * with a short vibration and a toast.
 */
package com.coloros.videoeditor.template.viewholder.searchviewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.VideoFeedCardVO;
import com.coloros.videoeditor.template.search.data.SearchFeedCardVoData;
import com.coloros.videoeditor.template.viewholder.searchviewholder.base.SearchBaseViewHolder;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.TemplateStatistics;

public class SearchVideoFeedCardVOHolder extends SearchBaseViewHolder<SearchFeedCardVoData>
        implements View.OnClickListener {
    private static final String TAG = "SearchVideoFeedCardVOHolder";

    private ImageView coverImageView;

    private LinearLayout contentLayout;

    private SuitableSizeG2TextView titleView;

    private ImageView cardImageView;

    private SuitableSizeG2TextView contentView;

    private View gradientBackground;

    private Context mContext;

    private TemplateStatistics statistics;

    private VideoFeedCardVO cardVO;

    /**
     * Adapter position from the last `bind`, reported as "position" in the click event.
     */
    private int cardPosition;

    public SearchVideoFeedCardVOHolder(View itemView, int position,
                                       TemplateStatistics statistics) {
        super(itemView, position);
        this.statistics = statistics;
        coverImageView = (ImageView) itemView.findViewById(R.id.card_image_view);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.card_content_layout);
        titleView = (SuitableSizeG2TextView) itemView.findViewById(R.id.card_title);
        cardImageView = (ImageView) itemView.findViewById(R.id.card_image);
        contentView = (SuitableSizeG2TextView) itemView.findViewById(R.id.card_content);
        gradientBackground = itemView.findViewById(R.id.card_gradient_background);
        mContext = itemView.getContext();
    }

    @Override
    public void bind(SearchFeedCardVoData data, int position) {
        View view = getView().findViewById(R.id.item_root_view);
        // The first two positions get no top padding; every other card gets `dp_10`. For example,
        // position 2 is padded and position 1 is not. Left, right and bottom padding are kept as
        // they are.
        if (position != 0 && position != 1) {
            view.setPadding(view.getPaddingLeft(),
                    getView().getResources().getDimensionPixelOffset(R.dimen.dp_10),
                    view.getPaddingRight(),
                    view.getPaddingBottom());
        } else {
            view.setPadding(view.getPaddingLeft(),
                    0,
                    view.getPaddingRight(),
                    view.getPaddingBottom());
        }
        cardPosition = position;
        cardVO = data.getVideoFeedCardVO();
        titleView.setText(cardVO.getCardTitle());
        contentView.setText(cardVO.getCardDescription());
        // The section label is stored on the cover view under the key `Integer.MAX_VALUE` for code
        // that reads the tag with the same key.
        coverImageView.setTag(Integer.MAX_VALUE, data.getLabel());

        // With a GIF url, the static cover is loaded as a preview image alongside the animated
        // one. Without a GIF url, only the static cover is loaded with rounded corners. Both paths
        // use the 9:16 default background as placeholder.
        if (!TextUtils.isEmpty(cardVO.getGifCoverUrl())) {
            ViewGroup.LayoutParams params = coverImageView.getLayoutParams();
            ImageLoader.getInstance().loadWithPreImage(mContext, cardVO.getCoverUrl(),
                    cardVO.getGifCoverUrl(), coverImageView,
                    R.drawable.template_default_bg_9_16, params.width, params.height,
                    (int) mContext.getResources()
                            .getDimension(R.dimen.template_recyclerview_item_radius),
                    null, new ImageLoader.OnBitmapDownloadListener() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            coverImageView.setImageDrawable(resource);
                            // Animated GIF and WebP results are set to loop forever and started;
                            // any other drawable is shown as is.
                            if (resource instanceof GifDrawable) {
                                GifDrawable gifDrawable = ((GifDrawable) resource);
                                gifDrawable.setLoopCount(GifDrawable.LOOP_FOREVER);
                                gifDrawable.start();
                            } else if (resource instanceof WebpDrawable) {
                                WebpDrawable webpDrawable = ((WebpDrawable) resource);
                                webpDrawable.setLoopCount(GifDrawable.LOOP_FOREVER);
                                webpDrawable.start();
                            }
                        }
                    });
        } else {
            ImageLoader.getInstance().loadRoundedWithListener(mContext, cardVO.getCoverUrl(),
                    coverImageView,
                    (int) mContext.getResources()
                            .getDimension(R.dimen.template_recyclerview_item_radius),
                    R.drawable.template_default_bg_9_16,
                    new ImageLoader.OnBitmapDownloadListener() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            coverImageView.setImageDrawable(resource);
                        }
                    });
        }

        // A show value of 0 hides the text block, badge image and gradient; any other value shows
        // all three.
        if (cardVO.getShow() == 0) {
            contentLayout.setVisibility(View.GONE);
            cardImageView.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            cardImageView.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
        }

        // Listeners are set on every bind. They read the `cardVO` field, so they always act on the
        // card bound last.
        coverImageView.setOnClickListener(this);
        contentLayout.setOnClickListener(this);

        coverImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyCardUrl();
                return true;
            }
        });
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                copyCardUrl();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_image_view || v.getId() == R.id.card_content_layout) {
            jumpToCardUrl();
        }
    }

    /**
     * Returns without doing anything when `SystemUtils.isCompatible()` is false, no card has been
     * bound, or no clipboard service exists. Otherwise it copies the card url under the label
     * `TAG`, vibrates for 100 ms and shows the url in a long toast.
     */
    private void copyCardUrl() {
        if (!SystemUtils.isCompatible()) {
            return;
        }
        if (cardVO == null) {
            return;
        }
        //可长按复制整个feeds流card信息(card_url)
        ClipboardManager cm =
                (ClipboardManager) itemView.getContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        ClipData mClipData =
                ClipData.newPlainText(TAG,
                        cardVO.getCardUrl());
        cm.setPrimaryClip(mClipData);
        //复制成功震动反馈
        Vibrator vibrator = (Vibrator) itemView.getContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
        String msgTip =
                itemView.getContext().getString(R.string.has_copied_to_clipboard)
                        + ": " + cardVO.getCardUrl();
        ScreenUtils.showToast(itemView.getContext(), msgTip, Toast.LENGTH_LONG);
    }

    /**
     * The click is reported before the url is checked, so clicks with an empty url or no network
     * are still counted. `is_dynamic` is "true" exactly when a GIF cover url is set.
     */
    private void jumpToCardUrl() {
        String jumpUrl = cardVO.getCardUrl();
        StatisticsEvent clickEvent = statistics.createEvent("click");
        clickEvent.putParam("position", String.valueOf(cardPosition));
        clickEvent.putParam("topic_id", cardVO.getTopicCardId());
        clickEvent.putParam("is_dynamic",
                TextUtil.isEmpty(cardVO.getGifCoverUrl()) ? String.valueOf(false)
                        : String.valueOf(true));
        clickEvent.putParam("topic_url", jumpUrl);
        clickEvent.putParam("item_id", "topic");
        statistics.dispatchReport(new BaseStatistic.EventReport(clickEvent));

        if (TextUtils.isEmpty(jumpUrl)) {
            Debugger.logDebug(TAG, "doJumpUrl, jumpUrl is empty");
        } else {
            Debugger.logError(TAG, "doJumpUrl, jumpUrl =" + jumpUrl);
            if (!NetworkUtils.isConnected(mContext)) {
                ScreenUtils.showToast(mContext, R.string.template_operation_no_network);
            } else {
                // This literal url value is routed to the template operation screen by its router
                // path instead of the deeplink helper.
                if (jumpUrl.equals("enter_template_operation_activity")) {
                    ARouter.getInstance().build("/TemplateOperation/activity").navigation();
                } else {
                    // Other urls go through the deeplink helper with the same two in-app jump
                    // flags used elsewhere; its result is only logged.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("not_return_to_main_activity", true);
                    bundle.putBoolean("inner_app_jump", true);
                    Debugger.logDebug(TAG, "doJumpUrl, result:" + BridgeDeeplinkUtil.jumpUrl(jumpUrl, mContext, bundle));
                }
            }
        }
    }
}
