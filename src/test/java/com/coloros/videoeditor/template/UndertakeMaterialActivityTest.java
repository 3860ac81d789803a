/*
 * Robolectric tests of the material library screen. It builds a tab strip and a pager from the
 * list of category numbers passed by the home screen, and selects the page whose number arrived as
 * the clicked one. Each test builds the activity from an intent, idles the main looper, and then
 * compares the TabLayout with the activity's viewPager field. When the list is missing the screen
 * falls back to a network request, and the third test waits for that to end in finish.
 */
package com.coloros.videoeditor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coloros.oversea.category.sticker.StickerCategoryFragment;
import com.coloros.videoeditor.main.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The material library opens on the tabs the home screen passes, on the one clicked. */
@RunWith(RobolectricTestRunner.class)
public class UndertakeMaterialActivityTest {

    /** Home passes font, sticker, effect and music (and a template tab, dropped); "more" on stickers opens stickers. */
    @Test
    public void libraryShowsPassedTabsAndOpensOnClickedOne() {
        // Five numbers go in and four tabs are expected, so the screen drops one of them. The
        // clicked number 3 is expected on page 1, the sticker page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UndertakeMaterialActivity.class)
                .putIntegerArrayListExtra("oversea_homepage_title_list", new ArrayList<>(Arrays.asList(2, 1, 3, 4, 7)))
                .putExtra("oversea_homepage_more_click", 3);
        UndertakeMaterialActivity activity = Robolectric.buildActivity(UndertakeMaterialActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tl_under_take);
        ViewPager pager = activity.viewPager; // a page's own layout reuses the id
        // The tab strip and the pager adapter must have the same count for the tabs to line up
        // with the pages.
        assertEquals(4, tabs.getTabCount());
        assertEquals(4, pager.getAdapter().getCount());
        // The pager and the tab strip must agree on the selected position, so both are checked.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        // The adapter's page at position 1 must be the sticker category fragment.
        assertEquals(StickerCategoryFragment.class, ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getClass());
        assertTrue(!activity.isFinishing());
    }

    /** Without a clicked tab the library opens on the first one, and the tab strip marks that one. */
    @Test
    public void libraryWithoutClickMarksFirstTab() {
        // Only the list is passed, with no clicked number, so the screen opens on its first page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UndertakeMaterialActivity.class)
                .putIntegerArrayListExtra("oversea_homepage_title_list", new ArrayList<>(Arrays.asList(2, 3, 4, 7)));
        UndertakeMaterialActivity activity = Robolectric.buildActivity(UndertakeMaterialActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tl_under_take);
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    /** Without a tab list the page asks the server for it; after the service end (2022) that fails and the page closes. */
    @Test
    public void libraryWithoutTabListClosesWhenServerUnavailable() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UndertakeMaterialActivity.class)
                .putExtra("oversea_homepage_more_click", 3);
        UndertakeMaterialActivity activity = Robolectric.buildActivity(UndertakeMaterialActivity.class, intent).setup().get();
        // Polls up to 250 times at 20 ms until the failed request makes the activity finish.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
    }
}
