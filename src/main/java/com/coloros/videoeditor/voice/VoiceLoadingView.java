/*
 * A full-size overlay that inflates a loading layout, shows an asset image, a title and a cancel
 * button, and consumes every touch so views beneath it get none. Visibility changes pass through
 * the overridden setVisibility, which reloads the image when the overlay becomes visible and
 * releases it otherwise. A cancel tap is debounced and forwarded to the listener registered with
 * setOnLoadlickListener.
 */
package com.coloros.videoeditor.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;

public class VoiceLoadingView extends RelativeLayout implements View.OnClickListener {

    private ImageView loadingImage;
    private View loadingContainer;
    private RelativeLayout loadingLayout;
    private TextView alertTitle;
    private String title;
    /**
     * Receives cancel taps; while it is null, taps on the cancel view do nothing.
     */
    private OnClickListener clickListener;

    private TextView cancelView;
    /**
     * Callback for the cancel view, invoked from onClick once the fast-click check passes.
     */
    public interface OnClickListener{
        void onCancelClick();
    }
    public VoiceLoadingView(Context context) {
        this(context, null);
    }

    public VoiceLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before initViews, because the lookups there only find children added
        // by this call.
        inflate(context, R.layout.voice_template_loading, this);
        initViews();
        ImageLoader.getInstance()
                .loadCenterCrop(getContext(), "file:///android_asset/webp/voiceloading.webp", loadingImage);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning true claims every touch, including ones the super call does not handle, so the
        // overlay blocks input to whatever lies beneath it.
        return true;
    }

    public void setOnLoadlickListener(OnClickListener listener){
        this.clickListener = listener;
    }

    public boolean isShowing(){
        return getVisibility()==VISIBLE;
    }

    @Override
    public void setVisibility(int visibility) {
        // The parent state is applied first, then the image is loaded or released to match the
        // requested visibility.
        super.setVisibility(visibility);
        Debugger.logDebug("VoiceLoadingView", "setVisibility");
        setLoadingViewVisble(visibility);
    }

    public void setCancelViewVisibility(int visibility){
        if(cancelView!=null){
            cancelView.setVisibility(visibility);
        }
    }

    private void setLoadingViewVisble(int loadingViewVisible) {
        // Only VISIBLE reloads the image; INVISIBLE and GONE both drop it by clearing the bitmap
        // and the drawable.
        if (loadingViewVisible == View.VISIBLE) {
            ImageLoader.getInstance()
                    .loadCenterCrop(getContext(), "file:///android_asset/webp/voiceloading.webp", loadingImage);
        } else {
            loadingImage.setImageBitmap(null);
            loadingImage.setImageDrawable(null);
        }
    }

    private void initViews() {
        Debugger.logDebug("VoiceLoadingView", "initViews");
        loadingImage = findViewById(R.id.loading_image);
        loadingContainer = findViewById(R.id.loading_container);
        loadingLayout = findViewById(R.id.rl_voice_template_loading);
        ImageLoader.getInstance()
                .loadCenterCrop(getContext(), "file:///android_asset/webp/voiceloading.webp", loadingImage);
        alertTitle = findViewById(R.id.alert_title);
        cancelView = findViewById(R.id.cancel);
        // This null check and the ones in the setters let the overlay work with a layout that
        // lacks a cancel view, title or background layout.
        if(cancelView!=null){
            cancelView.setOnClickListener(this);
        }
    }

    /**
     * Sets the background color of the loading layout.
     */
    public void setRlBackgroundColor(int color){
        if(loadingLayout != null){
            loadingLayout.setBackgroundColor(color);
        }
    }

    public void setTextSize(float size){
        if(alertTitle != null){
            alertTitle.setTextSize(size);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (alertTitle != null) {
            alertTitle.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickUtil.isFastClick flags are dropped before the id is checked, so a quick
        // repeat does not call the listener again.
        if(ClickUtil.isFastClick()){
            return;
        }
        if(view.getId() == R.id.cancel){
            if(clickListener != null){
                clickListener.onCancelClick();
            }
        }
    }
}
