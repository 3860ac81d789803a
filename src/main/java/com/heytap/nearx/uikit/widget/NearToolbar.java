/*
 * Extends the AppCompat toolbar with a divider helper and a delegate created by Delegates. The
 * constructor reads the NearToolbar styleable and hands it to the delegate. Navigation icons are
 * tinted by the delegate as they are set, while tintNavigationIconDrawable applies an explicit
 * colour instead. The divider setters change state and then invalidate.
 */
package com.heytap.nearx.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.heytap.nearx.uikit.R;
import com.heytap.nearx.uikit.internal.utils.DividerHelper;
import com.heytap.nearx.uikit.internal.widget.Delegates;
import com.heytap.nearx.uikit.internal.widget.NearToolbarDelegate;

/**
 * The UI kit's toolbar: an AppCompat toolbar with a bottom divider and theme-specific icon tint.
 */
public class NearToolbar extends Toolbar {

    /** Whether the bottom divider is shown (attribute nxShowBottomDivider). */
    public boolean mIsShowDivider;
    public final DividerHelper mDividerHelper;
    private final NearToolbarDelegate mDelegate;

    public NearToolbar(Context context) {
        this(context, null);
    }

    public NearToolbar(Context context, AttributeSet attrs) {
        // With two arguments, the default style is the toolbarStyle attribute, not 0.
        this(context, attrs, R.attr.toolbarStyle);
    }

    public NearToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDividerHelper = new DividerHelper(this);
        mDelegate = Delegates.createNearToolbarDelegate();
        // The TypedArray is recycled right after init, so the delegate must read everything it
        // needs during that call.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NearToolbar, defStyleAttr, 0);
        mDelegate.init(this, a, attrs);
        a.recycle();
    }

    @Override
    public void setNavigationIcon(Drawable icon) {
        // A null icon clears the navigation icon without tinting.
        if (icon != null) {
            mDelegate.tintIconDrawable(icon, getResources());
        }
        super.setNavigationIcon(icon);
    }

    /** Tints the current navigation icon with {@code color}. */
    public void tintNavigationIconDrawable(int color) {
        Drawable icon = getNavigationIcon();
        if (icon != null) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            Drawable wrapped = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(wrapped, color);
            // Calls the superclass directly so this class's override does not tint the icon again
            // with the delegate's colour.
            super.setNavigationIcon(wrapped);
        }
    }

    public void showDivider() {
        mIsShowDivider = true;
        // Only flips the flag and redraws. mIsShowDivider is public, so writing it directly skips
        // the redraw.
        invalidate();
    }

    public void hideDivider() {
        mIsShowDivider = false;
        invalidate();
    }

    /** Sets the colour of the bottom divider. */
    public void setDividerColor(int color) {
        mDividerHelper.setShadowColor(color);
        invalidate();
    }

    /** Sets the bottom divider's background colour. */
    public void setBottomDividerBackground(int color) {
        // Same effect as setDividerColor: both set the helper's shadow colour.
        setDividerColor(color);
    }

    /**
     * Adds nothing: each constructor passes straight to Toolbar.LayoutParams.
     */
    public static class LayoutParams extends Toolbar.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
