/*
 * Opens a music category page with a category and a song id in its intent, then waits for the
 * load-failed view. It also checks that the page stays open so the user can retry.
 */
package com.coloros.videoeditor.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A music category page (the material library's music entry) opens on its category; its
 * songs come from the app's server, whose service period is over, so the page shows "load failed"
 * (tap to retry) instead of an endless loading list.
 */
@RunWith(RobolectricTestRunner.class)
public class OverseaMusicListActivityTest {

    @Test
    public void categoryPageOpensAndShowsLoadFailedWithoutTheServer() throws Exception {
        CategoryVO category = new CategoryVO();
        category.setMusicMenuId(12);
        category.setCategoryName("Travel");
        category.setSongCount(30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverseaMusicListActivity.class)
                .putExtra("key_music_category", category)
                .putExtra("key_song_id", 7);
        OverseaMusicListActivity page = Robolectric.buildActivity(OverseaMusicListActivity.class, intent).setup().get();
        // The page's category list fragment must already be attached under this tag right after
        // setup.
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("Music_Classify_List"));
        View failed = page.findViewById(R.id.music_unavailable_layout);
        // Up to 250 rounds of 20 ms, about 5 s. Sleeping before each idle gives the failed
        // request's callback time to reach the main looper.
        for (int i = 0; i < 250 && failed.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20); // the request fails on a network thread
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, failed.getVisibility());
        // The failure view replaces the list inside the page; the activity itself must not close.
        assertFalse(page.isFinishing());
    }
}
