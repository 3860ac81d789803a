/*
 * Opens the message centre during the offline period and polls until its empty view appears. It
 * then checks that the list stayed empty and that the back button finishes the page.
 */
package com.coloros.videoeditor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.TimeUtil;
import com.coloros.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The message centre asks the app's server for its messages. Since the service ended
 * (2022-12-31, TimeUtil.isOfflinePeriod) no request goes out: the page ends its load and shows its empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class InnerMessageActivityTest {

    @Test
    public void messageCentreShowsItsEmptyViewWhenNothingCanBeLoaded() throws Exception {
        // Checked first so that a clock outside the offline period fails here, plainly, instead of
        // as a timeout on the empty view.
        assertTrue(TimeUtil.isOfflinePeriod());
        ActivityController<InnerMessageActivity> controller = Robolectric.buildActivity(InnerMessageActivity.class).setup();
        InnerMessageActivity page = controller.get();
        View empty = page.findViewById(R.id.inner_message_empty);
        // Up to 200 rounds of 25 ms, about 5 s. The empty view appears only once loading ends,
        // after setup has returned.
        for (int i = 0; i < 200 && empty.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Zero items proves nothing reached the list while the empty view was shown.
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.inner_message_list)).getAdapter().getItemCount());

        page.findViewById(R.id.inner_message_back).performClick();
        assertTrue(page.isFinishing());
    }
}
