/*
 * Checks the first-run flow on Robolectric. Each test builds the launcher activity, reads the
 * intents it starts from its shadow, then builds each next activity by hand and clicks its button.
 * The second test seeds a draft under the old package path so that the launcher's migration can be
 * observed. awaitNextStarted is shared with StartRunner; it polls because the launcher's next
 * start follows migration work done off the main thread.
 */
package com.coloros.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.coloros.common.utils.PrefUtils;
import com.coloros.videoeditor.base.room.StorageDatabaseHelper;
import com.coloros.videoeditor.base.room.dao.DraftDao;
import com.coloros.videoeditor.base.room.entity.DraftEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start: launcher, statement accepted with its own button, the guide, then the home screen with its two tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherLeadsThroughStatementAndGuideToHomeWithTwoTabs() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent statementIntent = awaitNextStarted(splash);
        assertEquals(StatementActivity.class.getName(), statementIntent.getComponent().getClassName());
        // Taking the for-result record both empties that queue and keeps the intent needed to
        // answer the statement.
        ShadowActivity.IntentForResult forResult = shadowOf(splash).getNextStartedActivityForResult();
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class, statementIntent).setup().get();
        statement.findViewById(R.id.statement_agree).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(statement).getResultCode());
        // Feeding RESULT_OK back to the launcher is what makes it start the guide, which is read
        // just below; null result data is enough.
        shadowOf(splash).receiveResult(forResult.intent, Activity.RESULT_OK, null);

        Intent guideIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideTempActivity.class.getName(), guideIntent.getComponent().getClassName());
        GuideTempActivity guide = Robolectric.buildActivity(GuideTempActivity.class, guideIntent).setup().get();
        // Leaving the guide starts home directly, with no result to pass back.
        guide.findViewById(R.id.start_btn).performClick();

        Intent homeIntent = shadowOf(guide).getNextStartedActivity();
        // Home's class is taken from the intent rather than named, so the test accepts whichever
        // home activity the guide starts.
        Activity home = Robolectric.buildActivity(Class.forName(homeIntent.getComponent().getClassName())
                .asSubclass(Activity.class), homeIntent).setup().get();
        // Lets home's posted setup run before the tab layout and both tab entries are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(home.findViewById(R.id.main_tab_layout).isShown());
        assertEquals(View.VISIBLE, home.findViewById(R.id.create_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mine_layout).getVisibility());
    }

    /**
     * The first start after the package rename shows the migration, rewrites the stored paths and sets its flag, then
     * opens the statement; a second start goes straight to the statement.
     */
    @Test
    public void firstStartMigratesBeforeTheStatementAndSecondStartSkipsIt() throws Exception {
        // Seeds the app's shared database instance, because the migration checked below rewrites
        // rows in that instance.
        DraftDao drafts = StorageDatabaseHelper.getInstance().getDatabase().draftDao();
        DraftEntity draft = new DraftEntity();
        // Only the package folder in these paths should change; the rest, /files/Draft/1, is kept,
        // as the lookup below expects.
        draft.setProjectPath("/data/user/0/com.coloros.videoeditor/files/Draft/1");
        draft.setDataPath("/data/user/0/com.coloros.videoeditor/files/Draft/1/data.json");
        drafts.insert(draft);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog migrating = ShadowDialog.getLatestDialog(); // the migration's loading dialog
        assertNotNull(migrating);
        Intent next = awaitNextStarted(splash);
        assertEquals(StatementActivity.class.getName(), next.getComponent().getClassName());
        // The loading dialog is already dismissed when the statement starts, so the migration
        // completes before the next screen.
        assertFalse(migrating.isShowing());
        assertNotNull(drafts.getByProjectPath("/data/user/0/com.oplus.videoeditor/files/Draft/1"));
        // This stored flag is what lets the second start skip the migration.
        assertTrue(PrefUtils.getBoolean(splash, "package_change_update", false));

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The latest dialog is still the first start's, so no new one appeared. The statement
        // intent is also read without polling, since no background work delays it.
        assertSame(migrating, ShadowDialog.getLatestDialog());
        assertEquals(StatementActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The activity that the launcher starts next, once the package migration (off the main thread) is done. */
    static Intent awaitNextStarted(Activity splash) throws InterruptedException {
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Polls up to 50 times at 100 ms, about five seconds, idling the main looper each round so
        // that work posted back from the background runs. Returns null on timeout, which
        // StartRunner treats as the end.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }
}
