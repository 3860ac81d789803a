/*
 * Exercises DraftDao and DraftDaoMigrate on a fresh in-memory StorageDatabase for each test; it is
 * built in setUp and closed in tearDown, so no rows leak between tests. draft() makes entities
 * keyed by project path, with a cover path derived from that path. paths() flattens a query result
 * into one space-separated string, so that ordering can be asserted in a single comparison.
 */
package com.coloros.videoeditor.base.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.room.Room;

import com.coloros.videoeditor.base.room.dao.DraftDao;
import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.base.room.migrate.DraftDaoMigrate;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The drafts table and its path rewrite after the package rename, on the app's Room classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AppImpl joins the build with the big cycle
public class StorageDatabaseDraftsTest {

    private StorageDatabase database;
    private DraftDao dao;

    @Before
    public void setUp() {
        // allowMainThreadQueries lets Room run queries on the test thread, which it otherwise
        // refuses.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), StorageDatabase.class)
                .allowMainThreadQueries()
                .build();
        dao = database.draftDao();
    }

    @After
    public void tearDown() {
        database.close();
    }

    private static DraftEntity draft(String projectPath, long modified, int oversea) {
        DraftEntity entity = new DraftEntity();
        entity.setProjectPath(projectPath);
        entity.setLastModifiedTime(modified);
        entity.setOversea(oversea);
        // Deriving the cover path from the project path lets the migration test check that the
        // cover moves along with the project.
        entity.setCoverPath(projectPath + "/cover.jpg");
        return entity;
    }

    private static String paths(List<DraftEntity> drafts) {
        StringBuilder sb = new StringBuilder();
        for (DraftEntity entity : drafts) {
            sb.append(entity.getProjectPath()).append(' ');
        }
        // trim drops the trailing space; an empty list gives an empty string.
        return sb.toString().trim();
    }

    /** Drafts list newest first, split by region; saving under a known path replaces it; deleting by path. */
    @Test
    public void draftsListNewestFirstAndAreKeyedByPath() {
        dao.insert(draft("/d/a", 100, 0));
        dao.insert(draft("/d/b", 300, 0));
        dao.insert(draft("/d/c", 200, 1));
        // Newest first by modified time: b (300), c (200), a (100). Region 0 keeps b and a, and
        // region 1 keeps only c.
        assertEquals("/d/b /d/c /d/a", paths(dao.getAllOrderedByModifiedTime()));
        assertEquals("/d/b /d/a", paths(dao.getOverseaDrafts(0)));
        assertEquals("/d/c", paths(dao.getOverseaDrafts(1)));

        DraftEntity saved = draft("/d/a", 400, 0);
        saved.setDuration(5000);
        // This has the same project path as an existing row, so the insert replaces it. The count
        // stays 3, and a, now at 400, moves ahead of b in region 0.
        dao.insert(saved);
        assertEquals(3, dao.getAll().size());
        assertEquals(5000, dao.getByProjectPath("/d/a").getDuration());
        assertEquals("/d/a /d/b", paths(dao.getOverseaDrafts(0)));

        dao.deleteByProjectPath("/d/b");
        assertNull(dao.findByProjectPath("/d/b"));
        // A null path matches no row and yields null.
        assertNull(dao.getByProjectPath(null));
        assertEquals("/d/a /d/c", paths(dao.getAllOrderedByModifiedTime()));
        // deleteAll returns the number of rows removed, here a and c.
        assertEquals(2, dao.deleteAll());
        assertEquals(0, dao.getAll().size());
    }

    /** After the rename, drafts under the old package's folders move to the new one; others are left alone. */
    @Test
    public void migrationRewritesOldPackagePaths() {
        DraftEntity old = draft("/data/com.coloros.videoeditor/drafts/1", 100, 0);
        old.setStoryPath("/sdcard/story");
        dao.insert(old);
        dao.insert(draft("/data/com.oplus.videoeditor/drafts/2", 200, 0));

        // Runs on the test thread, so the checks below already see its rewrite.
        new DraftDaoMigrate(dao).migrate();

        assertNull(dao.getByProjectPath("/data/com.coloros.videoeditor/drafts/1"));
        DraftEntity moved = dao.getByProjectPath("/data/com.oplus.videoeditor/drafts/1");
        assertNotNull(moved);
        // The cover path, built from the old project path, is rewritten as well. The story path
        // outside the package folder and the modified time are kept.
        assertEquals("/data/com.oplus.videoeditor/drafts/1/cover.jpg", moved.getCoverPath());
        assertEquals("/sdcard/story", moved.getStoryPath());
        assertEquals(100, moved.getLastModifiedTime());
        // The move keeps the time order: draft 2 (200) still precedes the moved draft 1 (100), and
        // no duplicate row remains.
        assertEquals("/data/com.oplus.videoeditor/drafts/2 /data/com.oplus.videoeditor/drafts/1",
                paths(dao.getAllOrderedByModifiedTime()));
    }
}
