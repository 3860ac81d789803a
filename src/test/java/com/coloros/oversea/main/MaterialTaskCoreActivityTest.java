/*
 * Saves one task through MaterialTaskManage, opens the task centre and polls until the list
 * adapter shows that task, which arrives off the main thread. It then taps the gift entrance and
 * checks that the started intent targets the gift page. Finally it builds that page from the
 * intent to confirm it stays open.
 */
package com.coloros.oversea.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The task centre lists the stored tasks and its gift entrance opens the gift page. */
@RunWith(RobolectricTestRunner.class)
public class MaterialTaskCoreActivityTest {

    @Test
    public void storedTaskIsListedAndGiftEntranceOpensTheGiftPage() throws Exception {
        MaterialTaskBean task = new MaterialTaskBean();
        task.setTaskId(7);
        task.setName("Use a sticker");
        task.setDesc("Add any sticker to a video");
        task.setTaskStatus(1);
        task.setJumpUrl("3");
        MaterialTaskManage.getInstance().saveTask(task); // as a task list fetched earlier is kept

        MaterialTaskCoreActivity centre = Robolectric.buildActivity(MaterialTaskCoreActivity.class).setup().get();
        RecyclerView list = centre.findViewById(R.id.task_list);
        // Polls at most 100 times, 25 ms apart (about 2.5 s), because the list is filled by
        // background work that draining the main looper alone cannot finish; the loop stops as
        // soon as a row appears.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Exactly one row: the single saved task and nothing else.
        assertEquals(1, list.getAdapter().getItemCount());

        centre.findViewById(R.id.gift_layout).performClick();
        Intent gifts = shadowOf(centre).getNextStartedActivity();
        assertEquals(MaterialGiftCoreActivity.class.getName(), gifts.getComponent().getClassName());
        // Building the page from the captured intent hands it whatever extras the centre put on
        // it.
        MaterialGiftCoreActivity giftPage = Robolectric.buildActivity(MaterialGiftCoreActivity.class, gifts).setup().get();
        ShadowLooper.idleMainLooper();
        // Still not finishing after setup and a looper drain means the page did not close itself
        // while handling its first messages.
        assertFalse(giftPage.isFinishing());
    }
}
