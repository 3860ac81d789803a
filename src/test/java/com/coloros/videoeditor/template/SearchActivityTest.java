/*
 * Robolectric tests of SearchActivity, which shows either a hint fragment or a result fragment,
 * found by the tag constants on SearchActivity. Typing into the edit text and clicking the search
 * button shows the results and hides the hints, and back reverses that. History is checked by
 * reading it through a new SearchHistoryData, so the tests see what was stored rather than what a
 * view shows. The last test hands a result page straight to the result fragment and lays out its
 * grid to check the span of each row.
 */
package com.coloros.videoeditor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.common.mvvm.Resource;
import com.coloros.videoeditor.template.fragment.SearchResultFragment;

import com.coloros.videoeditor.template.fragment.SearchHintFragment;
import com.coloros.videoeditor.template.search.data.SearchHistoryData;
import com.coloros.videoeditor.template.search.data.SearchNoMoreData;
import com.coloros.videoeditor.template.search.data.SearchTitleData;
import com.coloros.videoeditor.template.search.struct.SearchTitleVO;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Searching a word from the search bar shows the result page (load failed: the encrypted
 * request needs the native key library, absent here) and keeps the word in the history; back
 * returns to the hint page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void typedWordIsSearchedAndJoinsTheHistory() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment hint = activity.getSupportFragmentManager().findFragmentByTag(SearchActivity.TAG_SEARCH_HINT);
        Fragment result = activity.getSupportFragmentManager().findFragmentByTag(SearchActivity.TAG_SEARCH_RESULT);
        // Right after start, only the hint page is shown.
        assertFalse(hint.isHidden());
        assertTrue(result.isHidden());

        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("beach");
        activity.findViewById(R.id.search_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(result.isHidden());
        assertTrue(hint.isHidden());
        View failed = result.getView().findViewById(R.id.unavailable_view);
        // The failed load reports back asynchronously, so the loop sleeps 10 ms and drains the
        // main looper up to 200 times (about 2 s) until the unavailable view shows.
        for (int i = 0; i < 200 && failed.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, failed.getVisibility());

        // Advances the main looper's clock by 600 ms so that delayed posted work runs before the
        // stored history is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The stored history must hold exactly the one searched word.
        assertEquals(Collections.singletonList("beach"), new SearchHistoryData(new ArrayList<>()).loadHistory());

        activity.onBackPressed(); // back from the results returns to the hint page
        ShadowLooper.idleMainLooper();
        assertFalse(hint.isHidden());
        assertTrue(result.isHidden());
        // Back only switched pages; the activity itself stays open.
        assertFalse(activity.isFinishing());
    }

    /** The history the hint page keeps: newest first, a repeat moves up, at most ten, long words cut. */
    @Test
    public void historyKeepsTenNewestWordsOnce() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        SearchHintFragment hint = (SearchHintFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SearchActivity.TAG_SEARCH_HINT);
        // After w0 to w10 the list keeps the ten newest, w10 down to w1, and w0 is dropped.
        for (int i = 0; i < 11; i++) {
            hint.addHistory("w" + i);
        }
        // The first repeat moves w3 to the front (w3, w10, …, w4, w2, w1); the second repeat
        // changes nothing, because a word is kept only once.
        hint.addHistory("w3");
        hint.addHistory("w3");
        // This 36-character word is cut to its first 29 characters and goes in front, which pushes
        // w1 out and gives exactly the expected list.
        hint.addHistory("abcdefghijklmnopqrstuvwxyz0123456789");
        assertEquals(Arrays.asList("abcdefghijklmnopqrstuvwxyz012", "w3", "w10", "w9", "w8", "w7", "w6", "w5", "w4", "w2"),
                new SearchHistoryData(new ArrayList<>()).loadHistory());
    }

    /** A result page's category title and its no-more footer each take the whole row of the grid. */
    @Test
    public void resultTitleAndFooterSpanTheWholeRow() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("beach");
        activity.findViewById(R.id.search_button).performClick();
        ShadowLooper.idleMainLooper();
        SearchResultFragment result = (SearchResultFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SearchActivity.TAG_SEARCH_RESULT);
        List<SearchBaseData> page = new ArrayList<>();
        // A category title row followed by the no-more footer; the title takes its first argument
        // as given.
        page.add(new SearchTitleData(8, new SearchTitleVO()));
        page.add(new SearchNoMoreData());
        // Delivers the page as a successful resource, bypassing the network request, which fails
        // here.
        result.onResourceChanged(Resource.success(page));
        ShadowLooper.idleMainLooper();

        RecyclerView list = result.getView().findViewById(R.id.recycler_view);
        // An explicit measure and layout at 1080x1920 makes the RecyclerView create its child
        // views; both rows fit, so there must be two children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The failure message names the adapter position of the row that did not span all
            // columns.
            assertTrue("row " + list.getChildAdapterPosition(row),
                    ((StaggeredGridLayoutManager.LayoutParams) row.getLayoutParams()).isFullSpan());
        }
    }
}
