/*
 * Builds the template collection screen from an intent assembled by open, as a deep link would
 * send it. With the default network marked inactive, the test polls until the retry view shows and
 * checks the no-network toast. Without an id, the activity must already be finishing once setup
 * returns.
 */
package com.coloros.videoeditor.templateoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.coloros.videoeditor.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A template collection opened by its id (as the "/templatemultiple" deep link does) with
 * no network says so and offers the retry view; a link without an id closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateMultipleActivityTest {

    /**
     * A null id leaves the extra out entirely, which is different from passing an empty string.
     */
    private static Intent open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateMultipleActivity.class);
        if (id != null) {
            intent.putExtra("id", id);
        }
        intent.putExtra("start_from", "deeplink");
        return intent;
    }

    @Test
    public void collectionOfflineShowsRetryView() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow ConnectivityManager now reports no active default network for any code that
        // asks after this line.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        TemplateMultipleActivity activity = Robolectric.buildActivity(TemplateMultipleActivity.class, open("12")).setup().get();
        View retry = activity.findViewById(R.id.template_multiple_data_load_view);
        // Up to 200 rounds of 10 ms plus a looper idle, stopping once the retry view is VISIBLE.
        for (int i = 0; i < 200 && retry.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The latest toast's view is read as a TextView to compare its text with the no-network
        // string.
        assertEquals(activity.getString(R.string.template_operation_no_network),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void collectionWithoutIdCloses() {
        // No looper idle is needed: the page is finishing before setup returns.
        TemplateMultipleActivity activity = Robolectric.buildActivity(TemplateMultipleActivity.class, open(null)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
