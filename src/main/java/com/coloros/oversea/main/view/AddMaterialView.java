/*
 * FrameLayout that stores an add-click listener set by the caller and a flag taken from
 * ScreenUtils.isLayoutRtl when the view is built.
 */
package com.coloros.oversea.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.coloros.common.utils.ScreenUtils;

public class AddMaterialView extends FrameLayout {

    public void setOnAddClickListener(OnClickListener onAddClickListener) {
        this.onAddClickListener = onAddClickListener;
    }

    private OnClickListener onAddClickListener;

    private boolean compactScreen;

    public AddMaterialView(Context context) {
        this(context, null);
    }

    public AddMaterialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, so compactScreen does not follow later layout-direction changes.
        compactScreen = ScreenUtils.isLayoutRtl(context);
    }


}
