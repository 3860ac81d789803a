/*
 * List preference row with a right arrow, up to three status texts and an optional summary.
 * setStatusText1 stores new text and asks for a rebind only when the text changes. Each bind
 * styles the arrow, shows each status text that is non-empty and hides it when empty, and shows or
 * hides the summary according to the showSummary attribute. A tap passes a fast-click guard before
 * the list dialog opens, and setSummary also writes the text into the summary view from the last
 * bind.
 */
package com.coloros.videoeditor.setting.data;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;

/**
 * setting dialog preference
 *
 */
public class SettingDialogPreference extends ListPreference implements
        DialogInterface.OnDismissListener {

    /**
     * Kept for looking up the status text size during bind.
     */
    protected Context context = null;
    protected SuitableSizeG2TextView summaryView = null;
    private CharSequence statusText1 = null;
    // the first status text view, from the last bind; null before the preference is shown
    private TextView statusView = null;
    private CharSequence statusText2 = null;
    private CharSequence statusText3 = null;
    /**
     * Cleared after the first bind that has status text 1, so that text size is set only once for
     * each instance.
     */
    private boolean itemTextFlag = true;
    private boolean showSummary = false;

    public SettingDialogPreference(Context context) {
        this(context, null);
    }

    public SettingDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CustomPreference);
        // From the showSummary attribute, default false; decides at each bind whether the summary
        // shows.
        showSummary = a.getBoolean(R.styleable.CustomPreference_showSummary, false);
        a.recycle();
    }

    /**
     * -1 when the value is null or equals none of the entry values.
     */
    public int getValueIndex() {
        int valueIndex = -1;
        String value = getValue();
        valueIndex = findIndexOfValue(value);
        return valueIndex;
    }

    public TextView getStatusView() {
        return statusView;
    }

    public void setStatusText1(CharSequence text) {
        // A change is judged by equals: null to null, or the same text again, does nothing and
        // skips the rebind; for example setting "HD" twice calls notifyChanged only once.
        if ((text == null && statusText1 != null) || (text != null && !text.equals(statusText1))) {
            statusText1 = text;
            notifyChanged();
        }
    }

    /**
     * On click
     *
     */
    @Override
    public void onClick() {
        String key = getKey();
        Debugger.logVerbose("SettingDialogPreference", "onClick(),clickedKey:" + key);
        // A tap that is too fast returns before super.onClick, so the list dialog is not opened
        // twice.
        if (ClickUtil.isFastClick(key)) {
            // 快速点击
            return;
        }
        super.onClick();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        //do nothing
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        //设置右箭头
        View jumpImage = holder.findViewById(R.id.nx_color_preference_widget_jump);
        // Only layouts that have this view get the arrow; without it the status text also gets no
        // width cap.
        if (jumpImage != null) {
            jumpImage.setBackground(getContext().getDrawable(R.drawable.setting_arrow));
            jumpImage.setVisibility(View.VISIBLE);
            //修改padding
            if (jumpImage.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) jumpImage.getLayoutParams();
                params.leftMargin = (int) getContext().getResources().
                        getDimension(R.dimen.setting_preference_image_padding_start);
                jumpImage.setLayoutParams(params);
            }

        }

        // Preference右侧文字1
        TextView statusTextView = (TextView) holder.findViewById(R.id.color_statusText1);
        // Stored even when null, so getStatusView returns null for a layout without this view.
        statusView = statusTextView;
        if (statusTextView != null) {
            final CharSequence statusText1 = this.statusText1;
            if (!TextUtils.isEmpty(statusText1)) {
                statusTextView.setText(statusText1);
                statusTextView.setTextColor(getContext().getResources().
                        getColor(R.color.setting_item_right_text_color));
                statusTextView.setVisibility(View.VISIBLE);
                if (itemTextFlag) {
                    statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.setting_item_right_text_size));
                    itemTextFlag = false;
                }
                // The width cap applies only while the arrow is visible, leaving room for it
                // beside the text.
                if (null != jumpImage && View.VISIBLE == jumpImage.getVisibility()) {
                    //优化布局边距
                    statusTextView.setMaxWidth((int) getContext().
                            getResources().getDimension(R.dimen.setting_preference_value_text_max_width));
                }
            } else {
                statusTextView.setVisibility(View.GONE);
            }
        }

        // Preference右侧第二个文字
        statusTextView = (TextView) holder.findViewById(R.id.color_statusText2);
        if (statusTextView != null) {
            final CharSequence statusText2 = this.statusText2;
            if (!TextUtils.isEmpty(statusText2)) {
                statusTextView.setText(statusText2);
                statusTextView.setVisibility(View.VISIBLE);
            } else {
                statusTextView.setVisibility(View.GONE);
            }
        }
        // Preference右侧文字3
        statusTextView = (TextView) holder.findViewById(R.id.color_statusText3);
        if (statusTextView != null) {
            final CharSequence statusText3 = this.statusText3;
            if (!TextUtils.isEmpty(statusText3)) {
                statusTextView.setText(statusText3);
                statusTextView.setVisibility(View.VISIBLE);
            } else {
                statusTextView.setVisibility(View.GONE);
            }
        }
        // Taken from the holder of each bind, so a recycled row gets the summary. This view must
        // exist, because setVisibility below is not null-checked.
        summaryView = (SuitableSizeG2TextView) holder.findViewById(android.R.id.summary);
        if (showSummary) {
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        // Before the first bind there is no view, so only the stored summary changes and the next
        // bind displays it.
        if (null != summaryView) {
            summaryView.setText(getSummary());
        }
    }

    @Override
    public void setSummary(int summaryResId) {
        super.setSummary(summaryResId);
        if (null != summaryView) {
            summaryView.setText(getSummary());
        }
    }
}
