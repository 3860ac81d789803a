/*
 * Simulates an editor crash: it builds a timeline with one clip, flags an abnormal exit and saves
 * the timeline as the temporary draft through DraftDataManager. It then checks what
 * DraftProjectLoader.checkTemporaryDraft reports: a project ready to open, a project whose
 * reversed file must be restored first, or an invalid draft once its media is gone. One test goes
 * through the oversea home screen instead, waiting for its recovery dialog, pressing Continue and
 * reading the timeline handed to the editor. Media files are one-byte stubs, and
 * ShadowMediaMetadataRetriever supplies the metadata the engine reads.
 */
package com.coloros.videoeditor.drafts.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.PrefUtils;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.videoeditor.R;
import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.drafts.entity.DraftUpdateResult;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.meicam.MeicamEditorEngine;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoClip;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * After the editor exits abnormally, the home screens ask the draft loader
 * (checkTemporaryDraft) for the temporary draft the editor saved, and offer to reopen it.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftRecoveryTest {

    /**
     * One second in timeline units (microseconds), so 5 * SECOND is a 5-second clip.
     */
    private static final long SECOND = 1_000_000L;

    private ITimeline timelineWithClip(String videoPath) {
        // The engine learns about the stub file only through this metadata: it has video and lasts
        // 20000 ms, so a 5-second range fits inside it.
        DataSource source = DataSource.toDataSource(videoPath);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        EditorEngine engine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        engine.initialize(RuntimeEnvironment.getApplication());
        // createTimeline belongs to the concrete engine type, hence the cast.
        ITimeline timeline = ((MeicamEditorEngine) engine).createTimeline(true);
        IVideoTrack track = timeline.appendVideoTrack();
        // The assert makes a refused clip fail here rather than in later, less telling checks.
        assertNotNull(((MeicamVideoTrack) track).appendVideoClip(videoPath, videoPath, 0, false, 0, 5 * SECOND,
                0, 0, videoPath));
        return timeline;
    }

    /**
     * checkTemporaryDraft reports through a callback that may run on another thread. The latch
     * waits for it, and the AtomicReference hands its result to the test thread.
     */
    private static DraftUpdateResult check() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<DraftUpdateResult> result = new AtomicReference<>();
        new DraftProjectLoader().checkTemporaryDraft(r -> {
            result.set(r);
            done.countDown();
        });
        // Waits ten seconds at most; a missing callback fails with this message instead of hanging
        // the run.
        assertTrue("no result from checkTemporaryDraft", done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    /** The draft saved to the temporary folder when the editor crashed comes back with its timeline, ready to reopen. */
    @Test
    public void temporaryDraftSavedOnCrashIsOfferedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0});
        }
        ITimeline timeline = timelineWithClip(video.getAbsolutePath());
        // what the editor does when it learns of a crash: flag the exit and save to the temporary draft
        assertTrue(PrefUtils.saveDraftAbnormalExit(app, true));
        // saveTimeLine returns whether the draft was written. Every test saves with the same
        // arguments, so each creates the draft that checkTemporaryDraft looks for.
        assertTrue(DraftDataManager.getInstance().saveTimeLine(System.currentTimeMillis(), timeline, null, null,
                true, false, false, 0, null));
        // Confirms the flag reads back before the loader, which runs after it, is asked.
        assertTrue(PrefUtils.isDraftAbnormalExit(app));

        DraftUpdateResult result = check();
        assertNotNull(result);
        assertFalse(result.isInvalid());
        assertTrue(result.isStoryChanged()); // nothing to restore: the editor opens it straight away
        // The rebuilt project arrives as the draft_project extra, and its clip path proves that
        // the timeline survived the save and load.
        EditorProject project = (EditorProject) result.getExtra("draft_project");
        assertNotNull(project);
        ITimeline restored = project.getTimeline();
        assertNotNull(restored);
        assertEquals(1, restored.getVideoTrackCount());
        assertEquals(1, restored.getVideoTrack(0).getClipList().size());
        assertEquals(video.getAbsolutePath(), restored.getVideoTrack(0).getClipList().get(0).getSrcFilePath());
    }

    /** On the next start, Continue on the oversea home's recovery dialog opens the editor with the saved project. */
    @Test
    public void continueOnTheHomeScreenOpensTheEditorWithTheLastProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0});
        }
        assertTrue(PrefUtils.saveDraftAbnormalExit(app, true));
        assertTrue(DraftDataManager.getInstance().saveTimeLine(System.currentTimeMillis(),
                timelineWithClip(video.getAbsolutePath()), null, null, true, false, false, 0, null));

        Intent start = new Intent(app, OverSeaMainActivity.class).putExtra("StartMainType", "splash");
        OverSeaMainActivity home = Robolectric.buildActivity(OverSeaMainActivity.class, start).setup().get();
        // The dialog is recognized by its message text, not merely by being the latest, since
        // another dialog may show first.
        String question = app.getString(R.string.draft_recover_content);
        Dialog ask = null;
        // Up to 200 rounds of 25 ms, about five seconds, idling the main looper each round so that
        // the posted result can bring up the dialog.
        for (int i = 0; i < 200 && ask == null; i++) {
            Thread.sleep(25); // the draft is checked off the main thread
            ShadowLooper.idleMainLooper();
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView message = latest == null ? null : latest.findViewById(R.id.message);
            // A dialog that is already dismissed, or that shows another message, does not count,
            // and the polling continues.
            ask = latest != null && latest.isShowing() && message != null
                    && question.contentEquals(message.getText()) ? latest : null;
        }
        assertNotNull(ask);
        // Clicking the positive button starts loading the saved project, which ends in a start of
        // EditorActivity.
        ask.findViewById(R.id.btn_postive).performClick();
        Intent editor = null;
        for (int i = 0; i < 200 && editor == null; i++) {
            Thread.sleep(25); // and parsed off it again
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(home).getNextStartedActivity();
            // Any other started activity is skipped; only an intent for EditorActivity ends the
            // wait.
            editor = next != null && EditorActivity.class.getName().equals(next.getComponent().getClassName())
                    ? next : null;
        }
        assertNotNull(editor);
        // The timeline reaches the editor through IntentDataHolder under data_timeline, not as an
        // intent extra.
        ITimeline opened = IntentDataHolder.getInstance().popExtra("data_timeline", ITimeline.class);
        assertEquals(video.getAbsolutePath(), opened.getVideoTrack(0).getClipList().get(0).getSrcFilePath());
    }

    /** A reversed clip whose reversed copy was cleaned away comes back flagged for restoring before it opens. */
    @Test
    public void draftWithCleanedReverseCopyIsOfferedForRestoring() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "clip.mp4");
        File reversed = new File(app.getCacheDir(), "clip_reverse.mp4");
        for (File file : new File[] {video, reversed}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[] {0});
            }
        }
        ITimeline timeline = timelineWithClip(video.getAbsolutePath());
        MeicamVideoClip clip = (MeicamVideoClip) timeline.getVideoTrack(0).getClipList().get(0);
        // Marks the clip as reversed and points it at the cache file as its reversed copy, so the
        // saved draft records that file.
        clip.setReverseInfo(reversed.getAbsolutePath(), 20 * SECOND, 0);
        clip.setReversePlay(true);
        assertTrue(DraftDataManager.getInstance().saveTimeLine(System.currentTimeMillis(), timeline, null, null,
                true, false, false, 0, null));
        // Deleting the copy after saving models the cache being cleared between the crash and the
        // next start, while the original clip stays.
        assertTrue(reversed.delete());

        DraftUpdateResult result = check();
        assertFalse(result.isInvalid());
        // Compared with the first test, isStoryChanged is false and isCacheHit is set, yet the
        // project is still returned.
        assertFalse(result.isStoryChanged());
        assertTrue(result.isCacheHit()); // the home screen restores the reversed file first
        assertNotNull(result.getExtra("draft_project"));
    }

    /** A draft whose media is gone is not offered. */
    @Test
    public void draftWithMissingMediaIsNotOffered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "gone.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0});
        }
        ITimeline timeline = timelineWithClip(video.getAbsolutePath());
        assertTrue(DraftDataManager.getInstance().saveTimeLine(System.currentTimeMillis(), timeline, null, null,
                true, false, false, 0, null));
        // Only the media goes; the saved draft itself is untouched.
        assertTrue(video.delete()); // the user deleted the video after the crash
        DraftUpdateResult result = check();
        // The draft is still found but marked invalid, and no project is attached, so there is
        // nothing to offer.
        assertTrue(result.isInvalid());
        assertEquals(null, result.getExtra("draft_project"));
    }
}
