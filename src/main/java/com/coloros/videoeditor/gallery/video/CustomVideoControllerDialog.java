/*
 * Shows the video controller layout in a full-screen, transparent, non-dimming dialog. Both its
 * toolbar back arrow and the back key are passed to the owning Activity. Instances come from
 * create(), and onCreate builds the window and inflates the layout, so getControllerView returns
 * null until the dialog has been shown.
 */
package com.coloros.videoeditor.gallery.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.gallery.R;

public class CustomVideoControllerDialog extends AlertDialog {

    /**
     * Kept so back presses can be forwarded; only an Activity context receives them.
     */
    private Context context;

    private View controllerView;

    public static CustomVideoControllerDialog create(Context context) {
        return new CustomVideoControllerDialog(context);
    }

    protected CustomVideoControllerDialog(Context context) {
        super(context, R.style.Theme_Main_NoActionBar);
        this.context = context;
    }

    public View getControllerView() {
        return controllerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), false);
        initWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initWindow() {
        Window window = getWindow();

        setCanceledOnTouchOutside(false);
        // Because onBackPressed also skips the superclass, the dialog is never dismissed by an
        // outside touch or the back key on its own; the Activity's back handling decides.
        setCancelable(false);

        // 设置window透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A dim amount of zero keeps the screen behind fully visible through the transparent
        // background.
        lp.dimAmount = 0f;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER);
        getWindow().setAttributes(lp);

        View dView = getWindow().getDecorView();
        // Adds the flag to the existing ones, so the layout can extend under the navigation bar
        // without clearing other flags.
        int flags = dView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        dView.setSystemUiVisibility(flags);

        setContentView(R.layout.video_controller);

        // These lookups must come after setContentView; otherwise they find nothing.
        controllerView = findViewById(R.id.video_controller);
        CommonToolBar toolBar = (CommonToolBar) findViewById(R.id.tb_main_video);
        toolBar.applyTopMargin();
        toolBar.setTitle("");
        toolBar.tintNavigationIconDrawable(getContext().getColor(R.color.soloop_yellow));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }
}
