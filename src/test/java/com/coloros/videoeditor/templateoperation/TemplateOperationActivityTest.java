/*
 * Starts the campaign page with no intent extras and idles the looper. It checks that the list
 * holds a single built-in card whose button reads "use template". Clicking that button must show
 * the download-failed toast while the list stays visible.
 */
package com.coloros.videoeditor.templateoperation;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The template campaign page. Until the server's list arrives (none here) it shows its one
 * built-in card with the "use template" button; a tap on that button reaches the page's download
 * logic, which finds no such template and says the download failed.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateOperationActivityTest {

    @Test
    public void placeholderCardShowsAndUseReportsTheMissingTemplate() {
        TemplateOperationActivity activity = Robolectric.buildActivity(TemplateOperationActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // One item while no server list has replaced the built-in one.
        assertEquals(1, list.getAdapter().getItemCount());
        TextView use = activity.findViewById(R.id.download_progress);
        assertEquals(activity.getString(R.string.template_operation_use_template), use.getText().toString());

        // The click is followed by an idle, so the toast posted by the download logic exists
        // before getLatestToast reads it.
        use.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.template_operation_download_failed),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The failure does not hide the list; only the toast reports it.
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
