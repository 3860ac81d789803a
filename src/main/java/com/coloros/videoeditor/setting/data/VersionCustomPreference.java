/*
 * A settings row for the version-update entry. It shows a title from XML attributes, the app's
 * signed version name, a lower summary line with an optional color, and a red badge dot. The
 * summary, color and badge flag are kept in fields so that onBindViewHolder reapplies them
 * whenever the row's views are rebound. The setters also update the views at once if a bind has
 * already happened. A click on key "pref_exam_update" goes through a fast-click filter and is then
 * handed to the registered PreferenceClickListener.
 */
package com.coloros.videoeditor.setting.data;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.base.publics.push.ui.PointBadgeView;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.setting.ui.PreferenceClickListener;

/**
 * 自定义Preference，用于版本更新提醒功能
 */

public class VersionCustomPreference extends Preference {

    private static final String TAG = "VerticalCustomPreference";

    /**
     * Remembered so each rebind can restore the badge; it defaults to false, so the badge stays
     * hidden until setShowRedPoint(true).
     */
    private boolean showRedPoint = false;

    /**
     * Text for the lower line, replayed on every bind; it stays null until setDownSummary receives
     * a non-null string.
     */
    private String summary;
    private PointBadgeView redPoint;

    public VersionCustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Field initializers run before this body, so the title read here is not overwritten; a
        // missing attribute leaves title null.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomPreference);
        title = array.getString(R.styleable.CustomPreference_preferenceTitle);
        // Recycling frees the TypedArray, so it must come only after every attribute has been
        // read.
        array.recycle();
    }

    public VersionCustomPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private String title;
    /**
     * Zero acts as "no color set": onBindViewHolder skips applying it, so a color value of 0 is
     * only applied by the setter on an already bound view.
     */
    private int downSummaryColor;
    /**
     * These view references stay null until the first onBindViewHolder, which is why every setter
     * checks them before use.
     */
    private SuitableSizeG2TextView titleView = null;
    private SuitableSizeG2TextView summaryView = null;
    private SuitableSizeG2TextView downSummaryView = null;

    private PreferenceClickListener clickListener;


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Views are looked up again on each bind because the holder may belong to a recycled row;
        // the casts require these ids to be SuitableSizeG2TextView in the layout.
        titleView = (SuitableSizeG2TextView) holder.findViewById(R.id.preference_title);
        summaryView = (SuitableSizeG2TextView) holder.findViewById(R.id.title_summary);
        downSummaryView = (SuitableSizeG2TextView) holder.findViewById(R.id.title_down_summary);
        redPoint = (PointBadgeView) holder.findViewById(R.id.preference_red_point);

        // 使用占位就需要在此处设置是否可见
        if (showRedPoint) {
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.GONE);
        }

        // The layout's own title text is replaced only when the XML attribute supplied non-empty
        // text.
        if (!TextUtil.isEmpty(title)) {
            // 已存在，设置
            titleView.setText(title);
        }

        // A null summary sets empty text here, which is then shown because the line is made
        // visible just below.
        downSummaryView.setText(summary);
        CharSequence version = PhoneUtils.getSignedVersionName(getContext());
        Debugger.logDebug(TAG, "onBindView version = " + version);
        summaryView.setText(version);
        summaryView.setVisibility(View.VISIBLE);
        downSummaryView.setVisibility(View.VISIBLE);
        // The color is skipped when it is 0, the default meaning that setDownSummaryColor was
        // never called.
        if (downSummaryColor != 0) {
            downSummaryView.setTextColor(downSummaryColor);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        String clickedKey = getKey();
        Debugger.logVerbose(TAG, "onClick(),clickedKey:" + clickedKey);

        // Repeated taps judged too fast by ClickUtil for this key stop here, before anything is
        // dispatched.
        if (ClickUtil.isFastClick(clickedKey)) {
            return;
        }

        // The preference must have a key: a switch on a null String throws NullPointerException.
        switch (clickedKey) {
            // 检查最新版本
            case "pref_exam_update":
                // 非重复点击，分发处理
                if (clickListener != null) {
                    clickListener.onKeyClicked(clickedKey);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 设置版本更新后小于导航栏的提示语
     */
    public void setDownSummary(String s) {
        // A null argument leaves the stored summary unchanged, so the next rebind shows the
        // earlier text again, while a bound view is given null right away.
        if (s != null) {
            summary = s.toString();
        }

        if (downSummaryView != null) {
            downSummaryView.setText(s);
            downSummaryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置底部小字颜色
     */
    public void setDownSummaryColor(int color) {
        // Stored so that later rebinds reapply it, and also pushed to the view if one is bound.
        this.downSummaryColor = color;
        if (downSummaryView != null) {
            downSummaryView.setTextColor(color);
        }
    }

    /**
     * 设置红点角标
     *
     * @param show 为true则显示
     */
    public void setShowRedPoint(boolean show) {
        // The flag is stored first, so a row that is not yet bound picks it up in
        // onBindViewHolder.
        showRedPoint = show;
        if (redPoint != null) {
            // 使用占位就需要在此处设置是否可见
            if (show) {
                redPoint.setVisibility(View.VISIBLE);
            } else {
                redPoint.setVisibility(View.GONE);
            }
        }
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    /**
     * 其他Item点击事件的监听
     */
    public void setClickListener(PreferenceClickListener listener) {
        this.clickListener = listener;
    }

}
