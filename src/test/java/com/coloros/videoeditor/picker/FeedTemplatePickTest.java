/*
 * Walks a user from the home screen's second tab to a cached template card, through
 * TemplatePlayActivity's Use template into the picker, then picks two videos and presses Add.
 * cachedCity() writes the database rows that supply the only template, and video() writes
 * placeholder files whose video flag and duration come from Robolectric's metadata shadow. Each
 * activity is built from the intent the previous one recorded. shownText() and told() find what
 * the user would see. The test ends once the failure toast is shown and the merging dialog has
 * closed with no new activity started.
 */
package com.coloros.videoeditor.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.MainActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.template.TemplatePlayActivity;
import com.coloros.videoeditor.template.db.TemplateDatabase;
import com.coloros.videoeditor.template.db.entity.TabEntity;
import com.coloros.videoeditor.template.db.entity.TemplateListEntity;
import com.coloros.videoeditor.ui.main.MainNewCreateFragment;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * A cached feed template's "Use template", two videos picked for its two slots, Add; offline the
 * template's timeline cannot be fetched, so the merging dialog closes and the failure is told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone-sized screen
public class FeedTemplatePickTest {

    private static void video(long id, long durationMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-byte file is enough: ShadowMediaMetadataRetriever answers by the path's DataSource
        // and reports a video lasting durationMs.
        File file = new File(app.getFilesDir(), "v" + id + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0});
        }
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        PickedMediaLengthTest.media(id, file, 3, durationMs);
    }

    /** The feed's cached card "City": two slots of 2 s and 3 s, its timeline on the server. */
    private static void cachedCity() {
        TabEntity tab = new TabEntity();
        // The template's tabId "7" ties it to this tab.
        tab.setTabId("7");
        tab.setName("Travel");
        TemplateDatabase.getInstance().tabDao().insertAll(Collections.singletonList(tab));
        TemplateListEntity city = new TemplateListEntity();
        city.setTabId("7");
        city.setFeedId("b");
        city.setTitle("City");
        city.setVideoWidth(720);
        city.setVideoHeight(1280);
        // Nothing serves this timeline address in the test, so fetching it fails and the merge
        // cannot complete.
        city.setExtraTag("http://localhost/city_timeline.json"); // the timeline content
        // The slot lengths 2000000 and 3000000 are 2 s and 3 s. The two editable clips, the clip
        // count of 2 and these two lengths must all agree.
        city.setPartTimeList("[2000000,3000000]");
        city.setEditableClip("[{\"trackIndex\":0,\"clipIndex\":0},{\"trackIndex\":0,\"clipIndex\":1}]");
        city.setClipCount(2);
        TemplateDatabase.getInstance().templateListDao().insertAll(Collections.singletonList(city));
    }

    private static View shownText(View view, String text) {
        // Searches depth-first in child order and returns the first match. contentEquals compares
        // the text of any CharSequence, styled text included, and only views currently shown can
        // match.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean told(Application app, String text) {
        // Checks every toast shown since the test began, expecting each toast's view to be the
        // TextView that carries its message.
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (text.contentEquals(((TextView) toast.getView()).getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void offlineAddClosesTheMergingDialogAndTellsTheFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        Robolectric.buildContentProvider(AiCreateFromPickedMediaTest.MediaStoreProvider.class).create("media");
        // Each video (4 s, then 5 s) is longer than the slot it would fill (2 s, then 3 s).
        video(1, 4000);
        video(2, 5000);
        cachedCity();

        Intent start = new Intent(app, MainActivity.class) // as SplashActivity opens the home
                .putExtra("StartMainType", "splash")
                .putExtra("agree_go_to_home_time", System.currentTimeMillis())
                .putExtra("is_click_button_is_statement", true);
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment create = null;
        // If several fragments are MainNewCreateFragment, the last one wins; the tab click below
        // needs it to have a view.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            create = fragment instanceof MainNewCreateFragment ? fragment : create;
        }
        ((TabLayout) create.getView().findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        View decor = home.getWindow().getDecorView();
        // Waits until the second tab shows the cached card's title.
        PickedMediaLengthTest.await(() -> shownText(decor, "City") != null);
        Thread.sleep(500); // taps half a second apart, past ClickUtil's double-tap guard
        shownText(decor, "City").performClick();
        // The card click records a TemplatePlayActivity intent, and that intent is used to build
        // the page.
        Intent playIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplatePlayActivity.class.getName(), playIntent.getComponent().getClassName());

        TemplatePlayActivity play = Robolectric.buildActivity(TemplatePlayActivity.class, playIntent).setup().get();
        ShadowLooper.idleMainLooper();
        // Waits half a second after the card tap before Use template is pressed, again past the
        // double-tap window.
        Thread.sleep(500);
        RecyclerView cards = play.findViewById(com.coloros.videoeditor.template.R.id.recycler_view);
        View use = cards.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.coloros.videoeditor.template.R.id.use_template);
        use.performClick();
        Intent[] pick = new Intent[1];
        // Up to 600 rounds of 20 ms, stopping at the first started activity. At i = 199, 399 and
        // 599 a half-second pause and a repeat tap come before the idle.
        for (int i = 0; i < 600 && (pick[0] = shadowOf(play).getNextStartedActivity()) == null; i++) {
            if (i % 200 == 199) { // nothing opened (seen once in CI): the user taps again, past ClickUtil's window
                Thread.sleep(500);
                use.performClick();
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(pick[0]);
        MaterialPickerActivity picker = Robolectric.buildActivity(MaterialPickerActivity.class, pick[0]).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_timeline);
        // Waits for at least three grid children: the date row and the two video cells.
        PickedMediaLengthTest.await(() -> picker.findViewById(R.id.pick_done_button) != null && grid.getChildCount() >= 3);
        for (int i = 0; i < grid.getChildCount(); i++) { // the two videos' cells (the first row is their date)
            View cell = grid.getChildAt(i);
            // Only video cells carry a duration label, so the date row is skipped and both videos
            // are picked in order.
            if (cell.findViewById(R.id.tv_duration) != null) {
                cell.findViewById(R.id.rv_timeline_item).performClick();
                ShadowLooper.idleMainLooper();
            }
        }
        View add = picker.findViewById(R.id.pick_done_button);
        // Add must be enabled once both slots hold a video.
        assertTrue(add.isEnabled());
        add.performClick();
        ShadowLooper.idleMainLooper();

        Dialog merging = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) { // the merging progress, not the app's notices
            // If several shown dialogs have a progress bar, the last one is taken as the merging
            // dialog.
            merging = dialog.findViewById(R.id.progress_bar) != null ? dialog : merging;
        }
        // The dialog's title must read as progress 0, formatted from the app's loading string.
        assertEquals(picker.getString(R.string.material_merge_progress_loading, 0),
                ((TextView) merging.findViewById(R.id.alert_title)).getText().toString());
        String failure = picker.getString(R.string.template_material_merge_loading_error);
        PickedMediaLengthTest.await(() -> told(app, failure));
        // Advances the main looper's clock one second, so any delayed dismissal of the dialog
        // runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the user waits on
        assertFalse(merging.isShowing());
        // The failure must not lead the picker to start any activity.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }
}
