/*
 * Tests the bottom panel of picked media on a 411×891 dp screen. Three photo rows are inserted
 * into the media store, and each grid cell is tapped, with the clock advanced after every tap. The
 * panel is then expected to hold one row per selected item. Tapping the delete button on the
 * panel's first row must unselect that item in the grid adapter and drop its row from the panel.
 */
package com.coloros.videoeditor.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.timeline.TimelineAdapter;
import com.coloros.videoeditor.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** On a phone-sized screen, three media picked in the picker's grid show in its bottom panel; a row's delete button takes its item out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PickedMediaRemoveTest {

    @Test
    public void deleteButtonRemovesPickedItem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        Robolectric.buildContentProvider(AiCreateFromPickedMediaTest.MediaStoreProvider.class).create("media");
        for (int id = 1; id <= 3; id++) {
            // Only the file path is stored; the photo files themselves are never written here.
            PickedMediaLengthTest.media(id, new File(app.getFilesDir(), "p" + id + ".jpg"), 1, 0);
        }
        MaterialPickerActivity picker = Robolectric.buildActivity(MaterialPickerActivity.class,
                new Intent(app, MaterialPickerActivity.class)).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_timeline);
        // Also waits for three laid-out children, because the taps below need views that exist and
        // not only adapter positions.
        PickedMediaLengthTest.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 3
                && grid.getChildCount() >= 3);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Children without this view, such as date headers, are skipped, so only media cells
            // get tapped.
            View cell = grid.getChildAt(i).findViewById(R.id.rv_timeline_item);
            if (cell != null) {
                cells.add(cell);
            }
        }
        for (View cell : cells) { // a tap on each media cell, a frame drawn after each
            cell.performClick();
            // Advances the clock 100 ms so the selection and the panel update run before the next
            // tap.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        TimelineAdapter adapter = (TimelineAdapter) grid.getAdapter();
        // A copy, so the list keeps its first item after the deletion changes the adapter's
        // selection.
        List<MediaItem> picked = new ArrayList<>(adapter.getSelectedItems());
        assertEquals(3, picked.size());

        RecyclerView panel = picker.findViewById(R.id.media_horizontal_list);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame: the panel lays its rows out
        assertEquals(3, panel.getChildCount()); // a row for each picked item

        View delete = panel.getChildAt(0).findViewById(R.id.delete_button);
        // Checks that the button is visible and laid out with a size, so the click stands for a
        // tap a user could make.
        assertTrue(delete.isShown() && delete.getWidth() > 0 && delete.getHeight() > 0);
        delete.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals(2, adapter.getSelectedItems().size());
        // The first panel row is expected to be the first picked item, so that item is the one
        // unselected.
        assertFalse(adapter.getSelectedItems().contains(picked.get(0)));
        assertEquals(2, panel.getChildCount());
    }
}
