/*
 * Runs the package-rename data migration (`AppDataMigrateProvider.migrateData`) against the app's
 * real Room databases under Robolectric. Each test first seeds draft, works or music rows. It then
 * drives the migration to completion through `run` and reads the rows, or a saved draft's project
 * file, back. It checks either that paths were rewritten from the `OLD` prefix to the `NEW` one or
 * that the tables were emptied. `setUp` empties only the drafts and works tables before each test,
 * so earlier rows there cannot satisfy or break a lookup.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.base.room.StorageDatabaseHelper;
import com.coloros.videoeditor.base.room.dao.DraftDao;
import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.meicam.MeicamEditorEngine;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoTrack;
import com.coloros.videoeditor.resource.room.dao.MusicDao;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.helper.ResourceDatabaseHelper;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;

/**
 * After the package rename, the migration moves what the databases record under the old
 * package's folders to the new package's (type 2), or, after a downgrade, clears the drafts and
 * works (type 1).
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataMigrateProviderTest {

    /**
     * The two prefixes differ only in the package folder. For example, `OLD + "Draft/1/cover.jpg"`
     * is expected back as `NEW + "Draft/1/cover.jpg"`, with the part after the prefix kept as is.
     */
    private static final String OLD = "/data/user/0/com.coloros.videoeditor/files/";
    private static final String NEW = "/data/user/0/com.oplus.videoeditor/files/";

    /**
     * Fetched anew in `setUp` and shared by the test methods for inserting and looking up draft
     * rows.
     */
    private DraftDao drafts;

    @Before
    public void setUp() {
        drafts = StorageDatabaseHelper.getInstance().getDatabase().draftDao();
        drafts.deleteAll();
        StorageDatabaseHelper.getInstance().getDatabase().worksDao().deleteAll();
    }

    /**
     * Subscribes a `TestObserver` and polls at most 50 rounds, stopping early once the observable
     * completes or errors. Each round drains the main looper first, since work posted there only
     * runs when the test idles it, then waits up to 100 ms, so the wait tops out near 5 seconds.
     * `assertComplete` then fails the test on an error or on no completion.
     */
    private static void run(int type) {
        TestObserver<Integer> observer = AppDataMigrateProvider.migrateData(type).test();
        for (int i = 0; i < 50 && observer.completions() == 0 && observer.errorCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            observer.awaitTerminalEvent(100, TimeUnit.MILLISECONDS);
        }
        observer.assertComplete();
    }

    /** Drafts and downloaded music recorded under the old package's folders point to the new package's. */
    @Test
    public void migrationMovesRecordedPathsToTheNewPackage() {
        // The modified time of 100 is not a path, so it must come through the migration unchanged.
        DraftEntity draft = new DraftEntity();
        draft.setProjectPath(OLD + "Draft/1");
        draft.setCoverPath(OLD + "Draft/1/cover.jpg");
        draft.setDataPath(OLD + "Draft/1/data.json");
        draft.setLastModifiedTime(100);
        drafts.insert(draft);

        // The file path lies under `OLD` but the icon path under `/sdcard` does not. Only the
        // former is expected to change, showing that the rewrite keys on the old prefix.
        MusicDao music = ResourceDatabaseHelper.getInstance().getDatabase().musicDao();
        MusicEntity song = new MusicEntity();
        song.setId(4242);
        song.setSongId(4242);
        song.setFilePath(OLD + "music/4242.mp3");
        song.setIconPath("/sdcard/icon.png");
        music.insert(song);

        // Type 2 is the move-to-new-package migration.
        run(2);

        // Rows are found by project path. The old key must now return nothing and the new key the
        // same row with every `OLD` prefix swapped for `NEW`.
        assertNull(drafts.getByProjectPath(OLD + "Draft/1"));
        DraftEntity moved = drafts.getByProjectPath(NEW + "Draft/1");
        assertNotNull(moved);
        assertEquals(NEW + "Draft/1/cover.jpg", moved.getCoverPath());
        assertEquals(NEW + "Draft/1/data.json", moved.getDataPath());
        assertEquals(100, moved.getLastModifiedTime());
        MusicEntity movedSong = music.getById(4242);
        assertEquals(NEW + "music/4242.mp3", movedSong.getFilePath());
        assertEquals("/sdcard/icon.png", movedSong.getIconPath());
    }

    /** The media a draft's project file names under the old package's folders is looked for under the new one's. */
    @Test
    public void migrationRewritesPathsInsideDraftFiles() throws Exception {
        // stands for /data/user/0 (the test's own app folders already carry the package name)
        File root = Files.createTempDirectory("data").toFile();
        // The media file sits under the old package's folder inside the temporary root and holds
        // one byte so that it exists. Its length and video flag come only from the shadowed
        // metadata below: a duration of 20000 ms.
        File media = new File(root, "com.coloros.videoeditor/files/media/a.mp4");
        assertTrue(media.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(media)) {
            out.write(new byte[] {0});
        }
        DataSource source = DataSource.toDataSource(media.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        // A fresh engine and timeline carry one clip of 0 to 5_000_000 µs that names the
        // old-package media path. `assertNotNull` confirms the engine accepted it.
        EditorEngine engine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        engine.initialize(RuntimeEnvironment.getApplication());
        ITimeline timeline = ((MeicamEditorEngine) engine).createTimeline(true);
        assertNotNull(((MeicamVideoTrack) timeline.appendVideoTrack()).appendVideoClip(media.getAbsolutePath(),
                media.getAbsolutePath(), 0, false, 0, 5_000_000L, 0, 0, media.getAbsolutePath()));
        EditorProject project = new EditorProject();
        project.setTimeline(timeline);

        // the system moved the app's data to the new package's folder; the row still names the old one
        String oldDir = new File(root, "com.coloros.videoeditor/files/Draft/3").getAbsolutePath();
        String newDir = new File(root, "com.oplus.videoeditor/files/Draft/3").getAbsolutePath();
        // The project file is written under `newDir`, where the data now actually lives. The row
        // still names `oldDir`, so the migration has to find the file in the new folder and
        // rewrite the paths stored inside it.
        assertTrue(new File(newDir).mkdirs());
        assertTrue(DraftDataManager.getInstance().saveEditorProject(newDir, project, false));
        DraftEntity draft = new DraftEntity();
        draft.setProjectPath(oldDir);
        // The data path is derived from `oldDir` the same way `DraftDataManager` derives it, so it
        // carries the old prefix like the project path.
        draft.setDataPath(DraftDataManager.getInstance().getDataFilePath(oldDir));
        drafts.insert(draft);

        run(2);

        // Reloads the file the migration rewrote in place under `newDir`. Both the clip's source
        // path and its file path must now point at `root/com.oplus.videoeditor/files/media/a.mp4`.
        EditorProject moved = DraftDataManager.getInstance().loadProjectFromJson(
                DraftDataManager.getInstance().getDataFilePath(newDir), EditorProject.class, false, "");
        IVideoClip clip = moved.getTimeline().getVideoTrack(0).getClipList().get(0);
        String expected = new File(root, "com.oplus.videoeditor/files/media/a.mp4").getAbsolutePath();
        assertEquals(expected, clip.getSrcFilePath());
        assertEquals(expected, clip.getFilePath());
        FileUtil.deleteFile(root.getAbsolutePath(), true);
    }

    /** Coming back from a newer version, the old drafts and works are cleared instead. */
    @Test
    public void downgradeClearsDraftsAndWorks() {
        // Both rows carry old-package paths, but type 1 is expected to empty both tables whatever
        // their paths are.
        DraftEntity draft = new DraftEntity();
        draft.setProjectPath(OLD + "Draft/2");
        drafts.insert(draft);
        WorksEntity works = new WorksEntity();
        works.setProjectPath(OLD + "Works/2");
        StorageDatabaseHelper.getInstance().getDatabase().worksDao().insert(works);

        run(1);

        assertTrue(drafts.getAll().isEmpty());
        assertTrue(StorageDatabaseHelper.getInstance().getDatabase().worksDao().getAll().isEmpty());
    }
}
