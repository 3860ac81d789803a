/*
 * Hosts the settings screen: a toolbar above one container that holds a main settings fragment and
 * an account settings fragment, with only one shown at a time. On a fresh start onCreate adds both
 * fragments, passing the intent's version info to the main one; after recreation it finds the
 * restored fragments by tag and works out which one is showing. toggleAccountSettings swaps which
 * fragment is visible and the toolbar title, and keeps showingAccountSettings in step, which
 * onBackPressed reads so back leaves account settings before it closes the screen. A
 * SettingStatistics instance timed from app launch is created here, handed out through
 * getSettingStatistics and fed the previous page id through setPageId.
 */
package com.coloros.videoeditor.setting.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.update.model.VersionUpdateInfo;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.SettingStatistics;

public class SettingActivity extends BaseActivity implements IStatistics {
    private CommonToolBar toolbar;
    private SettingStatistics settingStatistics;
    private VersionUpdateInfo versionUpdateInfo = null;
    private Fragment settingFragment;
    private Fragment accountSettingsFragment;
    /**
     * True while the account settings fragment is the visible one; back navigation reads it, and
     * after recreation it is rebuilt from the fragment's hidden state.
     */
    private boolean showingAccountSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), true);
        setContentView(R.layout.setting_toolbar);
        setupToolbar();
        // Only used on a fresh start; after recreation the fragment manager restores
        // SettingFragment with the arguments it was first created with.
        VersionUpdateInfo info = (VersionUpdateInfo) getIntent().getSerializableExtra("version_info");
        Debugger.logDebug("SettingActivity", "onCreate  savedInstanceState = " + savedInstanceState);
        if (savedInstanceState == null) {
            settingFragment = getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName());
            accountSettingsFragment = getSupportFragmentManager()
                    .findFragmentByTag(AccountSettingsFragment.class.getName());
            Debugger.logDebug("SettingActivity",
                    "onCreate  mSettingFragment = " + settingFragment + ",mAccountSettingsFragment="
                            + accountSettingsFragment);
            // Both fragments go into the same container, tagged with their class names so the
            // recreation branch below can find them, and the account fragment starts hidden.
            settingFragment = SettingFragment.newInstance(info);
            accountSettingsFragment = AccountSettingsFragment.newInstance();

            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, settingFragment, SettingFragment.class.getName())
                    .add(R.id.fl_container, accountSettingsFragment,
                            AccountSettingsFragment.class.getName())
                    .show(settingFragment).hide(accountSettingsFragment).commitAllowingStateLoss();
        } else {
            // After recreation the fragment manager has already re-added both fragments, so they
            // are looked up by tag rather than created again, which would stack duplicates.
            settingFragment = getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName());
            accountSettingsFragment = getSupportFragmentManager()
                    .findFragmentByTag(AccountSettingsFragment.class.getName());
            Debugger.logDebug("SettingActivity",
                    "onCreate  mSettingFragment = " + settingFragment + ",mAccountSettingsFragment="
                            + accountSettingsFragment);
            // A missing account fragment counts as not showing, so back then finishes the
            // activity.
            showingAccountSettings = accountSettingsFragment != null && !accountSettingsFragment.isHidden();
        }
        settingStatistics = new SettingStatistics();
        // Built on every onCreate, including after recreation, with its start time taken from the
        // app launch timestamp rather than from this screen.
        settingStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
    }

    @Override
    protected void onResume() {
        SystemUtils.refreshRegion();
        super.onResume();
    }

    /**
     * setting ToolBar
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description);
        toolbar.tintNavigationIconDrawable(getResources().getColor(R.color.white_85));
        toolbar.applyTopMargin();
        // The up arrow goes through onBackPressed so it follows the same two-level back logic as
        // the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.onBackPressed();
            }
        });
    }

    /**
     * @return the settings statistics
     */
    public SettingStatistics getSettingStatistics() {
        return settingStatistics;
    }

    @Override
    public void setPageId(String pageId) {
        // A page id equal to the text "null", in any letter case, is ignored so it never replaces
        // the stored previous page id.
        if (!"null".equalsIgnoreCase(pageId)) {
            settingStatistics.setPrePageId(pageId);
        }
    }

    /**
     * 切换
     */
    public void toggleAccountSettings() {
        // Does nothing while finishing or before onCreate has assigned both fragments.
        if (isFinishing() || settingFragment == null || accountSettingsFragment == null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment's current visibility decides the direction: if account settings is visible,
        // the main settings are shown and the title becomes the settings string; otherwise the
        // reverse.
        if (accountSettingsFragment.isVisible()) {
            toolbar.setTitle(getResources().getString(R.string.setting));
            transaction.show(settingFragment).hide(accountSettingsFragment);
            showingAccountSettings = false;
        } else {
            toolbar.setTitle(getResources().getString(R.string.account_setting));
            transaction.show(accountSettingsFragment).hide(settingFragment);
            showingAccountSettings = true;
        }
        // Unlike onCreate this uses commit, which throws IllegalStateException if called after the
        // activity's state has been saved.
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // From account settings the first back press only returns to the main settings; a second
        // one finishes.
        if (!showingAccountSettings) {
            finish();
        } else {
            toggleAccountSettings();
        }
    }
}
