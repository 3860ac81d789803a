/*
 * List dialog preference that, compared with its parent, adds only two private fields:
 * selectedIndex, starting at -1, and enabled, starting as true.
 */
package com.coloros.videoeditor.setting.data;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Custom dialog preference
 *
 */
public class SettingCustomDialogPreference extends SettingDialogPreference {
    public SettingCustomDialogPreference(Context context) {
        this(context, null);
    }

    public SettingCustomDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int selectedIndex = -1;
    private boolean enabled = true;


}
