/*
 * Tests the Room DAOs for music, filters and reading voices against a fresh in-memory
 * ResourceDatabase for each test. Music and filters hold built-in rows (flag 1) beside downloaded
 * ones (flag 0). A built-in clear must remove only flag-1 rows, and lookups by id and by file path
 * must still find downloads. For tones, deleting one tone id must leave the other rows in place.
 */
package com.coloros.videoeditor.resource.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.room.Room;

import com.coloros.videoeditor.resource.room.dao.FilterDao;
import com.coloros.videoeditor.resource.room.dao.MusicDao;
import com.coloros.videoeditor.resource.room.dao.TextReadDao;
import com.coloros.videoeditor.resource.room.entity.FilterEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.textRead.bean.ToneDbEntity;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The resource catalogue keeps built-in and downloaded resources side by side; a new
 * built-in import clears only the built-in rows, and resources are found by id and by file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AppImpl joins the build with the big cycle
public class ResourceCatalogueDaoTest {

    /**
     * Built anew before each test and closed after it, so no rows carry over between tests.
     */
    private ResourceDatabase database;

    @Before
    public void setUp() {
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ResourceDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void tearDown() {
        database.close();
    }

    /**
     * builtin is 1 for a built-in row and 0 for a download; the name comes from the id, so id 2 is
     * named "song2".
     */
    private static MusicEntity music(int songId, String path, int builtin) {
        MusicEntity entity = new MusicEntity();
        entity.setSongId(songId);
        entity.setFilePath(path);
        entity.setIsBuiltin(builtin);
        entity.setZhName("song" + songId);
        return entity;
    }

    private static FilterEntity filter(int filterId, String path, int builtin) {
        FilterEntity entity = new FilterEntity();
        entity.setFilterId(filterId);
        entity.setFilePath(path);
        entity.setIsBuiltin(builtin);
        return entity;
    }

    /**
     * A sorted set compares ids regardless of row order and ignores duplicates.
     */
    private static TreeSet<Integer> songIds(List<MusicEntity> list) {
        TreeSet<Integer> ids = new TreeSet<>();
        for (MusicEntity entity : list) {
            ids.add(entity.getSongId());
        }
        return ids;
    }

    /** Music: built-in rows apart from downloads, lookups by song id and file, re-import clears built-ins only. */
    @Test
    public void builtinMusicIsReplacedAndDownloadsKept() {
        MusicDao dao = database.musicDao();
        dao.insertAll(Arrays.asList(music(1, "/builtin/a.mp3", 1), music(2, "/builtin/b.mp3", 1),
                music(30, "/download/c.mp3", 0)));

        // getAll returns only the built-in songs 1 and 2, while getAllSorted also includes the
        // download 30.
        assertEquals(new TreeSet<>(Arrays.asList(1, 2)), songIds(dao.getAll()));
        assertEquals(new TreeSet<>(Arrays.asList(1, 2, 30)), songIds(dao.getAllSorted()));
        assertEquals("/download/c.mp3", dao.getById(30).getFilePath());
        assertEquals(2, dao.getByName("/builtin/b.mp3").getSongId());
        // An id with no row and a null file name both give null, not an exception.
        assertNull(dao.getById(99));
        assertNull(dao.getByName(null));

        // The test expects count() to delete the two built-in rows and return how many it removed;
        // afterwards only the download 30 is left.
        assertEquals(2, dao.count()); // clears the built-in rows before a new import
        assertEquals(0, dao.getAll().size());
        assertEquals(new TreeSet<>(Arrays.asList(30)), songIds(dao.getAllSorted()));
    }

    /** Filters follow the same rule: a built-in import replaces built-ins, downloads stay findable. */
    @Test
    public void builtinFiltersAreReplacedAndDownloadsKept() {
        FilterDao dao = database.filterDao();
        dao.insertAll(Arrays.asList(filter(1, "/builtin/f1", 1), filter(50, "/download/f50", 0)));
        assertEquals(1, dao.getAllBuiltin().size());
        // deleteAllBuiltin returns the number of rows removed: one, the built-in filter 1.
        assertEquals(1, dao.deleteAllBuiltin());
        assertEquals(0, dao.getAllBuiltin().size());
        assertNull(dao.getById(1));
        // The download is still found by its file path after the built-ins are cleared.
        assertEquals(50, dao.getByFilePath("/download/f50").getFilterId());
        assertEquals(1, dao.getAll().size());
    }

    /** A reading voice the server no longer lists is deleted by its tone id; the other voices stay. */
    @Test
    public void droppedToneIsDeletedAndTheOthersKept() {
        TextReadDao dao = database.textReadDao();
        for (String toneId : new String[] {"a", "b", "c"}) {
            ToneDbEntity tone = new ToneDbEntity();
            tone.setToneId(toneId);
            dao.insert(tone);
        }
        // The test expects this call to delete the row for tone "b"; "a" and "c" remain, so getAll
        // returns two rows.
        dao.count("b"); // TextReadHelper.deleteByToneId
        assertNull(dao.getByKey("b"));
        assertEquals(2, dao.getAll().size());
    }
}
