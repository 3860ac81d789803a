/*
 * Checks a draft's life through DraftViewModel: a one-clip timeline is saved with
 * DraftDataManager, loaded into the list's live data, parsed back into a DraftInfo with its
 * timeline, opened in the editor through DraftUtils, and deleted. A second test shows
 * DraftUtils.gotoEditorActivity refusing to start anything while the app's process reports
 * background importance, or when the draft has no timeline. The model fills its live data from
 * posted work, so every value is read through await. The DraftDataManager and IntentDataHolder
 * singletons hold the state the steps pass along in order.
 */
package com.coloros.videoeditor.drafts.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import androidx.fragment.app.FragmentActivity;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.drafts.entity.DraftItem;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.meicam.MeicamEditorEngine;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoTrack;
import com.coloros.videoeditor.util.DraftUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** A saved draft is listed, opens in the editor with its timeline, and is deleted with its folder. */
@RunWith(RobolectricTestRunner.class)
public class DraftViewModelTest {

    /**
     * One second in the timeline's duration units; 8 * SECOND is both the clip's length and the
     * duration every later form of the draft must report.
     */
    private static final long SECOND = 1_000_000L;

    /**
     * Polls until the value is non-null, idling the main looper and sleeping 25 ms between tries,
     * for at most 200 tries, about 5 s. It then returns whatever it has, null included, so the
     * caller's assertion reports the timeout. Conditions are turned into values by answering
     * Boolean.TRUE or null.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200 && value.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return value.get();
    }

    /** The editor's save: a timeline of one 8-second clip. */
    private static String saveDraft(Application app) throws Exception {
        // The clip file only needs to exist; its properties come from the metadata registered for
        // its path with the shadow retriever.
        File video = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0});
        }
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // A 20-second source, since the duration key is in milliseconds, which is long enough for
        // the 8 seconds taken from it.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        EditorEngine engine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        engine.initialize(app);
        ITimeline timeline = ((MeicamEditorEngine) engine).createTimeline(true);
        ((MeicamVideoTrack) timeline.appendVideoTrack()).appendVideoClip(video.getAbsolutePath(),
                video.getAbsolutePath(), 0, false, 0, 8 * SECOND, 0, 0, "video");

        DraftDataManager drafts = DraftDataManager.getInstance();
        drafts.setCurrentProjectDir(null); // a new project
        // The save must succeed for any later step to find the draft.
        assertTrue(drafts.saveTimeLine(System.currentTimeMillis(), timeline, null, null,
                false, false, false, 1, "1080P"));
        // This is the folder the save wrote, which the listed entry and the deletion are checked
        // against.
        return drafts.getCurrentDraftDir();
    }

    @Test
    public void savedDraftIsListedOpensInTheEditorAndIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String projectDir = saveDraft(app);
        // A successful save leaves draftInfo.json in the project folder.
        assertTrue(new File(projectDir, "draftInfo.json").isFile());

        DraftViewModel model = new DraftViewModel();
        // The model is initialized with the application and then asked to load. The list arrives
        // later through getLiveData, so await waits for the first posted value.
        model.init(app);
        model.load();
        Resource<List<DraftItem>> listed = await(() -> model.getLiveData().getValue());
        // Exactly one draft is expected, and its project path and 8-second duration tie it to the
        // save above.
        assertEquals(1, listed.data.size());
        DraftItem item = listed.data.get(0);
        assertEquals(projectDir, item.data.getEntity().getProjectPath());
        assertEquals(8 * SECOND, item.data.getEntity().getDuration());

        // open: the list parses the draft, then DraftUtils starts the editor with its timeline
        model.parseDraftInfo(item.data);
        // The parse result is posted to its own live data and carries the same DraftItem back, its
        // DraftInfo now holding a rebuilt timeline.
        Resource<DraftItem> parsed = await(() -> model.getDraftParseLiveData().getValue());
        assertEquals(item, parsed.data);
        DraftInfo info = parsed.data.data;
        assertNotNull(info.editorTimeline);
        assertEquals(8 * SECOND, info.editorTimeline.getDuration());
        FragmentActivity mine = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // gotoEditorActivity answers true when it starts the editor. The intent marks the start as
        // coming from a draft, and the timeline travels through IntentDataHolder under
        // data_timeline rather than inside the intent.
        assertTrue(DraftUtils.gotoEditorActivity(mine, info, false, false, "draft"));
        Intent editor = shadowOf(mine).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("editor_from_draft", false));
        ITimeline handed = IntentDataHolder.getInstance().popExtra("data_timeline", ITimeline.class);
        // The handed timeline keeps the draft's 8-second duration.
        assertEquals(8 * SECOND, handed.getDuration());

        // delete: row and folder go, and the list is posted again without the draft
        List<DraftItem> chosen = new ArrayList<>(listed.data);
        // The chosen list holds every listed draft, that is the single saved one. The call answers
        // at once, but the removal finishes later, so the manager, the folder and the list are
        // each awaited.
        assertNotNull(model.deleteDraftItems(chosen));
        await(() -> DraftDataManager.getInstance().getDraft(projectDir) == null ? Boolean.TRUE : null);
        // The extra idle lets any follow-up posted by the removal run before the checks.
        ShadowLooper.idleMainLooper();
        assertNull(DraftDataManager.getInstance().getDraft(projectDir));
        assertFalse(new File(projectDir).exists());
        // Waiting for an empty list proves the model posted the list again after the deletion, not
        // merely that the stale one-item value is still there.
        await(() -> model.getLiveData().getValue().data.isEmpty() ? Boolean.TRUE : null);
        assertEquals(0, model.getLiveData().getValue().data.size());
    }

    /** A draft opened while the app went to the background does not start the editor; nor does one without a timeline. */
    @Test
    public void editorIsNotStartedInTheBackgroundOrWithoutTimeline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        saveDraft(app);
        DraftViewModel model = new DraftViewModel();
        model.init(app);
        model.load();
        // Loading and parsing as the first test does leaves info with a timeline, so only the two
        // conditions below can stop the editor.
        DraftInfo info = await(() -> model.getLiveData().getValue()).data.get(0).data;
        model.parseDraftInfo(info);
        await(() -> model.getDraftParseLiveData().getValue());
        FragmentActivity mine = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The shadow ActivityManager is given a single process for this package and pid, so the
        // importance set on it is what the app learns about itself.
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // At background importance the call must answer false and start nothing.
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(process));
        assertFalse(DraftUtils.gotoEditorActivity(mine, info, false, false, "draft"));
        assertNull(shadowOf(mine).getNextStartedActivity());

        // With the same process object set back to foreground, clearing editorTimeline leaves the
        // missing timeline as the only cause of the second refusal.
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        info.editorTimeline = null;
        assertFalse(DraftUtils.gotoEditorActivity(mine, info, false, false, "draft"));
        assertNull(shadowOf(mine).getNextStartedActivity());
    }
}
