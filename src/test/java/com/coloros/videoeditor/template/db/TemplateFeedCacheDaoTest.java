/*
 * Robolectric tests of the template feed's Room DAOs against an in-memory TemplateDatabase that is
 * opened before each test and closed after it, so no test sees another test's rows. replaceTab
 * repeats the delete-then-insert sequence for a tab's templates, banners and cards. The first test
 * checks per-tab replacement, isolation between tabs, and paging of the template list. The second
 * checks that tab rows keep every field and that update and re-insert change only the intended
 * row.
 */
package com.coloros.videoeditor.template.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.room.Room;

import com.coloros.videoeditor.template.db.entity.BannerEntity;
import com.coloros.videoeditor.template.db.entity.CardEntity;
import com.coloros.videoeditor.template.db.entity.TabEntity;
import com.coloros.videoeditor.template.db.entity.TemplateListEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The template feed's offline cache, through the app's hand-written Room classes: the
 * repository replaces a tab's templates, banners and cards as a whole after each first page and
 * reads them back by tab when the network fails; the tab rows keep the read state of their labels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AppImpl joins the build with the big cycle
public class TemplateFeedCacheDaoTest {

    private TemplateDatabase database;

    @Before
    public void open() {
        // allowMainThreadQueries lets DAO calls run directly on the test thread; Room otherwise
        // rejects queries made on the main thread.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TemplateDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void close() {
        // Closing the in-memory database discards its contents, so the next test starts empty.
        database.close();
    }

    /**
     * Usage is fixed at 12 so that the round trip of a numeric field can be checked.
     */
    private static TemplateListEntity template(String tabId, String feedId, String title) {
        TemplateListEntity entity = new TemplateListEntity();
        entity.setTabId(tabId);
        entity.setFeedId(feedId);
        entity.setTitle(title);
        entity.setUsage(12);
        return entity;
    }

    private static BannerEntity banner(String tabId, int bannerId, String title) {
        BannerEntity entity = new BannerEntity();
        entity.setTabId(tabId);
        entity.setBannerId(bannerId);
        entity.setBannerTitle(title);
        entity.setBannerUrl("https://example.invalid/" + bannerId);
        return entity;
    }

    private static CardEntity card(String tabId, String cardId, String subtitle) {
        CardEntity entity = new CardEntity();
        entity.setTabId(tabId);
        entity.setTopicCardId(cardId);
        entity.setCardTitle("Topic " + cardId);
        entity.setCardSubtitle(subtitle);
        entity.setPlacement(2);
        entity.setShow(1);
        entity.setCardType(3);
        return entity;
    }

    /** As TemplateRepository.replaceCachedFeed does it: deletes of the tab, then inserts. */
    private void replaceTab(String tabId, List<TemplateListEntity> feeds, List<BannerEntity> banners, List<CardEntity> cards) {
        database.templateListDao().deleteById(tabId);
        database.bannerDao().deleteByTabId(tabId);
        database.cardDao().deleteByTabId(tabId);
        database.templateListDao().insertAll(feeds);
        database.bannerDao().insertAll(banners);
        database.cardDao().insertAll(cards);
    }

    /**
     * Renders each row as feedId:title in list order, so one string comparison checks both content
     * and order.
     */
    private static String feedIds(List<TemplateListEntity> list) {
        List<String> ids = new ArrayList<>();
        for (TemplateListEntity entity : list) {
            ids.add(entity.getFeedId() + ":" + entity.getTitle());
        }
        return ids.toString();
    }

    /** The cached first page of a tab is what the feed shows offline, and a new page replaces it whole. */
    @Test
    public void tabFeedIsReplacedWholeAndReadBackByTab() {
        replaceTab("7", Arrays.asList(template("7", "a", "Beach"), template("7", "b", "City")),
                Collections.singletonList(banner("7", 1, "Summer")), Collections.singletonList(card("7", "c1", "gif1")));
        // A second tab is stored so the test can show that replacing tab 7 leaves it alone.
        replaceTab("8", Collections.singletonList(template("8", "x", "Other")),
                Collections.emptyList(), Collections.emptyList());

        assertEquals("[a:Beach, b:City]", feedIds(database.templateListDao().getByTab("7")));
        assertEquals(12, database.templateListDao().getByTab("7").get(0).getUsage());
        assertEquals("Summer", database.bannerDao().queryByTabId("7").get(0).getBannerTitle());
        CardEntity cachedCard = database.cardDao().queryByTabId("7").get(0);
        assertEquals("c1", cachedCard.getTopicCardId());
        assertEquals("gif1", cachedCard.getCardSubtitle());
        assertEquals(2, cachedCard.getPlacement());
        assertEquals(3, cachedCard.getCardType());

        // The new page has no banner and one card with a null subtitle. The old banner must be
        // gone, and the card count must be 1, not 2.
        replaceTab("7", Collections.singletonList(template("7", "c", "Snow")),
                Collections.emptyList(), Collections.singletonList(card("7", "c2", null)));
        assertEquals("[c:Snow]", feedIds(database.templateListDao().getByTab("7")));
        assertTrue(database.bannerDao().queryByTabId("7").isEmpty());
        assertEquals(1, database.cardDao().queryByTabId("7").size());
        assertEquals("[x:Other]", feedIds(database.templateListDao().getByTab("8"))); // other tabs untouched

        // paging of a tab's list: newest rows first
        database.templateListDao().insertAll(Arrays.asList(template("9", "p1", "1"), template("9", "p2", "2"),
                template("9", "p3", "3")));
        // Tab 9 holds three rows read newest first. The results show that the second argument acts
        // as a page size and the third as an offset: 2 and 0 give p3 and p2, while 2 and 2 give
        // p1.
        assertEquals("[p3:3, p2:2]", feedIds(database.templateListDao().getByNameAndType("9", 2, 0)));
        assertEquals("[p1:1]", feedIds(database.templateListDao().getByNameAndType("9", 2, 2)));
    }

    /** A tab row keeps every field; marking it read and storing it again change only that row. */
    @Test
    public void tabsRoundTripAndKeepTheirReadState() {
        TabEntity tab = new TabEntity();
        tab.setTabId("7");
        tab.setName("Travel");
        tab.setExpId("exp");
        tab.setDefaultValue(1);
        tab.setNumber(20);
        tab.setOffset(40);
        tab.setLabelId("new");
        tab.setShowLabel(1);
        tab.setDesktopIcon(true);
        Map<String, String> extra = new HashMap<>();
        extra.put("k", "v");
        tab.setExtraParams(extra);
        TabEntity other = new TabEntity();
        other.setTabId("8");
        other.setName("Food");
        // Tab 8 is stored with only an id and a name, so its other fields keep their defaults; for
        // example, showLabel stays 0.
        database.tabDao().insertAll(Arrays.asList(tab, other));

        TabEntity read = database.tabDao().queryById("7");
        assertEquals("Travel", read.getName());
        assertEquals(1, read.getDefaultValue());
        assertEquals(20, read.getNumber());
        assertEquals(40, read.getOffset());
        assertEquals("new", read.getLabelId());
        assertTrue(read.getDesktopIcon());
        assertEquals("v", read.getExtraParams().get("k"));
        // An unknown id returns null rather than throwing.
        assertNull(database.tabDao().queryById("9"));

        read.setShowLabel(2); // markTabAsRead
        // updateTab returns the number of rows it changed, here one.
        assertEquals(1, database.tabDao().updateTab(read));
        assertEquals(2, database.tabDao().queryById("7").getShowLabel());
        assertEquals(0, database.tabDao().queryById("8").getShowLabel());

        TabEntity again = database.tabDao().queryById("7");
        again.setName("Trips");
        database.tabDao().insertAll(Collections.singletonList(again)); // a tab stored again replaces its row
        // Re-inserting tab 7 replaced its row instead of adding a third. The read state set
        // earlier survives because it was carried in the row that was read back and stored again.
        assertEquals(2, database.tabDao().queryAll().size());
        assertEquals("Trips", database.tabDao().queryById("7").getName());
        assertEquals(2, database.tabDao().queryById("7").getShowLabel());
    }
}
