/*
 * Switch preference from the UI kit that, after its normal bind, paints the whole row with the
 * black color resource on every bind.
 */
package com.coloros.videoeditor.setting.data;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

import com.coloros.videoeditor.main.R;
import com.heytap.nearx.uikit.widget.preference.NearSwitchPreference;

/**
 * setting开关preference
 *
 */
public class SettingSwitchPreference extends NearSwitchPreference {
    public SettingSwitchPreference(Context context, AttributeSet attrs) {
        // The two-argument form used by XML inflation falls back to the kit's switch preference
        // style attribute.
        this(context, attrs, R.attr.NearSwitchPreferenceStyle);
    }

    public SettingSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setBackgroundResource(R.color.soloop_black);
    }
}
