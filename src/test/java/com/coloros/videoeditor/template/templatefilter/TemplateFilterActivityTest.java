/*
 * Opens the filter screen on tab "7". It checks that the fragment in the condition container is
 * the template list, created with that tab id in its arguments. With no server answering, the test
 * then polls up to 200 times with 25 ms sleeps, about five seconds, until the load-failed view
 * shows. Once it does, the list container and the loading layout must both be gone, not merely
 * hidden.
 */
package com.coloros.videoeditor.template.templatefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.TemplateListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The filter screen, opened on a tab as the home feed opens it, holds the filtered template
 * list and, when the server does not answer the filter query, shows the load-failed view instead
 * of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateFilterActivityTest {

    @Test
    public void filterScreenHoldsTheListAndShowsLoadFailedWithoutServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateFilterActivity.class);
        // Passed as a string and expected back unchanged under the fragment's "tabId" argument.
        intent.putExtra("selected_tab_id", "7");
        TemplateFilterActivity activity = Robolectric.buildActivity(TemplateFilterActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.template_filter_fragment_condition);
        assertTrue(list instanceof TemplateListFragment);
        assertEquals("7", list.getArguments().getString("tabId"));

        View failed = activity.findViewById(R.id.template_filter_data_load_view);
        // The failed state arrives only after the query gives up, so the loop keeps idling the
        // looper until the view turns VISIBLE or the rounds run out.
        for (int i = 0; i < 200 && failed.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, failed.getVisibility());
        // GONE rather than INVISIBLE: the failed view replaces the list instead of being drawn
        // over it.
        assertEquals(View.GONE, activity.findViewById(R.id.template_filter_fragment_condition).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }
}
