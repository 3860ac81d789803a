/*
 * Inflates a tip bar holding a tip message and two copies of a settings label, then picks which
 * copy to show by estimating whether the texts fit on one screen width. The constructor inflates
 * the layout and reads four pixel spacings before it looks up the three text views, so setTipTexts
 * only works after construction. setTipTexts gives both label copies the same string and shows
 * exactly one of them.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.coloros.common.R;
import com.coloros.common.utils.ScreenUtils;

public class NetTipLayout extends FrameLayout {
    private TextView tipText;
    private TextView settingText;
    private TextView settingTextAlt;
    private int leftPadding = 0;
    private int innerPadding = 0;
    private int gapSize = 0;
    private int rightPadding = 0;


    public NetTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
        bindViews();
    }

    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_net_tip, this);
        this.leftPadding = getResources().getDimensionPixelSize(R.dimen.dp_48);
        this.innerPadding = getResources().getDimensionPixelSize(R.dimen.dp_16);
        this.gapSize = getResources().getDimensionPixelSize(R.dimen.dp_10);
        this.rightPadding = getResources().getDimensionPixelSize(R.dimen.dp_24);
    }

    private void bindViews() {
        tipText = findViewById(R.id.net_tip_txt);
        settingText = findViewById(R.id.net_setting_txt);
        settingTextAlt = findViewById(R.id.net_setting_txt1);
    }

    public void setTipTexts(int tipTextResId, int settingTextResId) {
        tipText.setText(tipTextResId);
        settingText.setText(settingTextResId);
        settingTextAlt.setText(settingTextResId);
        String tipStr = getResources().getString(tipTextResId);
        String settingStr = getResources().getString(settingTextResId);
        // Width estimate with the tip view's paint plus the spacings read in initLayout: if those
        // resolve to 48, 16, 10 and 24 px, a 200 px tip gives 272, a 100 px label gives 140, and
        // the total is 272 + 140 + 10 = 422 px after truncation to int.
        float tipWidth = tipText.getPaint().measureText(tipStr) + this.leftPadding + this.rightPadding;
        float settingWidth = tipText.getPaint().measureText(settingStr) + this.innerPadding + this.rightPadding;
        int totalWidth = (int) (tipWidth + settingWidth + this.gapSize);
        int screenWidth = ScreenUtils.getScreenWidth();
        // The alternate label copy is used only when the estimate is strictly wider than the
        // screen; an exact fit keeps the primary copy.
        if(totalWidth > screenWidth) {
            settingText.setVisibility(GONE);
            settingTextAlt.setVisibility(VISIBLE);
        } else {
            settingText.setVisibility(VISIBLE);
            settingTextAlt.setVisibility(GONE);
        }
    }
}
