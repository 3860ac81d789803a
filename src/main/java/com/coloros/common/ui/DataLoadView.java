/*
 * Shows a placeholder for a screen with no content: an image, a main text, an optional sub text
 * and a button that opens Wi-Fi settings. Each show method stores a numbered state, makes the view
 * visible and toggles the sub text and button. After every layout pass the content block is moved
 * to sit around 45% of the view's height, with the image shrunk on small views. Either layout
 * setter turns that automatic placement off for good.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.R;
import com.coloros.common.utils.Debugger;

public class DataLoadView extends RelativeLayout {
    private View layoutView;
    private ImageView loadImage;
    private TextView loadText;
    private TextView loadSubText;
    private TextView settingButton;
    /**
     * Optional extra handler that runs first on a button click; it does not stop the settings
     * screen from opening.
     */
    private OnClickListener settingListener;
    /**
     * Stays -1 until a show method runs. After that it is 0 from showEmpty, 1 from showNoData, 2
     * from showNoNetwork or 3 from showLoadFailed.
     */
    private int state = -1;
    /**
     * Cleared by setViewLayoutParams and setTopLayoutParams, and nothing here sets it back.
     */
    private boolean layoutAdjustEnabled = true;

    public DataLoadView(Context context) {
        this(context, null);
    }

    public DataLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_data_load_view, this, true);
        layoutView = findViewById(R.id.view_layout);
        loadImage = findViewById(R.id.load_img);
        loadText = findViewById(R.id.load_text);
        loadSubText = findViewById(R.id.load_sub_text);
        settingButton = findViewById(R.id.load_setting_btn);
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingListener != null) {
                    settingListener.onClick(v);
                }
                // The settings screen opens on every click, whether or not a listener is set.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                getContext().startActivity(intent);
            }
        });
    }

    // Shrinks the image on small screens and places the content slightly above the vertical center.
    protected void adjustLayoutPosition() {
        // Skipped when either height is 0, which means not measured yet. Also skipped when the
        // content fills the whole view, leaving nothing to reposition.
        if (layoutAdjustEnabled) {
            int highRoot = getMeasuredHeight();
            int withRoot = getMeasuredWidth();
            int highLayout = layoutView.getMeasuredHeight();
            Debugger.logDebug("DataLoadView", "highRoot  "+highRoot+" withRoot "+withRoot+"highLayout"+highLayout);
            if (highRoot != 0 && highLayout != 0 && highRoot != highLayout) {
                int minHeight = (int)getContext().getResources().getDimension(R.dimen.dp_420);
                int minWidth = (int)getContext().getResources().getDimension(R.dimen.dp_360);
                int narrowHeight = (int)getContext().getResources().getDimension(R.dimen.dp_100);
                if (highRoot < minHeight || withRoot < minWidth) {
                    Debugger.logDebug("DataLoadView", "minHeight  "+minHeight+" minWidth "+minWidth+"narrowHeight"+narrowHeight);
                    LayoutParams lImageLp = (LayoutParams) loadImage.getLayoutParams();
                    int heightDiff;
                    // The height check means the shrink happens only once, because later passes
                    // find the image already at narrowHeight. highLayout still reflects the old
                    // image size, so it drops by the same amount: a 160 px image shrunk to 100 px
                    // cuts 60 px.
                    if (lImageLp.height != narrowHeight) {
                        heightDiff = lImageLp.height - narrowHeight;
                        lImageLp.width = narrowHeight;
                        lImageLp.height = narrowHeight;
                        loadImage.setLayoutParams(lImageLp);
                        highLayout -= heightDiff;
                        Debugger.logDebug("DataLoadView", "onMeasure highLayout  "+highLayout);
                    }
                }
                // Puts the content's middle at 45% of the view's height. For example, highRoot
                // 1000 and highLayout 200 give 450 - 100 = 350. highLayout / 2 is integer
                // division, so an odd height loses half a pixel.
                int topMargin = (int)((float)highRoot * 0.45F - (float)(highLayout / 2));
                LayoutParams lp = (LayoutParams) layoutView.getLayoutParams();
                // Setting params requests another layout, which calls this method again. Writing
                // only when the margin has changed stops that loop.
                if (topMargin != lp.topMargin) {
                    // Swaps rule 13 for rule 14 before setting the margin, the same swap
                    // setTopLayoutParams makes.
                    lp.removeRule(13);
                    lp.addRule(14);
                    lp.topMargin = topMargin;
                    Debugger.logDebug("DataLoadView", "onMeasure lp.topMargin  "+lp.topMargin + " top "+topMargin );
                    layoutView.setLayoutParams(lp);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        adjustLayoutPosition();
    }

    /**
     * Switching adjustment off stops onLayout from overwriting the caller's params.
     */
    public void setViewLayoutParams(LayoutParams lp) {
        layoutView.setLayoutParams(lp);
        layoutAdjustEnabled = false;
    }

    public void setTopLayoutParams(int top) {
        LayoutParams lparams = (LayoutParams) layoutView.getLayoutParams();
        lparams.setMargins(0, top, 0, 0);
        lparams.removeRule(13);
        lparams.addRule(14);
        layoutView.setLayoutParams(lparams);
        layoutAdjustEnabled = false;
    }

    public void showNoData(String text) {
        this.state = 1;
        this.setVisibility(View.VISIBLE);
        this.settingButton.setVisibility(View.GONE);
        this.loadSubText.setVisibility(View.GONE);
        this.loadImage.setImageResource(R.drawable.icon_no_data);
        this.loadText.setText(text);
    }

    public void showNoData(String text, String subText) {
        this.state = 1;
        this.setVisibility(View.VISIBLE);
        this.settingButton.setVisibility(View.GONE);
        this.loadSubText.setVisibility(View.VISIBLE);
        this.loadImage.setImageResource(R.drawable.icon_no_data);
        this.loadSubText.setText(subText);
        this.loadText.setText(text);
    }

    /**
     * Leaves the image as whatever was last set, by an earlier show method or by setImageResource.
     */
    public void showEmpty(String text) {
        this.state = 0;
        this.setVisibility(View.VISIBLE);
        this.settingButton.setVisibility(View.GONE);
        this.loadSubText.setVisibility(View.GONE);
        this.loadText.setText(text);
    }

    public void showLoadFailed() {
        this.state = 3;
        this.setVisibility(View.VISIBLE);
        this.settingButton.setVisibility(View.GONE);
        this.loadSubText.setVisibility(View.VISIBLE);
        this.loadImage.setImageResource(R.drawable.icon_network_error);
        this.loadText.setText(R.string.page_loading_fail);
        this.loadSubText.setText(R.string.page_click_for_refresh);
    }

    public void showLoadFailed(String textStr) {
        this.state = 3;
        this.setVisibility(View.VISIBLE);
        this.settingButton.setVisibility(View.GONE);
        this.loadSubText.setVisibility(View.VISIBLE);
        this.loadImage.setImageResource(R.drawable.icon_network_error);
        this.loadText.setText(textStr);
        this.loadSubText.setText(R.string.page_click_for_refresh);
    }

    /**
     * The only state that shows the settings button.
     */
    public void showNoNetwork() {
        this.state = 2;
        this.setVisibility(View.VISIBLE);
        this.settingButton.setVisibility(View.VISIBLE);
        this.loadSubText.setVisibility(View.GONE);
        this.loadImage.setImageResource(R.drawable.icon_network_error);
        this.loadText.setText(R.string.has_no_network);
    }

    public void setImageResource(int resId) {
        this.loadImage.setImageResource(resId);
    }

    public void setSettingListener(OnClickListener listener) {
        this.settingListener = listener;
    }

    /**
     * No show method resets this, so a hidden image stays hidden across state changes.
     */
    public void setImageVisibility(int visibility) {
        this.loadImage.setVisibility(visibility);
    }

    public int getState() {
        return this.state;
    }
}
