package com.coloros.videoeditor.limitTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 32: the unlock-task link opens the task's landing page over the home screen; the page fetches
 * the task from the app's server, which is off since the service ended, so it closes again.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitTaskLandActivityTest {

    @Test
    public void taskLinkOpensTheLandingPageWhichClosesWithoutTheTask() throws Exception {
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode(); // the statement was accepted
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("oaps://soloop/limitTaskLand/sticker?id=5&start_from=push"));
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, link).setup().get();
        Intent first = shadowOf(bridge).getNextStartedActivity();
        Intent second = shadowOf(bridge).getNextStartedActivity();
        boolean landFirst = first.getComponent().getClassName().equals(LimitTaskLandActivity.class.getName());
        Intent land = landFirst ? first : second;
        Intent home = landFirst ? second : first;
        assertEquals(LimitTaskLandActivity.class.getName(), land.getComponent().getClassName());
        assertEquals(5L, land.getLongExtra("taskId", -1L));
        assertEquals("push", land.getStringExtra("source"));
        assertTrue(home.getComponent().getClassName().endsWith("MainActivity"));

        LimitTaskLandActivity page = Robolectric.buildActivity(LimitTaskLandActivity.class, land).setup().get();
        for (int i = 0; i < 200 && !page.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(page.isFinishing());
    }
}
