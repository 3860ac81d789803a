/*
 * Robolectric tests for UGCTemplateActivity. Each test builds the activity through its full
 * start-up and then inspects the fragment hosted in the ugc frame layout. One test taps the create
 * button and expects a shown dialog and no started activity, one polls the fragment's recycler
 * view until row 1 has view type 8, and one recreates the activity and counts the fragments in
 * that container.
 */
package com.coloros.videoeditor.ugcTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The user-made template campaign page shows its campaign list and the "create my own"
 * button; a signed-out user's tap asks for sign-in instead of opening the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class UGCTemplateActivityTest {

    @Test
    public void campaignPageShowsAndCreateNeedsSignIn() {
        UGCTemplateActivity activity = Robolectric.buildActivity(UGCTemplateActivity.class).setup().get();
        // Idling runs posted fragment work, so the fragment is attached before it is looked up.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.ugc_frame_layout));
        View create = activity.findViewById(R.id.create_my_own_button);
        assertEquals(View.VISIBLE, create.getVisibility());

        create.performClick();
        ShadowLooper.idleMainLooper();
        // Null means the tap started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog ask = ShadowDialog.getLatestDialog(); // first the full-function (sign-in) consent
        assertNotNull(ask);
        assertTrue(ask.isShowing());
    }

    /** The first page cannot load (the server is gone by design): the list offers the retry row instead of loading on. */
    @Test
    public void failedFirstPageOffersRetry() throws Exception {
        UGCTemplateActivity activity = Robolectric.buildActivity(UGCTemplateActivity.class).setup().get();
        // The recycler view's id comes from the template module's R class, not from the main R
        // used elsewhere in this file.
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.ugc_frame_layout).getView()
                .findViewById(com.coloros.videoeditor.template.R.id.recycler_view);
        // Polls at most 250 times, idling first and then sleeping 20 ms, until the adapter exists
        // and row 1 reports type 8. Row 0 is never checked.
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getItemViewType(1) != 8); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(8, list.getAdapter().getItemViewType(1)); // the placeholder row with its retry button
    }

    /** Turning the device keeps one template list in the page, not one more per turn. */
    @Test
    public void recreatedPageKeepsOneTemplateList() {
        ActivityController<UGCTemplateActivity> controller = Robolectric.buildActivity(UGCTemplateActivity.class).setup();
        // recreate destroys the activity and builds a new one from its saved state, so restored
        // fragments are attached again.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        int lists = 0;
        // Counts every attached fragment whose container id is the frame layout, so a restored
        // fragment plus a newly added one would count as two.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.ugc_frame_layout) {
                lists++;
            }
        }
        assertEquals(1, lists);
    }
}
