/*
 * Robolectric tests for the theme play page. One test stores two themes through the table helper
 * and opens the page with the second one as the intent's theme. It then polls the main looper
 * until the list adapter has items, checks the bound row, and checks the picker intent that the
 * use button starts. The other test starts the page from an empty intent and only checks that the
 * activity does not finish.
 */
package com.coloros.videoeditor.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.coloros.videoeditor.resource.room.helper.ThemeVideoTableHelper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The theme collection shows the stored themes when the server gives none, and "use" opens the picker. */
@RunWith(RobolectricTestRunner.class)
public class ThemePlayActivityTest {

    /**
     * Builds a theme entity whose video and cover urls are derived from the id, so each theme
     * built here differs in every field the list might show.
     */
    private static ThemeEntity theme(int id, int templateId, String name, int position) {
        ThemeEntity theme = new ThemeEntity();
        theme.setThemeId(id);
        theme.setTemplateId(templateId);
        theme.setThemeName(name);
        theme.setPosition(position);
        theme.setVideoUrl("http://localhost/theme" + id + ".mp4");
        theme.setCoverUrl("http://localhost/theme" + id + ".jpg");
        return theme;
    }

    @Test
    public void storedThemesShowAndTheOpenedOneIsUsed() throws Exception {
        // The themes are stored before the activity starts, so the page's load can find them. The
        // Party theme, given position 1, is expected at adapter position 1 below.
        ThemeVideoTableHelper.getInstance().insertAll(Arrays.asList(theme(31, 301, "Travel", 0),
                theme(32, 302, "Party", 1)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemePlayActivity.class);
        // The extra is a new entity with the same fields as the stored Party theme, not the stored
        // object. The use button later reports its template id 302, and its id 32 as a string.
        intent.putExtra("key_theme_entity", theme(32, 302, "Party", 1));
        intent.putExtra("source_page", "home");
        ThemePlayActivity activity = Robolectric.buildActivity(ThemePlayActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.rv_theme_play);
        // Polls at most 100 times, 50 ms apart (about 5 s), because the list is filled off the
        // main thread. Each pass idles the main looper so posted results reach the adapter, and
        // the loop ends early once the adapter exists and has items.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Runs main-thread work posted with delays of up to 500 ms before any view is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so row 1
        // must be bound for the cast on the next line to work.
        RecyclerView.ViewHolder opened = list.findViewHolderForAdapterPosition(1);
        assertEquals("Party", ((TextView) opened.itemView.findViewById(R.id.tv_item_theme_play_theme_name)).getText().toString());

        activity.findViewById(R.id.btn_theme_play_use).performClick();
        // getNextStartedActivity takes the first intent the activity started, or null if it
        // started none.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaterialPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The default of 0 tells a missing extra apart from the expected 302.
        assertEquals(302, picker.getIntExtra("key_template_id", 0));
        assertEquals("32", picker.getStringExtra("sample_id"));
        assertTrue(picker.getBooleanExtra("key_from_theme_play", false));
    }

    /** Opened without a theme, the page still starts (no theme is selected yet on first resume). */
    @Test
    public void pageOpensWithoutATheme() {
        // The intent has no extras, so the page gets neither a theme nor a source page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemePlayActivity.class);
        ThemePlayActivity activity = Robolectric.buildActivity(ThemePlayActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
    }
}
