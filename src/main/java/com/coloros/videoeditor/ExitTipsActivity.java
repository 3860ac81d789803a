/*
 * Dialog-style activity that confirms an exit and reports the user's choice back to the caller.
 * Every tap and the back key set RESULT_OK with an int extra "key_click_type" and then finish: 0
 * for the exit button, 1 for the agree button, and 2 for the parent layout or back. onCreate
 * inflates the layout, looks up the views, binds the click listeners and then colors them.
 * onConfigurationChanged colors them again when night mode changes.
 */
package com.coloros.videoeditor;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.main.R;

public class ExitTipsActivity extends BaseActivity implements View.OnClickListener {
    private SuitableSizeG2TextView agreeAgreementView;
    private SuitableSizeG2TextView exitSoloopView;
    private View lineView;
    private RelativeLayout parentLayout;
    private LinearLayout tipLayout;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), false);
        setContentView(R.layout.dialog_exit_tip);
        initViews();
        bindListeners();
        // Must run after initViews, because it reads tipLayout, titleView, lineView and both
        // buttons.
        applyTheme();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The theme is reapplied only when the night mode is set, to either not-night or night.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                applyTheme();
                return;
            default:
                return;
        }
    }

    private void initViews() {
        this.exitSoloopView = (SuitableSizeG2TextView) findViewById(R.id.exit_soloop);
        this.agreeAgreementView = (SuitableSizeG2TextView) findViewById(R.id.agree_agreement);
        this.parentLayout = (RelativeLayout) findViewById(R.id.exit_tip_parent_layout);
        this.tipLayout = (LinearLayout) findViewById(R.id.exit_tip_layout);
        this.titleView = (TextView) findViewById(R.id.exit_tip_title);
        this.lineView = findViewById(R.id.view_line);
        // Applies FontSizeAdaptiveHelper's auto-size settings to the title only, and not to the
        // two buttons.
        FontSizeAdaptiveHelper.applyAutoSize(this.titleView, 12, 10, 2, 0, 0, 2);
    }

    private void bindListeners() {
        this.exitSoloopView.setOnClickListener(this);
        this.agreeAgreementView.setOnClickListener(this);
        // The parent layout also receives taps that no clickable child consumes, and those count
        // as a dismissal (code 2).
        this.parentLayout.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() with 0 and 0, so the activity closes without a transition
        // animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // If the id matches none of the three cases, the intent has no "key_click_type" extra but
        // is still returned with RESULT_OK.
        Intent intent = new Intent();
        if (id == R.id.exit_soloop) {
            intent.putExtra("key_click_type", 0);
        } else if (id == R.id.agree_agreement) {
            intent.putExtra("key_click_type", 1);
        } else if (id == R.id.exit_tip_parent_layout) {
            intent.putExtra("key_click_type", 2);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back gives the same result as tapping the parent layout, so the caller cannot tell the
        // two apart.
        Intent intent = new Intent();
        intent.putExtra("key_click_type", 2);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void applyTheme() {
        // The cast requires the tip layout's background to be a GradientDrawable, or a
        // ClassCastException is thrown. Its fill color is changed in place.
        GradientDrawable drawable = (GradientDrawable) this.tipLayout.getBackground();
        if (ScreenUtils.isDarkMode(this)) {
            drawable.setColor(getResources().getColor(R.color.second_confirmation_night_mode_bg_color));
            this.titleView.setTextColor(getResources().getColor(R.color.user_notice_night_mode_color));
            this.exitSoloopView.setTextColor(getResources().getColor(R.color.exit_text_color));
            this.agreeAgreementView.setTextColor(getResources().getColor(R.color.user_notice_night_mode_color));
            this.lineView.setBackgroundColor(getResources().getColor(R.color.exit_line_night_mode_color));
            // Returns early so that the day colors below do not overwrite the night ones.
            return;
        }
        drawable.setColor(getResources().getColor(R.color.second_confirmation_bg_color));
        this.titleView.setTextColor(getResources().getColor(R.color.exit_tip_title_color));
        this.exitSoloopView.setTextColor(getResources().getColor(R.color.exit_color));
        this.agreeAgreementView.setTextColor(getResources().getColor(R.color.agree_agreement_color));
        this.lineView.setBackgroundColor(getResources().getColor(R.color.exit_line_color));
    }
}
