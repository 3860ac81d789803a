/*
 * Checks TrackDataDbMainIO, built for id 1001, by inserting beans of several classes and reading
 * them back per class. Writes are queued and report a count through a Kotlin callback, so await
 * bridges them with a latch. Queries, overdue clearing and account take-out return their results
 * directly. ids renders a result list as id#tryCount pairs so each assertion compares one string.
 * The store is closed after every test.
 */
package com.heytap.nearx.track.internal.storage.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.heytap.nearx.track.internal.storage.data.ITrackMetaBean;
import com.heytap.nearx.track.internal.storage.data.TrackAccountData;
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean;
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean;
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Tracked events wait in the module's store, one table per upload level, until they are
 * uploaded; failed uploads are counted, old and surplus events are dropped, and the upload
 * account counts of a time slot add up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // AppImpl joins the build with the big cycle
public class TrackDataDbMainIOTest {

    /**
     * JUnit creates a new test instance for each test, so every test gets its own store, and
     * tearDown closes it.
     */
    private final TrackDataDbMainIO store = new TrackDataDbMainIO(1001L);

    @After
    public void tearDown() {
        store.close();
    }

    /**
     * Fills in the fields every stored event needs, with a count of 1. The bean's concrete class
     * decides which level it is stored and queried under.
     */
    private static <T extends ITrackMetaBean> T event(T bean, String id, long time) {
        bean.setEventId(id);
        bean.setEventType("click");
        bean.setEventTime(time);
        bean.setEventCount(1);
        return bean;
    }

    /** Runs one queued write and waits for its count. */
    private static int await(java.util.function.Consumer<Function1<Integer, Unit>> write) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Starts at -1 so a callback that never ran would stand out, though the latch assertion
        // fails first in that case.
        AtomicInteger result = new AtomicInteger(-1);
        write.accept(count -> {
            result.set(count);
            done.countDown();
            // The Kotlin function type must return Unit.
            return Unit.INSTANCE;
        });
        assertTrue("queued write did not finish", done.await(5, TimeUnit.SECONDS));
        return result.get();
    }

    /**
     * For example, beans a and b after one failed upload render as "a#1 b#1"; the trailing space
     * is trimmed.
     */
    private static String ids(List<ITrackMetaBean> beans) {
        StringBuilder sb = new StringBuilder();
        for (ITrackMetaBean bean : beans) {
            sb.append(bean.getEventId()).append('#').append(bean.getUploadTryCount()).append(' ');
        }
        return sb.toString().trim();
    }

    /** Events are stored by level and read back oldest first in batches; failed tries count, sent ones go. */
    @Test
    public void eventsAreStoredByLevelAndTakenInBatches() throws InterruptedException {
        List<ITrackMetaBean> batch = new ArrayList<>();
        batch.add(event(new TrackNotCoreBean(), "a", 1));
        batch.add(event(new TrackRealTimeBean(), "rt", 2));
        batch.add(event(new TrackNotCoreBean(), "b", 3));
        batch.add(event(new TrackNotCoreBean(), "c", 4));
        batch.add(event(new TrackCoreAllNetBean(), "core", 5));
        assertEquals(5, await(cb -> store.insertTrackMetaBeanList(batch, cb)));

        assertEquals("rt#0", ids(store.queryTrackMetaBeanList(0, 10, TrackRealTimeBean.class)));
        assertEquals("core#0", ids(store.queryTrackMetaBeanList(0, 10, TrackCoreAllNetBean.class)));
        // A limit of 2 returns the two oldest not-core events. The next batch starts one past the
        // last returned _id, which skips a and b and leaves c.
        List<ITrackMetaBean> first = store.queryTrackMetaBeanList(0, 2, TrackNotCoreBean.class);
        assertEquals("a#0 b#0", ids(first));
        long next = first.get(1).get_id() + 1;
        assertEquals("c#0", ids(store.queryTrackMetaBeanList(next, 2, TrackNotCoreBean.class)));

        // The count of 2 shows that only the beans passed in were changed; c keeps a try count of
        // 0.
        assertEquals(2, await(cb -> store.updateUploadtryCount(first, cb)));
        assertEquals("a#1 b#1 c#0", ids(store.queryTrackMetaBeanList(0, 10, TrackNotCoreBean.class)));
        assertEquals(2, await(cb -> store.removeTrackMetaBeanList(first, cb)));
        assertEquals("c#0", ids(store.queryTrackMetaBeanList(0, 10, TrackNotCoreBean.class)));
    }

    /** Events older than the keep time go from every level; of the not-core ones only the newest are kept. */
    @Test
    public void overdueAndSurplusEventsAreDropped() throws InterruptedException {
        List<ITrackMetaBean> batch = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            batch.add(event(new TrackNotCoreBean(), "n" + i, 1000 + i));
        }
        batch.add(event(new TrackRealTimeBean(), "old", 10));
        batch.add(event(new TrackRealTimeBean(), "new", 990));
        await(cb -> store.insertTrackMetaBeanList(batch, cb));

        // The result of 1 fits a cutoff of 1000 - 100 = 900. "old" at time 10 goes, while "new" at
        // 990 and the not-core events at 1001 to 1005 stay.
        assertEquals(1, store.clearOverdueData(100, 1000));
        assertEquals("new#0", ids(store.queryTrackMetaBeanList(0, 10, TrackRealTimeBean.class)));

        // Keeping 2 of the 5 not-core events drops the three oldest, n1 to n3. The repeated call
        // finds nothing more to drop.
        assertEquals(3, store.clearOverdueNotCoreData(2, 2000));
        assertEquals("n4#0 n5#0", ids(store.queryTrackMetaBeanList(0, 10, TrackNotCoreBean.class)));
        assertEquals(0, store.clearOverdueNotCoreData(2, 2000));
    }

    /** Counts of the same slot add up; only slots that have ended are taken out, and only once. */
    @Test
    public void uploadAccountsMergeBySlotAndAreTakenWhenEnded() {
        // The first two accounts share the slot from 0 to 100, so their counts add: posts 3 + 4 =
        // 7, successes 2 + 4 = 6, failures 1 + 0 = 1. The non-empty reason "timeout" survives the
        // later empty one.
        store.insertOrUpdateAccount(new TrackAccountData(0, 0, 100, 3, 2, 1, "timeout"));
        store.insertOrUpdateAccount(new TrackAccountData(0, 0, 100, 4, 4, 0, ""));
        store.insertOrUpdateAccount(new TrackAccountData(0, 100, 200, 1, 1, 0, ""));

        // At time 150 only the slot ending at 100 has ended; the slot ending at 200 is taken out
        // only at time 201.
        List<TrackAccountData> taken = store.takeoutAccountToUpload(10, 150);
        assertEquals(1, taken.size());
        TrackAccountData slot = taken.get(0);
        assertEquals(Arrays.asList(7L, 6L, 1L), Arrays.asList(slot.getPostCount(), slot.getSuccessRequestCount(),
                slot.getFailRequestCount()));
        assertEquals("timeout", slot.getFailRequestReason());
        // Taking a slot out removes it, so a second call at the same time returns null rather than
        // an empty list.
        assertNull(store.takeoutAccountToUpload(10, 150));
        assertEquals(1, store.takeoutAccountToUpload(10, 201).size());
    }
}
