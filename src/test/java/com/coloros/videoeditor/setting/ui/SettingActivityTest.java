/*
 * Robolectric tests of the settings screen. Each test builds SettingActivity and gets its
 * SettingFragment through openSettings, then clicks a row, goes back, or rebinds a preference, and
 * checks the result. Row clicks are checked through the intent the activity started, which is then
 * used to build WebAgreementActivity or ShowAgreementActivity and inspect its content. One test
 * recreates the activity through its controller; another binds the resolution preference to two
 * freshly inflated holders.
 */
package com.coloros.videoeditor.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.coloros.videoeditor.R;
import com.coloros.videoeditor.setting.data.SettingDialogPreference;
import com.coloros.videoeditor.setting.ShowAgreementActivity;
import com.coloros.videoeditor.setting.WebAgreementActivity;
import com.coloros.videoeditor.url.AccountUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen lists its rows and opens the privacy policy and the open-source licences. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Drains pending main-thread work first, so a fragment transaction posted during setup has
     * run; the fragment is then looked up with its class name as tag, and the result is null if no
     * fragment has that tag.
     */
    private static SettingFragment openSettings(SettingActivity activity) {
        ShadowLooper.idleMainLooper();
        return (SettingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingFragment.class.getName());
    }

    @Test
    public void privacyPolicyRowOpensTheWebPolicyPage() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingFragment settings = openSettings(activity);
        assertTrue(settings.isVisible());
        // More than five rows confirms the preference list was inflated into the adapter.
        assertTrue(settings.getListView().getAdapter().getItemCount() > 5);

        // Calls the click handler directly with the preference instead of clicking its row view.
        settings.onPreferenceTreeClick(settings.findPreference("pref_privacy_policy"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAgreementActivity.class.getName(), intent.getComponent().getClassName());

        WebAgreementActivity page = Robolectric.buildActivity(WebAgreementActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The dialog may or may not appear, so it is clicked only when present and showing;
        // otherwise the page loads directly.
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        if (ask != null && ask.isShowing()) {
            // the first web page asks before using the network
            ask.findViewById(R.id.btn_postive).performClick();
            ShadowLooper.idleMainLooper();
        }
        ViewGroup container = page.findViewById(R.id.container_fl);
        // Expects the WebView to be the container's first child; the cast fails if anything else
        // is there.
        WebView webView = (WebView) container.getChildAt(0);
        assertEquals(AccountUrl.PRIVACY_AGREEMENT_URL, shadowOf(webView).getLastLoadedUrl());
        // The URL is the failure message; the check requires a localhost prefix and rejects a tail
        // of "null", which is what string concatenation of a null value produces.
        assertTrue(AccountUrl.PRIVACY_AGREEMENT_URL, AccountUrl.PRIVACY_AGREEMENT_URL.startsWith("http://localhost/")
                && !AccountUrl.PRIVACY_AGREEMENT_URL.endsWith("null"));
    }

    @Test
    public void openSourceRowShowsTheLicenceText() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingFragment settings = openSettings(activity);
        settings.onPreferenceTreeClick(settings.findPreference("pref_open_source_license"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowAgreementActivity.class.getName(), intent.getComponent().getClassName());

        ShowAgreementActivity page = Robolectric.buildActivity(ShowAgreementActivity.class, intent).setup().get();
        TextView text = page.findViewById(R.id.tv_agreement_text);
        assertNotNull(text);
        // Non-empty text shows that the licence text was actually loaded into the view.
        assertTrue(text.getText().length() > 0);
    }

    @Test
    public void backAfterRotationOnAccountSettingsReturnsToTheMainSettings() {
        // The controller is kept because recreate is called on it later.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        openSettings(controller.get());
        controller.get().toggleAccountSettings(); // what a signed-in tap on the account row does
        // recreate builds a new activity instance, so controller.get() and openSettings are called
        // again to get the new activity and its fragment.
        controller.recreate();
        SettingActivity activity = controller.get();
        SettingFragment settings = openSettings(activity);

        // Back from the account settings must stay inside the activity and bring the main settings
        // fragment back into view.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertTrue(settings.isVisible());
    }

    /** The resolution row shows a new summary on the row view it was bound to last, after the list recycled its views. */
    @Test
    public void resolutionSummaryGoesToTheRowBoundLast() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingDialogPreference resolution = openSettings(activity).findPreference("pref_choose_resolution_ratio");
        // Binds the same preference to two different holders, as a recycling list would; row ends
        // up as the second, last-bound one.
        PreferenceViewHolder row = null;
        for (int i = 0; i < 2; i++) {
            row = PreferenceViewHolder.createInstanceForTests(
                    LayoutInflater.from(activity).inflate(R.layout.setting_preference_dialog_item, null));
            resolution.onBindViewHolder(row);
        }
        // The new summary must reach the last-bound holder's summary view, not the first one.
        resolution.setSummary("720P");
        assertEquals("720P", ((TextView) row.findViewById(android.R.id.summary)).getText().toString());
    }
}
