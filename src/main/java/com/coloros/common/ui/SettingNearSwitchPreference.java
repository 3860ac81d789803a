/*
 * Switch preference that keeps a reference to the row view from its most recent bind.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.heytap.nearx.uikit.widget.preference.NearSwitchPreference;

public class SettingNearSwitchPreference extends NearSwitchPreference {

    private View itemView;

    public SettingNearSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Overwritten on each bind, so with recycled rows it points at whichever view was bound
        // last.
        itemView = holder.itemView;
    }
}
