/*
 * Menu layout that takes clicks from its close and exchange buttons, filters them through a shared
 * one-second debounce and routes them by view id to DividerMenu. A back key event hides the menu.
 * After inflation it looks up its child views, registers itself as both buttons' click listener
 * and reads four spacing dimensions.
 */
package com.oplus.splitscreen;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.android.wm.shell.R;

public class DividerMenuView extends RelativeLayout implements DividerOperationButton.DividerOperationClickListener {

    @Override
    public void onDividerOperationClick(View view) {
        // The debounce covers both buttons: an exchange click 500 ms after an accepted close click
        // is dropped.
        if (isClickDebounced()) {
            return;
        }
        // Views with any other id are ignored, though the click still counts toward the debounce.
        if (view.getId() == R.id.divider_menu_view_close) {
            dividerMenu.closeSplitScreen();
        } else if (view.getId() == R.id.divider_menu_view_exchange) {
            dividerMenu.exchangeSplitScreen();
        }
    }

    private DividerMenu dividerMenu;

    /**
     * Same curve as the interpolator in DividerOperationButton.
     */
    public static final Interpolator interpolator = new PathInterpolator(0.4f, 0, 0.2f, 1);

    private final PropertyValuesHolder scaleXValues = PropertyValuesHolder.ofFloat("scaleXHolder", 0.0f, 1.0f);

    private final PropertyValuesHolder scaleYValues = PropertyValuesHolder.ofFloat("scaleYHolder", 0.0f, 1.0f);

    private final PropertyValuesHolder alphaValues = PropertyValuesHolder.ofFloat("alphaHolder", 0.0f, 1.0f);

    private View backgroundView;

    private DividerOperationButton closeButton;

    private DividerOperationButton exchangeButton;

    private int buttonTopOffset;

    private int buttonBetweenOffset;

    private RelativeLayout operationLayout;

    private int buttonMargin;

    private int backgroundSize;

    public DividerMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DividerMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundView = findViewById(R.id.divider_menu_view_bg);
        // Both buttons must be present and be DividerOperationButton instances, since
        // setDividerOperationClick is called on them right away.
        closeButton = findViewById(R.id.divider_menu_view_close);
        exchangeButton = findViewById(R.id.divider_menu_view_exchange);
        closeButton.setDividerOperationClick(this);
        exchangeButton.setDividerOperationClick(this);
        operationLayout = findViewById(R.id.divider_menu_operation_layout);
        buttonTopOffset = getResources().getDimensionPixelSize(R.dimen.divider_menu_operation_button_top_offset);
        buttonBetweenOffset = getResources().getDimensionPixelSize(R.dimen.divider_menu_operation_button_between_offset);
        buttonMargin = getResources().getDimensionPixelSize(R.dimen.divider_menu_operation_button_margin);
        backgroundSize = getResources().getDimensionPixelSize(R.dimen.divider_menu_background_size);
    }

    private long lastClickTime = 0;

    // Ignores clicks that come within one second of the last accepted one.
    private boolean isClickDebounced() {
        boolean isDebounced = true;
        long curTime = System.currentTimeMillis();
        // Example: with the last accepted click at 5000 ms, a click at 5800 is dropped and
        // lastClickTime stays 5000, so a click at 6000 is accepted. The first click passes because
        // lastClickTime starts at 0.
        if (curTime - lastClickTime >= 1000) {
            isDebounced = false;
            lastClickTime = curTime;
        }
        return isDebounced;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of one back press reach here, so hideMenu can run twice;
        // it removes any pending hide first, which leaves one queued. The event still goes on to
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dividerMenu.hideMenu();
        }
        return super.dispatchKeyEvent(event);
    }
}
