/*
 * Row for a plain text message. It shows the message's own icon, title, content, time and read
 * status, plus a view button when the message has a link URL. Button, title and content clicks
 * report a read event and pass the link to BridgeDeeplinkUtil.jumpUrl.
 */
package com.coloros.videoeditor.message.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.message.data.TextMessageDetailVO;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class TextMessageViewHolder extends BaseMessageViewHolder<TextMessageDetailVO> {

    private static final String TAG = "TextMessageViewHolder";

    private TextMessageDetailVO messageVO;

    public TextMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(TextMessageDetailVO messageVO, int position) {
        this.messageVO = messageVO;
        bindCommon();
    }

    @Override
    public void loadImage() {
        ImageLoader.getInstance().loadWithDrawables(itemView.getContext(), messageVO.getIconUrl(),
                (ImageView) itemView.findViewById(R.id.message_header_image_view), getDefaultIcon(), getDefaultIcon());
    }

    @Override
    public String getTitle() {
        return messageVO.getTitle();
    }

    @Override
    public String getContent() {
        return messageVO.getContent();
    }

    @Override
    public int getReadStatus() {
        return messageVO.getReadStatus();
    }

    @Override
    public boolean hasButton() {
        // TextUtil.isEmpty makes the decision. The title and content stay clickable even when this
        // hides the button, so openDetail can run with an empty or null link.
        return !TextUtil.isEmpty(messageVO.getLinkUrl());
    }

    @Override
    public String getButtonText() {
        return holderView.getContext().getString(R.string.message_view);
    }

    @Override
    public CharSequence getTimeText() {
        // Uses holderView's context; holderView is the same view as itemView, so this matches the
        // itemView-based call in NotSupportedMessageViewHolder.
        return formatTime(holderView.getContext(), messageVO.getPublishTime());
    }

    @Override
    protected void onButtonClick() {
        super.onButtonClick();
        openDetail();
    }

    @Override
    protected void onContentClick() {
        openDetail();
        super.onContentClick();
    }

    @Override
    protected void onTitleClick() {
        openDetail();
        super.onTitleClick();
    }

    /**
     * Reporting happens first, and only if statistics was set. The integer that jumpUrl returns is
     * logged and not otherwise checked.
     */
    private void openDetail() {
        if (statistics != null) {

            StatisticsEvent event = statistics.createEvent("message_center");
            event.putParam("oper_type", "read");
            event.putParam("message_id", String.valueOf(messageVO.getMessageId()));
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }

        int result = BridgeDeeplinkUtil.jumpUrl(messageVO.getLinkUrl(), itemView.getContext(), null);
        Debugger.logDebug(TAG, "gotoDetailPage, result:" + result);
    }

}
