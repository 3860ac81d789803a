/*
 * Robolectric tests of the material library screen, which is driven by two intent extras: an
 * integer list of tab types under "oversea_homepage_title_list" and a clicked type under
 * "oversea_homepage_more_click". The tests check which tabs and pager pages are built and which
 * one is selected, and that the page closes when no list is passed. openFontAndStickers opens the
 * screen with four types, and page fetches an attached fragment by class. Together they let the
 * last two tests feed category lists straight to the font and sticker fragments and check their
 * adapters.
 */
package com.coloros.videoeditor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.oversea.category.font.FontCategoryBean;
import com.coloros.oversea.category.font.FontCategoryFragment;
import com.coloros.oversea.category.sticker.StickerCategoryAdapter;
import com.coloros.oversea.category.sticker.StickerCategoryFragment;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.main.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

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
        // The assertions expect the five passed types to give four tabs, and the clicked type 3 to
        // select position 1, which holds the sticker fragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UndertakeMaterialActivity.class)
                .putIntegerArrayListExtra("oversea_homepage_title_list", new ArrayList<>(Arrays.asList(2, 1, 3, 4, 7)))
                .putExtra("oversea_homepage_more_click", 3);
        UndertakeMaterialActivity activity = Robolectric.buildActivity(UndertakeMaterialActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tl_under_take);
        ViewPager pager = activity.viewPager; // a page's own layout reuses the id
        // The tab strip and the pager adapter must agree on the count.
        assertEquals(4, tabs.getTabCount());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
        // getItem(1) is the adapter's fragment for position 1; its class must be the sticker
        // category fragment.
        assertEquals(StickerCategoryFragment.class, ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getClass());
        assertTrue(!activity.isFinishing());
    }

    /** Without a clicked tab the library opens on the first one, and the tab strip marks that one. */
    @Test
    public void libraryWithoutClickMarksFirstTab() {
        // With no clicked-type extra, both the pager and the tab strip default to position 0.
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
        // Polls up to 250 times, draining the looper and sleeping 20 ms (about 5 s), for the
        // failed tab-list request to finish the activity.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the first attached fragment of the given class, or fails with the class name. Only
     * pages the pager has already added are found; with the pager on position 1 and ViewPager's
     * default offscreen limit of one, positions 0 to 2 are attached.
     */
    private static <T extends Fragment> T page(UndertakeMaterialActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Four types without the dropped one, opened with type 3 clicked; the looper is drained so the
     * pager's pages are attached before callers look them up.
     */
    private static UndertakeMaterialActivity openFontAndStickers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UndertakeMaterialActivity.class)
                .putIntegerArrayListExtra("oversea_homepage_title_list", new ArrayList<>(Arrays.asList(2, 1, 3, 4)))
                .putExtra("oversea_homepage_more_click", 3);
        UndertakeMaterialActivity activity = Robolectric.buildActivity(UndertakeMaterialActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opened without a category, the font list marks its first category as the chosen one. */
    @Test
    public void fontListWithoutRequestedCategorySelectsFirst() {
        FontCategoryFragment fonts = page(openFontAndStickers(), FontCategoryFragment.class);
        FontCategoryBean first = new FontCategoryBean();
        first.setId(5);
        FontCategoryBean second = new FontCategoryBean();
        second.setId(6);
        // Two categories (ids 5 and 6) and no requested category; the adapter must select position
        // 0.
        fonts.syncCategoryList(new ArrayList<>(Arrays.asList(first, second)));
        ShadowLooper.idleMainLooper();
        RecyclerView list = fonts.getView().findViewById(R.id.category_list_rv);
        assertEquals(0, ((BaseRecycleAdapter<?>) list.getAdapter()).getSelectedPosition());
    }

    /** A sticker category whose task is gone leaves the shown list only when the main thread applies it. */
    @Test
    public void stickerTaskFilterChangesShownListOnMainThreadOnly() throws Exception {
        StickerCategoryFragment stickers = page(openFontAndStickers(), StickerCategoryFragment.class);
        RecyclerView list = stickers.getView().findViewById(R.id.category_list_rv);
        StickerCategoryAdapter adapter = (StickerCategoryAdapter) list.getAdapter();
        StickerCategoryBean plain = new StickerCategoryBean();
        plain.setId(1);
        StickerCategoryBean taskGone = new StickerCategoryBean();
        taskGone.setId(2);
        taskGone.setTaskId(99);
        // Two categories: one with no task, and one tied to task 99.
        adapter.setItems(new ArrayList<>(Arrays.asList(plain, taskGone)));
        // An empty task list means task 99 is not found, so its category should be filtered out.
        adapter.updateTaskEntities(Collections.emptyList());
        // After a full second without draining the main looper, the list must still have both
        // items; this shows the filtered result is applied only through the main thread.
        Thread.sleep(1000);
        assertEquals(2, adapter.getItems().size());
        // Drains the looper in 20 ms steps, up to 250 times, until the filtered list is applied;
        // only the category with no task is left.
        for (int i = 0; i < 250 && adapter.getItems().size() == 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList(plain), adapter.getItems());
    }
}
