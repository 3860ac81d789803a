/*
 * Shows a centred spinner built in code, with no layout file, and finishes only when something is
 * posted on the LiveDataBus channel it observes; touches outside the window and the back key are
 * ignored.
 */
package com.coloros.common.photoability.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.coloros.common.event.LiveDataBus;

/**
 * Dialog-style activity that shows a spinner while the gallery app is being installed. It closes
 * when the install callback posts "dis_miss_loading"; back does not close it.
 */
public class CommLoadingDialog extends AppCompatActivity {
    /**
     * Must match the key the poster uses; any value sent on it closes the screen.
     */
    private static final String DISMISS_LOADING = "dis_miss_loading";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies when the activity is shown as a dialog: without it, a touch outside the window
        // would finish it.
        setFinishOnTouchOutside(false);
        FrameLayout root = new FrameLayout(this);
        ProgressBar progressBar = new ProgressBar(this);
        root.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // The channel keeps its last value; it is dropped so that an old post doesn't close this one.
        LiveDataBus.getInstance().remove(DISMISS_LOADING);
        // The posted value is ignored: any post on the channel finishes the activity.
        LiveDataBus.getInstance().with(DISMISS_LOADING).observe(this, value -> finish());
    }

    /**
     * super is not called, because the default handling would finish the activity.
     */
    @Override
    public void onBackPressed() {
        // The install goes on; the screen stays until its result comes.
    }
}
