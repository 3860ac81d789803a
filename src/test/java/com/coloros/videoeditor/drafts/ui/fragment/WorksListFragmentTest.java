/*
 * Checks the works path end to end: it saves a one-clip project and an exported video through
 * WorksDataManager, then shows WorksListFragment in a bare activity. It taps the first works row
 * and follows the started intents into the works preview and from there into the editor. Each
 * asynchronous step is waited for with bounded loops that idle the main looper and sleep, because
 * rows, parsed works and activity starts only appear once posted work has run. The folder returned
 * by the save is the value the preview intent must carry.
 */
package com.coloros.videoeditor.drafts.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.R;
import com.coloros.videoeditor.drafts.manager.WorksDataManager;
import com.coloros.videoeditor.drafts.ui.activity.WorksPreviewPageActivity;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.meicam.MeicamEditorEngine;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoTrack;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** A finished video is listed under works, opens in the works preview and from there in the editor. */
@RunWith(RobolectricTestRunner.class)
public class WorksListFragmentTest {

    /**
     * One second in the timeline's duration units, so 8 * SECOND is the 8-second clip.
     */
    private static final long SECOND = 1_000_000L;

    /** What the export saves: the project of one 8-second clip and the video it wrote. */
    private static String saveWorks(Application app) throws Exception {
        // A one-byte file is enough, because the clip's properties come from the shadow metadata
        // registered for its path below rather than from its bytes.
        File video = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0});
        }
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // The source reports 20000 ms, that is 20 seconds, well over the 8 seconds the appended
        // clip asks for.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        EditorEngine engine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        engine.initialize(app);
        // The engine is initialized with the application before a timeline is created from it. The
        // cast reaches createTimeline(boolean) on the concrete engine class.
        ITimeline timeline = ((MeicamEditorEngine) engine).createTimeline(true);
        ((MeicamVideoTrack) timeline.appendVideoTrack()).appendVideoClip(video.getAbsolutePath(),
                video.getAbsolutePath(), 0, false, 0, 8 * SECOND, 0, 0, video.getAbsolutePath());
        // The exported file holds 2048 zero bytes, so it exists with a nonzero size; the save is
        // given only its path.
        File output = new File(app.getExternalFilesDir(null), "exported.mp4");
        try (FileOutputStream out = new FileOutputStream(output)) {
            out.write(new byte[2048]);
        }
        // The current time in milliseconds becomes the work's id.
        long videoId = System.currentTimeMillis();
        // The save must succeed, or the list below would have nothing to show. getCurrentDraftDir
        // then names the folder it wrote, which the preview intent is checked against.
        assertTrue(WorksDataManager.getInstance().saveTimeLineInfo(videoId, timeline, null, null,
                false, 1, "1080P", 2, output.getAbsolutePath()));
        return WorksDataManager.getInstance().getCurrentDraftDir();
    }

    @Test
    public void finishedVideoIsListedAndOpensInThePreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String worksPath = saveWorks(app);

        // setup() brings the plain host to the resumed state, so commitNow below creates the
        // fragment and inflates its view at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WorksListFragment works = new WorksListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, works).commitNow();
        RecyclerView list = works.getView().findViewById(R.id.draft_list_rv);
        // Waits up to 200 rounds of 25 ms, about 5 s, for an adapter with at least one row, since
        // rows only appear after posted work runs on the main looper.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(list.getAdapter().getItemCount() > 0);
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would give null for every position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        RecyclerView.ViewHolder row = null;
        // Takes the first bound holder whose class name starts with Works and passes over holders
        // of any other type.
        for (int i = 0; i < list.getAdapter().getItemCount() && row == null; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.getClass().getSimpleName().startsWith("Works")) {
                row = holder;
            }
        }
        assertNotNull(row);
        works.setPermissionListener(() -> true); // the mine tab's answer once storage may be read
        // The adapter and the list each ask ClickUtil about the same tap, so a tap that crosses a
        // millisecond between the two is taken for a double tap and dropped: tap again past its
        // 500 ms window, as a user would.
        Intent preview = null;
        for (int i = 0; i < 3 && preview == null; i++) {
            if (i > 0) {
                Thread.sleep(600);
            }
            row.itemView.performClick();
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity consumes the intent, so null here means the tap was dropped
            // and the loop taps again, three times at most.
            preview = shadowOf(host).getNextStartedActivity();
        }
        // The tap must open the works preview and pass the saved folder under worksPath.
        assertEquals(WorksPreviewPageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(worksPath, preview.getStringExtra("worksPath"));
        // The page is built from the very intent the list sent, so it sees the same extras. It
        // must not finish itself, and both the player and the edit button must be on screen.
        WorksPreviewPageActivity page = Robolectric.buildActivity(WorksPreviewPageActivity.class, preview).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        assertTrue(page.findViewById(R.id.player_view).isShown());
        assertTrue(page.findViewById(R.id.edit_img).isShown());

        // "edit again" checks the work and reopens it in the editor
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25); // the page parses the work off the main thread
            ShadowLooper.idleMainLooper();
        }
        // The tap comes only after the 40 rounds above, about 1 s, have given the parsed work time
        // to come back.
        page.findViewById(R.id.edit_img).performClick();
        Intent editor = null;
        // The editor start only shows up after posted work has run, so it is polled for up to
        // about 5 s.
        for (int i = 0; i < 200 && editor == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            editor = shadowOf(page).getNextStartedActivity();
        }
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
    }
}
