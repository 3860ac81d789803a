/*
 * Row for a message type the app cannot display. It shows fixed "not supported" title and content
 * strings instead of the message's text, but keeps the message's own icon, time and read status.
 * An upgrade button is offered only when an app store package is installed. Button, title and
 * content clicks all report an upgrade event and open the store page.
 */
package com.coloros.videoeditor.message.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.message.data.TextMessageDetailVO;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;

public class NotSupportedMessageViewHolder extends BaseMessageViewHolder<TextMessageDetailVO> {

    private TextMessageDetailVO messageVO;

    public NotSupportedMessageViewHolder(View itemView) {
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
        return itemView.getContext().getString(R.string.message_not_support_title);
    }

    @Override
    public String getContent() {
        return itemView.getContext().getString(R.string.message_not_support_content);
    }

    @Override
    public boolean hasButton() {
        // This decides only the button's visibility; title and content clicks still reach
        // openMarket when no store is installed.
        return AppUtil.getInstance().getAppGlobal().isAppInstalled(itemView.getContext(), getMarketPackage());
    }

    @Override
    public String getButtonText() {
        return holderView.getContext().getString(R.string.message_upgrade);
    }

    @Override
    public int getReadStatus() {
        return messageVO.getReadStatus();
    }

    @Override
    public CharSequence getTimeText() {
        return formatTime(itemView.getContext(), messageVO.getPublishTime());
    }

    @Override
    protected void onButtonClick() {
        super.onButtonClick();
        openMarket();
    }

    @Override
    protected void onContentClick() {
        super.onContentClick();
        openMarket();
    }

    @Override
    protected void onTitleClick() {
        super.onTitleClick();
        openMarket();
    }

    /**
     * The statistics event is sent before the store opens, and only when setStatistics supplied a
     * tracker. It records oper_type "upgrade" and the message id.
     */
    private void openMarket() {
        if (statistics != null) {
            StatisticsEvent event = statistics.createEvent("message_center");
            event.putParam("oper_type", "upgrade");
            event.putParam("message_id", String.valueOf(messageVO.getMessageId()));
            statistics.dispatchReport(new BaseStatistic.EventReport(event));
        }

        Uri uri = Uri.parse("market://details?id=com.coloros.videoeditor&caller=com.coloros.videoeditor");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Only ActivityNotFoundException is caught, so on a device with no handler for the market:
        // scheme the click has no effect.
        try {
            itemView.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open the store link on this device.
        }
    }

    private String getMarketPackage() {
        // The store package checked is different below Android 10 (API 29, Build.VERSION_CODES.Q)
        // than from Android 10 up.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ?
                "com.oppo.market" : "com.heytap.market";
    }

}
