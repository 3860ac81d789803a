/*
 * Shows a one-time overlay that plays a sliding guide animation and then closes. shouldShowGuide
 * reads a default-preferences flag that stays true until show() writes false, so callers can check
 * it before showing. show() makes the overlay visible and starts the animation and a 3.5-second
 * timer. It closes when the timer ends (state 100), when the button is pressed (state 200) or when
 * hide() runs (state 50), and the listener receives that state once. As a lifecycle observer it
 * cancels the timer and hides on destroy.
 */
package com.coloros.videoeditor.template.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.R;

public class SlidingGuideMaskView extends RelativeLayout implements View.OnClickListener, LifecycleObserver {

    private final static String PREFERENCE_TEMPLATE_SLIDING_GUIDE = "TemplateSlidingGuide";
    private static final String TAG = "SlidingGuideMaskView";

    private SlidingGuideView guideView;
    private Button knowButton;
    private boolean showing = false;

    /**
     * Returns true when the flag has never been written.
     */
    public static boolean shouldShowGuide(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFERENCE_TEMPLATE_SLIDING_GUIDE, true);
    }

    public static void setTemplateSlidingGuide(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFERENCE_TEMPLATE_SLIDING_GUIDE, false).apply();
    }

    public SlidingGuideMaskView(Context context) {
        super(context);
        initView();
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (!showing) {
            setVisibility(VISIBLE);
            guideView.scheduleStart();
            // The flag is written as soon as the guide is shown, so it is not offered again even
            // if it is closed early.
            setTemplateSlidingGuide(getContext());
            showing = true;
            hideTimer.start();
        }
    }

    public void hide() {
        if (showing) {
            setVisibility(INVISIBLE);
            guideView.stop();
            showing = false;
            if (listener != null) {
                listener.onStateChanged(50);
            }
        }
    }

    public void dismiss(int state) {
        // The showing check makes repeated closes do nothing, so a timer that fires after a button
        // press reports nothing.
        if (showing) {
            setVisibility(INVISIBLE);
            guideView.stop();
            showing = false;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_sliding_guide, this);
        guideView = (SlidingGuideView) findViewById(R.id.sv);
        knowButton = (Button) findViewById(R.id.bt_know);
        knowButton.setOnClickListener(this);
    }

    /**
     * Counts 3500 ms with ticks every 1000 ms that are ignored; only onFinish acts.
     */
    CountDownTimer hideTimer = new CountDownTimer(3500, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            dismiss(100);
        }
    };

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        Debugger.logDebug(TAG,"onDestroy");
        // Cancels first so the timer cannot close the overlay after destruction; hide then reports
        // state 50 only if the overlay is still showing.
        hideTimer.cancel();
        hide();
    }

    public void setmListener(OnAnimatorsListener listener) {
        this.listener = listener;
    }

    private OnAnimatorsListener listener;

    public interface OnAnimatorsListener {

        void onStateChanged(int state);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_know) {
            dismiss(200);
        }
    }
}
