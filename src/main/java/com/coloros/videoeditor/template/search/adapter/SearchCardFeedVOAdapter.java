/*
 * Binds each VideoFeedCardVO into a template_card_layout card for search results. It gives the
 * image area fixed search-card dimensions and sets item padding from the item's position. It loads
 * either a GIF cover with a static preview or a rounded static cover, shows or hides the overlay
 * views by the item's show flag, and fills the title and the description, with a default string
 * when the description is empty. isSelectable and isDeselectable both return false, so cards are
 * never selected or deselected. The context used throughout comes from BaseRecycleAdapter.
 */
package com.coloros.videoeditor.template.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.VideoFeedCardVO;

import java.util.List;

/**
 * 搜索结果界面专用卡片Feed流Adapter
 *
 */
public class SearchCardFeedVOAdapter extends BaseRecycleAdapter<VideoFeedCardVO> {

    public SearchCardFeedVOAdapter(Context aContext, List<VideoFeedCardVO> aItems) {
        super(aContext, aItems);
    }

    @Override
    public int getLayoutId() {
        return R.layout.template_card_layout;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder aHolder, int aPosition, VideoFeedCardVO aHomeVideoFeedVO) {
        View itemView = aHolder.itemView;
        View cardImageLayout = itemView.findViewById(R.id.card_image_layout);
        ImageView cardImage = itemView.findViewById(R.id.card_image_view);
        SuitableSizeG2TextView cardTitle = itemView.findViewById(R.id.card_title);
        SuitableSizeG2TextView cardDesc = itemView.findViewById(R.id.card_content);
        LinearLayout cardContentLayout = itemView.findViewById(R.id.card_content_layout);
        ImageView cardPlayIcon = itemView.findViewById(R.id.card_image);
        View gradientBgView = itemView.findViewById(R.id.card_gradient_background);
        //修改cardImageLayout的layoutParams
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) cardImageLayout.getLayoutParams();
        // The existing params object is changed in place; the setLayoutParams call below applies
        // it so the new size takes effect.
        imageLayoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.template_search_card_height);
        imageLayoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.template_search_card_width);

        //修改itemView的Padding，设置Item之间的间距
        itemView.setPadding((int) (aPosition == 0 ?
                itemView.getResources().getDimension(R.dimen.dp_15):
                itemView.getResources().getDimension(R.dimen.dp_5)), 0,
                (int) itemView.getResources().getDimension(R.dimen.dp_5), 0);
        // getDimension returns a float pixel value and the int cast truncates it. The first card
        // gets dp_15 on the left and every other card dp_5, while all cards get dp_5 on the right,
        // so two adjacent cards are dp_5 + dp_5 apart.
        cardImageLayout.setLayoutParams(imageLayoutParams);

        //限制标题和描述的宽度
        cardTitle.setMaxWidth(itemView.getResources().getDimensionPixelOffset(R.dimen.dp_70));
        // The title is capped at dp_70 and the description at dp_106, and the description is held
        // to one line, so long text cannot widen the fixed-width card.
        cardDesc.setMaxWidth(itemView.getResources().getDimensionPixelOffset(R.dimen.dp_106));
        cardDesc.setMaxLines(1);

        //加载封面图
        ViewGroup.LayoutParams iconSize = cardImage.getLayoutParams();
        int cornerSize = (int) context.getResources().getDimension(R.dimen.template_recyclerview_item_radius);
        // The topic card ID is stored on the image view under key Integer.MAX_VALUE, so
        // getTag(Integer.MAX_VALUE) returns it for this view.
        cardImage.setTag(Integer.MAX_VALUE, aHomeVideoFeedVO.getTopicCardId());
        // 如果 GIF 为空，则用静态图
        if (!TextUtils.isEmpty(aHomeVideoFeedVO.getGifCoverUrl())) {
            ImageLoader.getInstance().loadWithPreImage(context,
                    aHomeVideoFeedVO.getCoverUrl(), aHomeVideoFeedVO.getGifCoverUrl(), cardImage, R.drawable.template_default_bg_9_16,
                    iconSize.width, iconSize.height, cornerSize, null, null);
        } else {
            ImageLoader.getInstance().loadRoundedWithListener(context,
                    aHomeVideoFeedVO.getCoverUrl(), cardImage, cornerSize, R.drawable.template_default_bg_9_16, null);
        }

        // A show value of 0 hides the text block, play icon and gradient, and any other value
        // shows them. Both branches set visibility because a recycled holder may still carry the
        // previous item's state.
        if (aHomeVideoFeedVO.getShow() == 0) {
            cardContentLayout.setVisibility(View.GONE);
            cardPlayIcon.setVisibility(View.GONE);
            gradientBgView.setVisibility(View.GONE);
        } else {
            cardContentLayout.setVisibility(View.VISIBLE);
            cardPlayIcon.setVisibility(View.VISIBLE);
            gradientBgView.setVisibility(View.VISIBLE);
        }

        cardTitle.setText(aHomeVideoFeedVO.getCardTitle());
        String cardDescription = aHomeVideoFeedVO.getCardDescription();
        // A null or empty description falls back to the search_card_default_content string.
        cardDesc.setText(!TextUtils.isEmpty(cardDescription) ?
                cardDescription : context.getString(R.string.search_card_default_content));

    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder viewHolder) {
        return false;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }
}
