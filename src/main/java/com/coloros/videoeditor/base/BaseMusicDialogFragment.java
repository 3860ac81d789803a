/*
 * Base dialog fragment for music pickers. Unless a subclass reports full screen, it makes its
 * dialog window a transparent sheet anchored to the bottom, with layout-fullscreen system UI flags
 * and transparent bars. It keeps the host activity and a music selection listener that has a
 * single callback.
 */
package com.coloros.videoeditor.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;

public class BaseMusicDialogFragment extends DialogFragment {

    protected boolean fullScreen = false;
    protected OnMusicSelectListener<BaseMusicEntity> musicSelectListener;

    protected Activity activity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Full-screen subclasses skip window setup completely at this point.
        if (!isFullScreen()) {
            setupWindow();
        }
    }

    protected void setupWindow() {
        // getDialog returns null when the fragment is not shown as a dialog; then the window is
        // left untouched.
        if (getDialog() == null) {
            return;
        }

        final Window window = getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // A full-screen subclass that calls setupWindow directly still gets the layout flags
            // and transparent bars, but not the background, gravity or animation.
            if (!isFullScreen()) {
                window.getDecorView().setBackgroundResource(R.color.transparent);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.AICaptionDialogAnimator);
            }
        }
        ScreenUtils.setTransparentBars(window, true);
    }

    /**
     * Subclasses return true to keep the default full window.
     */
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept only when the context is an Activity; the Activity overload also
        // sets it.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void setMusicSelectListener(OnMusicSelectListener<BaseMusicEntity> listener) {
        this.musicSelectListener = listener;
    }

    public interface OnMusicSelectListener<T> {
        void onMusicSelected(T entity, int musicType);
    }
}
