/*
 * Robolectric tests of the limit-task landing activity. The first drives a deep link through
 * BridgeActivity, checks the two activities it starts, then builds the landing page and waits for
 * it to finish. The other two start the page directly and hand it a task through the LiveDataBus
 * channel that publish writes to. publish wraps one TaskEntity in a list, puts it in a Bundle
 * under "limit_task_list", sets it on "limit_task_msg", drains the main looper so observers run,
 * and finally removes the channel so the bundle is not left on the bus.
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

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.BridgeActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.resource.room.entity.TaskEntity;
import com.coloros.videoeditor.sticker.StickerCategoryPreviewFragment;

import java.util.ArrayList;
import java.util.List;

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
        // Done before the bridge is built, so the link is handled with this user-mode state
        // already in place.
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode(); // the statement was accepted
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("oaps://soloop/limitTaskLand/sticker?id=5&start_from=push"));
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, link).setup().get();
        // The bridge starts two activities, and the test does not rely on their order.
        Intent first = shadowOf(bridge).getNextStartedActivity();
        Intent second = shadowOf(bridge).getNextStartedActivity();
        // The landing intent is picked by class name and the other one is taken as home; e.g. if
        // the first started intent is MainActivity, landFirst is false, so land is the second and
        // home the first.
        boolean landFirst = first.getComponent().getClassName().equals(LimitTaskLandActivity.class.getName());
        Intent land = landFirst ? first : second;
        Intent home = landFirst ? second : first;
        assertEquals(LimitTaskLandActivity.class.getName(), land.getComponent().getClassName());
        // The link's id=5 must arrive as a long extra "taskId", and start_from=push as "source";
        // the -1 default makes a missing extra fail here.
        assertEquals(5L, land.getLongExtra("taskId", -1L));
        assertEquals("push", land.getStringExtra("source"));
        assertTrue(home.getComponent().getClassName().endsWith("MainActivity"));

        LimitTaskLandActivity page = Robolectric.buildActivity(LimitTaskLandActivity.class, land).setup().get();
        // Polls up to 200 rounds of draining the main looper and sleeping 25 ms (about 5 s) so the
        // asynchronous task fetch can end; the loop stops as soon as the page reports it is
        // finishing.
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
        // Set before the activity is built, so the page sees no active network when it starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        Intent land = new Intent(app, LimitTaskLandActivity.class).putExtra("taskId", 6L).putExtra("source", "push");
        LimitTaskLandActivity page = Robolectric.buildActivity(LimitTaskLandActivity.class, land).setup().get();
        View noNetwork = page.findViewById(R.id.task_unavailable_layout);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());

        TaskEntity task = new TaskEntity(); // as an unlock-flow export publishes it
        task.setTaskId(6L);
        task.setTotalTrans(3);
        // Published after setup, so the task reaches a page that is already showing its offline
        // state.
        publish(task);
        // The unlock button must now be visible and the no-network view must be hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_limit_sticker_unlock).getVisibility());
        assertEquals(View.GONE, noNetwork.getVisibility());
    }

    /** A sticker task's preview shows the line over its list while the list is scrolled down, and drops it back at the top. */
    @Test
    public void stickerPreviewShowsItsLineOnlyWhenScrolled() {
        // No "source" extra here; only the task id is passed.
        Intent land = new Intent(RuntimeEnvironment.getApplication(), LimitTaskLandActivity.class).putExtra("taskId", 7L);
        LimitTaskLandActivity page = Robolectric.buildActivity(LimitTaskLandActivity.class, land).setup().get();
        TaskEntity task = new TaskEntity();
        task.setTaskId(7L);
        task.setTaskType(2); // a sticker category to unlock
        task.setResourceId(3);
        // With this task type and resource id, the page is expected to add a preview fragment
        // tagged "preview_fragment"; the cast fails if that tag holds another class.
        publish(task);
        StickerCategoryPreviewFragment preview = (StickerCategoryPreviewFragment) page.getSupportFragmentManager()
                .findFragmentByTag("preview_fragment");
        List<StickerEntity> stickers = new ArrayList<>();
        // Sixty stickers make the list taller than the 2340-pixel window, so it has room to scroll
        // by 200.
        for (int i = 1; i <= 60; i++) {
            StickerEntity sticker = new StickerEntity();
            sticker.setStickerId(i);
            stickers.add(sticker);
        }
        preview.onStickerListLoaded(stickers, null);
        // Robolectric does not lay views out on its own; measuring and laying out the decor view
        // at 1080x2340 gives the RecyclerView a size, so scrollBy really moves it and its scroll
        // listener runs.
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        RecyclerView list = preview.getView().findViewById(R.id.oversea_sticker_list);
        View line = preview.getView().findViewById(R.id.oversea_sticker_line);
        // At the top the line starts INVISIBLE (kept in layout, not GONE); it must turn visible
        // after scrolling 200 down and go back to INVISIBLE after scrolling 200 up.
        assertEquals(View.INVISIBLE, line.getVisibility());
        list.scrollBy(0, 200);
        assertEquals(View.VISIBLE, line.getVisibility());
        list.scrollBy(0, -200);
        assertEquals(View.INVISIBLE, line.getVisibility());
    }

    /**
     * Sends a one-task list the way the page's observer receives it, then clears the channel.
     */
    private static void publish(TaskEntity task) {
        ArrayList<TaskEntity> tasks = new ArrayList<>();
        tasks.add(task);
        Bundle bundle = new Bundle();
        bundle.putSerializable("limit_task_list", tasks);
        // The finally block removes the channel even if an observer throws, so a later test does
        // not see this bundle.
        try {
            LiveDataBus.get().with("limit_task_msg").setValue(bundle);
            ShadowLooper.idleMainLooper();
        } finally {
            LiveDataBus.get().remove("limit_task_msg");
        }
    }
}
