/*
 * Tests DesktopCardDao on a fresh in-memory DeskTopDataBase that is built before and closed after
 * each test. card() fills the columns that the key and the queries touch. The first test inserts
 * two cards, reads them back through the key lookups and checks the update and delete counts. The
 * second test saves a card with a StoryMemory and checks the stored memory fields after reading it
 * back.
 */
package com.coloros.videoeditor.cardwidget.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.room.Room;

import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The launcher cards' own table, through the app's Room classes on Robolectric's SQLite.
 * The card view model looks a card up as (cardType, cardId), inserts it when missing and updates it
 * otherwise; a card carries the memory it shows, flattened into the same row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AppImpl joins the build with the big cycle
public class DesktopCardDaoTest {

    private DeskTopDataBase database;
    private DesktopCardDao dao;

    @Before
    public void open() {
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), DeskTopDataBase.class)
                .allowMainThreadQueries()
                .build();
        dao = database.getDesktopCardDao();
    }

    @After
    public void close() {
        database.close();
    }

    /**
     * Host id and update time are fixed because no assertion reads them. The parameters are
     * (cardId, cardType), the reverse of the lookups' order.
     */
    private static DesktopCardEntity card(int cardId, int cardType, String layout, int position) {
        DesktopCardEntity entity = new DesktopCardEntity();
        entity.setCardId(cardId);
        entity.setCardType(cardType);
        entity.setCardHostId(7);
        entity.setLayoutName(layout);
        entity.setCurrentPosition(position);
        entity.setLastUpdateTime(1000L);
        return entity;
    }

    /** A placed card is stored, found by its key, moved on, and removed with the card. */
    @Test
    public void cardIsStoredFoundUpdatedAndRemovedByTypeAndId() {
        // Two cards whose id and type are each other's: only the pair in the view model's order finds one.
        assertTrue(dao.insertCard(card(11, 22, "feed_layout", 3)) > 0);
        // insertCard returns the new row id, which is positive when a row was written.
        assertTrue(dao.insertCard(card(22, 11, "camera_layout", 5)) > 0);

        DesktopCardEntity feed = dao.getCardByKey(22, 11); // (cardType, cardId), as DesktopWidgetViewModel calls it
        assertNotNull(feed);
        assertEquals(11, feed.getCardId());
        assertEquals("feed_layout", feed.getLayoutName());
        // A card saved without a memory reads back with a null memory, not an empty one.
        assertNull(feed.getMemory());
        assertEquals("feed_layout", dao.getLayoutName(22, 11));
        assertEquals(3, dao.getCurrentPosition(22, 11));
        // A lookup needs both halves of the key: type 33 with id 11 matches neither card.
        assertNull(dao.getCardByKey(33, 11));
        assertNull(dao.getLayoutName(33, 11));

        feed.setCurrentPosition(4);
        // updateCard finds the row by the entity's key and returns the number of rows changed.
        assertEquals(1, dao.updateCard(feed));
        assertEquals(4, dao.getCurrentPosition(22, 11));
        assertEquals(5, dao.getCurrentPosition(11, 22)); // the other card is untouched
        assertEquals(0, dao.updateCard(card(99, 99, "none", 1))); // update never inserts

        // deleteByKey's arguments line up as (cardId, cardType), unlike the lookups. (11, 22)
        // therefore removes the feed card with id 11, leaving the camera card with id 22, and a
        // repeat call removes nothing.
        assertEquals(1, dao.deleteByKey(11, 22));
        assertEquals(0, dao.deleteByKey(11, 22));
        assertEquals(1, dao.getAllCards().size());
        assertEquals(22, dao.getAllCards().get(0).getCardId());
    }

    /** A card's memory survives the row round trip, and saving the card again without one clears it. */
    @Test
    public void memoryRoundTripsAndIsClearedByReplacingTheCard() {
        // The fields get distinct values, so a swapped or dropped column would show up in the
        // checks below.
        StoryMemory memory = new StoryMemory();
        memory.setIndex(4);
        memory.startTime = 100L;
        memory.endTime = 200L;
        memory.title = "Summer";
        memory.priority = 2;
        memory.coverId = 55L;
        memory.labels = Arrays.asList("12", "13");
        memory.setSelected(true);
        memory.videoCount = 1;
        memory.imageCount = 6;
        memory.timelineDate = "2020-07";
        memory.timelineDateDb = 202007L;
        memory.oldPriority = 1;
        memory.tag = "beach";
        DesktopCardEntity entity = card(1, 2, "story_layout", 0);
        // param holds an opaque string, and it is expected back unchanged from getAllCards.
        entity.setParam("{\"k\":1}");
        entity.setMemory(memory);
        dao.insertCard(entity);

        // The key (2, 1) is type 2 and id 1, matching card(1, 2, ...).
        StoryMemory read = dao.getCardByKey(2, 1).getMemory();
        assertNotNull(read);
        assertEquals(4, read.getIndex());
        assertEquals(100L, read.startTime);
        assertEquals(200L, read.endTime);
        assertEquals("Summer", read.title);
        assertEquals(55L, read.coverId);
        assertEquals(Arrays.asList("12", "13"), read.labels);
        assertTrue(read.getSelected());
        assertEquals(1, read.videoCount);
        assertEquals(6, read.imageCount);
        assertEquals("2020-07", read.timelineDate);
        assertEquals(202007L, read.timelineDateDb);
        assertEquals("beach", read.tag);
        assertEquals("{\"k\":1}", dao.getAllCards().get(0).getParam());

        // Changing one field on the read copy and updating under the same key rewrites the
        // flattened memory columns.
        read.setSelected(false);
        entity.setMemory(read);
        dao.updateCard(entity);
        assertFalse(dao.getCardByKey(2, 1).getMemory().getSelected());

        entity.setMemory(null);
        dao.insertCard(entity); // insert replaces the row with the same key
        assertEquals(1, dao.getAllCards().size());
        // Replacing the row with a null memory clears the stored memory rather than keeping the
        // old values.
        assertNull(dao.getCardByKey(2, 1).getMemory());
    }
}
