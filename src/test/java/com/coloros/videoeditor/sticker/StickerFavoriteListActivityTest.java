/*
 * Robolectric test of the favourite stickers page. Two favourites are written to the local sticker
 * table before the activity is built, and the test polls until the list shows both. It then
 * selects all, deletes and confirms in the dialog, and polls until both the table and the list are
 * empty and the empty-state layout is visible. waitFor drives the main looper while background
 * work completes.
 */
package com.coloros.videoeditor.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.base.room.entity.LocalStickerEntity;
import com.coloros.videoeditor.base.room.helper.LocalStickerTableHelper;
import com.coloros.videoeditor.main.R;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The favourite stickers page, signed out (the stand-in account's state): it lists the
 * stickers kept in the local favourites table, and unfavouriting all of them empties the table
 * and the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerFavoriteListActivityTest {

    /**
     * Builds one row for the local favourites table. Only the sticker id varies, so calls with 11
     * and 12 give two distinct rows in category 3.
     */
    private static LocalStickerEntity favourite(int stickerId) {
        LocalStickerEntity sticker = new LocalStickerEntity();
        sticker.setStickerId(stickerId);
        sticker.setCategoryId(3);
        sticker.setIconUrl("http://127.0.0.1/icon" + stickerId + ".png");
        return sticker;
    }

    /**
     * Polls up to 250 times with a 20 ms sleep, about five seconds in all. After each sleep it
     * idles the main looper so results posted back from background threads are delivered. The
     * final assertTrue fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) { // the tables are read on rx io threads
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsLocalFavouritesAndUnfavouritesTheSelected() throws Exception {
        // The rows must be in the table before setup so that the page's first load sees them.
        LocalStickerTableHelper.getInstance().insertAll(Arrays.asList(favourite(11), favourite(12)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerFavoriteListActivity.class)
                .putExtra("StickerFavoriteListActivity", "editor");
        ActivityController<StickerFavoriteListActivity> controller =
                Robolectric.buildActivity(StickerFavoriteListActivity.class, intent).setup();
        StickerFavoriteListActivity page = controller.get();
        RecyclerView list = page.findViewById(R.id.oversea_sticker_list);
        // The adapter is filled asynchronously, so the count is polled rather than read right
        // after setup.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        page.findViewById(R.id.select_all).performClick();
        View delete = page.findViewById(R.id.ll_delelte);
        // The test expects delete to be enabled once select all has taken effect.
        assertTrue(delete.isEnabled());
        delete.performClick();
        // The confirmation is a dialog, found through Robolectric's record of the latest one
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_neutral).performClick(); // "cancel favourite"
        // Table and adapter are awaited one after the other: first the rows must be gone, then the
        // list must have refreshed to empty.
        waitFor(() -> LocalStickerTableHelper.getInstance().getCount() == 0);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.oversea_sticker_unavailable_layout).getVisibility());
        // Drives the activity through the rest of its lifecycle so it is torn down before the test
        // ends.
        controller.pause().stop().destroy();
    }
}
