/*
 * Robolectric test of a template feed tab that gets no answer from its server. It stores a tab and
 * two cached templates in TemplateDatabase, attaches the list fragment for that tab to a bare host
 * activity, and polls until the recycler view shows both titles. shownTitles forces a layout
 * before it reads the titles, so the check does not depend on the size of the test window.
 */
package com.coloros.videoeditor.template;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.router.FragmentUtils;
import com.coloros.videoeditor.template.db.TemplateDatabase;
import com.coloros.videoeditor.template.db.entity.TabEntity;
import com.coloros.videoeditor.template.db.entity.TemplateListEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A feed tab whose server does not answer shows the tab's cached first page. */
@RunWith(RobolectricTestRunner.class)
public class TemplateListFragmentTest {

    /**
     * Every row goes under tab 7, matching the tabId later passed to the fragment; only the feed
     * id and title vary between rows.
     */
    private static TemplateListEntity cached(String feedId, String title) {
        TemplateListEntity entity = new TemplateListEntity();
        entity.setTabId("7");
        entity.setFeedId(feedId);
        entity.setTitle(title);
        entity.setVideoWidth(720);
        entity.setVideoHeight(1280);
        entity.setUsage(3);
        return entity;
    }

    /**
     * Measures and lays out the list by hand at 720 by 20000, then reads the template title of
     * each child. Children without that view are skipped, so they add nothing to the result.
     */
    private static List<String> shownTitles(RecyclerView list) {
        // a tall window, so that every item of the page is laid out
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.template_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void offlineTabShowsItsCachedFirstPage() throws Exception {
        TabEntity tab = new TabEntity();
        tab.setTabId("7");
        tab.setName("Travel");
        TemplateDatabase.getInstance().tabDao().insertAll(Collections.singletonList(tab));
        // Clears tab 7 first so that only the two rows inserted next are cached for it.
        TemplateDatabase.getInstance().templateListDao().deleteById("7");
        TemplateDatabase.getInstance().templateListDao().insertAll(Arrays.asList(cached("a", "Beach"), cached("b", "City")));

        Bundle bundle = new Bundle();
        bundle.putString("tabId", "7");
        bundle.putInt("tabType", 0);
        // tabType 0 and this flag together choose the fragment's loading path, which here falls
        // back to the cache.
        bundle.putBoolean("isDefaultPage", false); // a tab other than the first loads its own page
        Fragment fragment = FragmentUtils.getTemplateListFragment(bundle);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Polls up to 300 times at 10 ms, re-measuring the list each time, until at least two
        // titles are shown.
        for (int i = 0; i < 300 && shownTitles(list).size() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        List<String> titles = shownTitles(list);
        // The titles are sorted because only which titles are shown matters here, not their order.
        Collections.sort(titles);
        assertEquals(Arrays.asList("Beach", "City"), titles);
    }
}
