/*
 * Opens the /undertake link through BridgeActivity, takes the first intent popped and builds
 * UndertakeMaterialActivity from it. The test selects the last tab and finds
 * ThemeVideoCoverMainFragment among the activity's fragments. It then polls until that page's load
 * view is visible with the load-failed text, because its request fails with no server. The
 * activity must stay open throughout.
 */
package com.coloros.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.template.UndertakeMaterialActivity;
import com.coloros.videoeditor.themevideo.ThemeVideoCoverMainFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The /undertake link opens the material library. Its own class (own JVM): the bridge starts the
 * library through ARouter with the application ARouter was first set up with, that of the first test.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeUndertakeLinkTest {

    /** The library's "AI templates" tab is the theme-video page; with no server it shows its failed view. */
    @Test
    public void undertakeOpensTheMaterialLibrary() throws Exception {
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode(); // the statement's "agree"
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("oaps://soloop/undertake"))).setup().get();
        ShadowLooper.idleMainLooper();
        // The first pop is the latest start, the library; the home screen started before it is
        // left unchecked.
        Intent library = shadowOf(bridge).getNextStartedActivity(); // the latest first, then the home screen
        assertNotNull(library);
        assertEquals(UndertakeMaterialActivity.class.getName(), library.getComponent().getClassName());

        // Building the library from the captured intent passes on whatever route extras the bridge
        // set.
        UndertakeMaterialActivity activity = Robolectric.buildActivity(UndertakeMaterialActivity.class, library).setup().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tl_under_take);
        // The AI templates tab is taken as the last tab, and its label is checked on the custom
        // view before the click, so a reordered tab list fails here rather than later.
        TabLayout.Tab aiTab = tabs.getTabAt(tabs.getTabCount() - 1);
        assertEquals(activity.getString(R.string.oversea_theme_template),
                ((TextView) aiTab.getCustomView().findViewById(R.id.tv_tab_name)).getText().toString());
        // Clicking the tab's view goes through the same path as a user tap, not a selection made
        // in code.
        aiTab.view.performClick();
        ShadowLooper.idleMainLooper();

        ThemeVideoCoverMainFragment aiTemplate = null;
        // Scans every fragment of the activity and keeps the last match of the theme-video type.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof ThemeVideoCoverMainFragment) {
                aiTemplate = (ThemeVideoCoverMainFragment) page;
            }
        }
        assertNotNull(aiTemplate);
        View failed = aiTemplate.getView().findViewById(R.id.dlv_fragment_main_theme);
        // Polls up to 250 times at 20 ms (about five seconds), sleeping before each drain so
        // background work can post its result to the main thread.
        for (int i = 0; i < 250 && failed.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, failed.getVisibility());
        // The load-failed text separates the failure state of this view from its loading state.
        assertEquals(activity.getString(R.string.page_loading_fail),
                ((TextView) failed.findViewById(R.id.load_text)).getText().toString());
        // A failed load leaves the user on the library rather than closing it.
        assertFalse(activity.isFinishing());
    }
}
