/*
 * Launches the release screen with the extras that an export sends, then checks both the on-screen
 * list and the template database. Video and poster are one-byte files, written only so that their
 * paths exist. The row is not necessarily written by the time setup returns. So each test sleeps
 * and idles the main looper up to 200 times, about two seconds, until the DAO's getById finds the
 * row keyed by the uuid extra. The first test checks the card title plus the stored title and clip
 * count. The second checks that keepVoice reaches the stored row.
 */
package com.coloros.videoeditor.template.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.db.TemplateDatabase;
import com.coloros.videoeditor.template.db.entity.TemplateEntity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Releasing an exported template, with the bundle the export screen sends: the page shows
 * the new template's card at once and stores it as a not-yet-uploaded row.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateReleaseActivityTest {

    @Test
    public void releasedTemplateShowsItsCardAndIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "tpl.mp4");
        File poster = new File(app.getFilesDir(), "tpl.png");
        // Both files must exist on disk; their single byte is never read as media by these
        // assertions.
        for (File f : new File[] {video, poster}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[] {0});
            }
        }
        Intent intent = new Intent(app, TemplateReleaseActivity.class);
        intent.putExtra("videoPath", video.getAbsolutePath());
        intent.putExtra("videoType", 0);
        intent.putExtra("posterPath", poster.getAbsolutePath());
        intent.putExtra("title", "Trip");
        intent.putExtra("desc", "a day out");
        intent.putExtra("videoWidth", 720);
        intent.putExtra("videoHeight", 1280);
        // Checked later against the stored row's getClipCount, so 2 in gives 2 out.
        intent.putExtra("clipSize", 2);
        intent.putExtra("publish", true);
        // This uuid is the key the polling loop passes to getById.
        intent.putExtra("uuid", "u-1");
        TemplateReleaseActivity activity = Robolectric.buildActivity(TemplateReleaseActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // findViewHolderForAdapterPosition returns a holder only for a bound, laid-out item. Setup
        // followed by idling provides that for position 0.
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount()); // the new card and the list's footer
        assertEquals("Trip", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.template_title)).getText().toString());
        TemplateEntity saved = null;
        // Up to 200 rounds of a 10 ms sleep plus a looper idle. The loop stops as soon as getById
        // returns a row, and a row still missing after the last round fails the assertNotNull
        // below.
        for (int i = 0; i < 200 && saved == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            saved = TemplateDatabase.getInstance().templateDao().getById("u-1");
        }
        assertNotNull(saved);
        assertEquals("Trip", saved.getTitle());
        assertEquals(2, saved.getClipCount());
    }

    /** Released with keep-voice on, the stored row keeps it, since a retried upload reads it from there. */
    @Test
    public void keepVoiceIsStoredWithTheRelease() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "voice.mp4");
        File poster = new File(app.getFilesDir(), "voice.png");
        for (File f : new File[] {video, poster}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[] {0});
            }
        }
        Intent intent = new Intent(app, TemplateReleaseActivity.class);
        intent.putExtra("videoPath", video.getAbsolutePath());
        intent.putExtra("videoType", 0);
        intent.putExtra("posterPath", poster.getAbsolutePath());
        intent.putExtra("title", "Voice");
        intent.putExtra("keepVoice", true);
        intent.putExtra("publish", true);
        intent.putExtra("uuid", "u-voice");
        // No activity reference is kept, because only the stored row is checked.
        Robolectric.buildActivity(TemplateReleaseActivity.class, intent).setup();
        TemplateEntity saved = null;
        // The same bounded wait as in the first test, keyed by "u-voice".
        for (int i = 0; i < 200 && saved == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            saved = TemplateDatabase.getInstance().templateDao().getById("u-voice");
        }
        assertNotNull(saved);
        assertTrue(saved.getKeepVoice());
    }
}
