/*
 * Shared RecyclerView row for the message list. The constructor looks up the title, content, time,
 * button, icon and red-dot views and makes this holder their click listener. A subclass's bind
 * stores its message and calls bindCommon, which pulls every displayed value back through the
 * abstract getters. Clicks and long clicks are routed by view id to overridable hooks that do
 * nothing by default. The exception is long clicks on the title or content, which copy that text
 * to the clipboard. formatTime turns a publish time into a relative or absolute label.
 */
package com.coloros.videoeditor.message.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.heytap.nearx.uikit.widget.NearHintRedDot;
import com.pribelio.statistic.impl.MainMineFragmentPageStatistics;

import java.text.SimpleDateFormat;

public abstract class BaseMessageViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "BaseMessageViewHolder";

    protected ImageView headerImageView;

    protected NearHintRedDot redDot;

    protected SuitableSizeG2TextView button;

    protected SuitableSizeG2TextView titleView;

    protected SuitableSizeG2TextView contentView;

    protected SuitableSizeG2TextView timeView;

    protected View holderView;

    protected MainMineFragmentPageStatistics statistics;

    public BaseMessageViewHolder(View itemView) {
        super(itemView);
        this.holderView = itemView;
        // initViews runs inside this constructor, before any subclass field initializer, so an
        // override must not depend on subclass fields.
        initViews(itemView);
    }

    @Override
    public void onClick(View view) {
        // Clicks that ClickUtil.isFastClick flags are dropped before any hook runs; long clicks
        // have no such check.
        if (ClickUtil.isFastClick()) {
            return;
        }
        // The time view also sends its clicks here but matches no branch, so clicking it does
        // nothing.
        int viewId = view.getId();
        if (viewId == R.id.message_button) {
            onButtonClick();

        } else if (viewId == R.id.message_content) {
            onContentClick();

        } else if (viewId == R.id.message_header_image_view) {
            onHeaderImageClick();

        } else if (viewId == R.id.message_title) {
            onTitleClick();

        }

    }

    @Override
    public boolean onLongClick(View view) {
        // initViews attaches the long-click listener only to the title and content. The button and
        // header-image hooks are therefore reached only if a subclass attaches the listener to
        // those views.
        int viewId = view.getId();
        if (viewId == R.id.message_button) {
            onButtonLongClick();

        } else if (viewId == R.id.message_content) {
            onContentLongClick();

        } else if (viewId == R.id.message_header_image_view) {
            onHeaderImageLongClick();

        } else if (viewId == R.id.message_title) {
            onTitleLongClick();

        }
        // Returns true for every view id, which consumes the long click so that no plain click
        // follows it.
        return true;
    }

    protected void onButtonClick() {
    }

    protected void onContentClick() {
    }

    protected void onHeaderImageClick() {

    }

    protected void onTitleClick() {

    }

    protected void onButtonLongClick() {

    }

    protected void onContentLongClick() {
        copyToClipboard(contentView.getText().toString());
    }

    protected void onHeaderImageLongClick() {

    }

    protected void onTitleLongClick() {
        copyToClipboard(titleView.getText().toString());
    }

    public abstract String getTitle();

    public abstract String getContent();

    public abstract boolean hasButton();

    public abstract String getButtonText();

    public abstract int getReadStatus();

    public abstract CharSequence getTimeText();

    public abstract void bind(T messageVO, int position);

    public abstract void loadImage();

    protected void initViews(View itemView) {
        headerImageView = itemView.findViewById(R.id.message_header_image_view);
        redDot = itemView.findViewById(R.id.red_dot_number);
        button = itemView.findViewById(R.id.message_button);
        button.setOnClickListener(this);
        titleView = itemView.findViewById(R.id.message_title);
        titleView.setOnClickListener(this);
        titleView.setOnLongClickListener(this);
        contentView = itemView.findViewById(R.id.message_content);
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this);
        timeView = itemView.findViewById(R.id.message_time);
        timeView.setOnClickListener(this);
    }

    /**
     * The subclass getters read the bound message, so this must run after bind has stored it. When
     * hasButton is false the button is set to GONE rather than INVISIBLE. Every view is rewritten
     * on each call, so a recycled row keeps nothing from its previous message except possibly the
     * red dot.
     */
    protected void bindCommon() {
        loadImage();

        if (hasButton()) {
            button.setVisibility(View.VISIBLE);
            button.setText(getButtonText());
            FontSizeAdaptiveHelper.applyAutoSize(button, 12, 8);
        } else {
            button.setVisibility(View.GONE);
        }
        titleView.setText(getTitle());
        contentView.setText(getContent());
        timeView.setText(getTimeText());
        updateRedDot();
    }

    /**
     * Chooses a label by age: under a minute gives "just now", under an hour whole minutes, under
     * a day whole hours, and up to 259200000 ms (three days) whole days. Anything older gives the
     * absolute date. Division truncates, so a message published 90 minutes ago gives 5400000 /
     * 3600000 = 1 hour.
     */
    protected CharSequence formatTime(Context context, long publishTime) {
        long showTime = System.currentTimeMillis();
        long compareTime = System.currentTimeMillis() - publishTime;
        String content = null;
        //系统时间改变后，要显示绝对时间
        if (compareTime < 0) {
            content = new SimpleDateFormat(context.getString(R.string.draft_day_time_format)).format(showTime);
        } else if (compareTime < DateUtils.MINUTE_IN_MILLIS) {
            content = context.getString(R.string.draft_just_now);
        } else if (compareTime < DateUtils.HOUR_IN_MILLIS) {
            content = context.getString(R.string.draft_min_time_before_suffix, compareTime / DateUtils.MINUTE_IN_MILLIS);
        } else if (compareTime < DateUtils.DAY_IN_MILLIS) {
            content = context.getString(R.string.draft_hour_time_before_suffix, compareTime / DateUtils.HOUR_IN_MILLIS);
        } else if (compareTime <= 259200000L) {
            content = context.getString(R.string.draft_day_time_before_suffix, compareTime / DateUtils.DAY_IN_MILLIS);
        } else {
            content = new SimpleDateFormat(context.getString(R.string.draft_day_time_format)).format(publishTime);
        }
        return content;
    }

    protected void updateRedDot() {
        // Only 0 and 1 change the dot; any other status keeps whatever visibility a recycled row
        // already had.
        if (getReadStatus() == 0) {
            setRedDotVisible(true);
        } else if (1 == getReadStatus()) {
            setRedDotVisible(false);
        }
    }

    protected Drawable getDefaultIcon() {
        return itemView.getResources().getDrawable(R.drawable.message_default);
    }

    public void setRedDotVisible(boolean visible) {
        // redDot comes from findViewById and is null when the row layout lacks that id, in which
        // case this call does nothing.
        if (redDot == null) {
            return;
        }
        if (visible) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    public void setStatistics(MainMineFragmentPageStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Copies the text as plain-text clip data, vibrates for 100 ms and shows a confirmation toast,
     * all only when the clipboard service exists. Any exception is logged under TAG and swallowed,
     * so a failure here does not propagate out of the long click.
     */
    private void copyToClipboard(String content) {
        try {
            ClipboardManager clipboard = (ClipboardManager) holderView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clipData = ClipData.newPlainText("BaseMessageViewHolder", content);
                clipboard.setPrimaryClip(clipData);
                // 同时震动手机
                Vibrator vibrator = (Vibrator) itemView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(100);
                }
                // 显示Toast提醒
                String toast = itemView.getContext().getString(R.string.has_copied_to_clipboard);
                ScreenUtils.showToast(itemView.getContext(), toast, 1);
            }
        } catch (Exception e) {
            Debugger.logError(TAG, "copy error: " + e.getMessage());
        }
    }
}
