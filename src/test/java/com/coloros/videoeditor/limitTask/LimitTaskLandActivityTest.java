/*
 * Drives the unlock-task landing page two ways. The first test follows the deep link through
 * BridgeActivity, checks both activities it starts, then waits for the landing page to finish on
 * its own. The second test starts the page directly while offline, then posts a task list on
 * LiveDataBus and expects the unlock button to replace the no-network view. The second test
 * depends on the page observing the "limit_task_msg" channel and finding its own task id, 6, in
 * the "limit_task_list" entry.
 */
package com.coloros.videoeditor.limitTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.BridgeActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The unlock-task link opens the task's landing page over the home screen; the page fetches
 * the task from the app's server, which is off since the service ended, so it closes again.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitTaskLandActivityTest {

    @Test
    public void taskLinkOpensTheLandingPageWhichClosesWithoutTheTask() throws Exception {
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode(); // the statement was accepted
        // The query values id=5 and start_from=push must reappear on the landing intent as the
        // long extra taskId 5 and the string extra source "push".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("oaps://soloop/limitTaskLand/sticker?id=5&start_from=push"));
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, link).setup().get();
        // The bridge starts two activities and the test does not rely on their order: the intent
        // naming LimitTaskLandActivity is the landing page, and the other must be the home screen.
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
        // Polls up to 200 rounds of 25 ms, about 5 s, because the page finishes some time after
        // setup returns. The sleep lets background work progress, and each idle runs whatever it
        // posted back to the main looper.
        for (int i = 0; i < 200 && !page.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(page.isFinishing());
    }

    /** Opened offline the page shows its no-network view; once the task comes in, that view gives way to the task. */
    @Test
    public void taskArrivingAfterAnOfflineOpenHidesTheNoNetworkView() {
        Context app = RuntimeEnvironment.getApplication();
        // With no default network active, the page must start on its no-network view, which the
        // next assertions check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        Intent land = new Intent(app, LimitTaskLandActivity.class).putExtra("taskId", 6L).putExtra("source", "push");
        LimitTaskLandActivity page = Robolectric.buildActivity(LimitTaskLandActivity.class, land).setup().get();
        View noNetwork = page.findViewById(R.id.task_unavailable_layout);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());

        TaskEntity task = new TaskEntity(); // as an unlock-flow export publishes it
        // The id must equal the page's taskId extra (6), or the page would not take this entry as
        // its task.
        task.setTaskId(6L);
        task.setTotalTrans(3);
        ArrayList<TaskEntity> tasks = new ArrayList<>();
        tasks.add(task);
        Bundle bundle = new Bundle();
        bundle.putSerializable("limit_task_list", tasks);
        try {
            // Removing the channel in finally keeps this bundle off the bus for later tests, even
            // if the idle throws.
            LiveDataBus.get().with("limit_task_msg").setValue(bundle);
            ShadowLooper.idleMainLooper();
        } finally {
            LiveDataBus.get().remove("limit_task_msg");
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_limit_sticker_unlock).getVisibility());
        assertEquals(View.GONE, noNetwork.getVisibility());
    }
}
