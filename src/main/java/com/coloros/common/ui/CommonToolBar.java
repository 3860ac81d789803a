/*
 * A NearToolbar that can move itself below the status bar by setting its own top margin.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.coloros.common.R;
import com.coloros.common.utils.ScreenUtils;
import com.heytap.nearx.uikit.widget.NearToolbar;

public class CommonToolBar extends NearToolbar {
    public CommonToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyTopMargin() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (lp != null) {
            // Top margin is the status bar height plus the common_app_bar_margin offset. Without
            // margin params, the margin is left unchanged.
            lp.topMargin = ScreenUtils.getStatusBarHeight() + getResources().getDimensionPixelOffset(R.dimen.common_app_bar_margin);
        }
        setLayoutParams(lp);
    }
}
