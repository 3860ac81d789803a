/*
 * Accepts the privacy statement through its own button, then calls the app's card provider as the
 * launcher would, subscribing and resuming one card. It then waits for that card's stored layout
 * name to become the empty-state layout. The wait reads the shared DAO from DesktopCardHelper,
 * because the card's data is loaded on another thread.
 */
package com.coloros.videoeditor.cardwidget.provider;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.coloros.videoeditor.R;
import com.coloros.videoeditor.StatementActivity;
import com.coloros.videoeditor.cardwidget.database.DesktopCardDao;
import com.coloros.videoeditor.cardwidget.database.DesktopCardHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher card after the privacy statement was accepted: called as the launcher calls it,
 * the card loads its data (here its empty state: no memories) instead of showing the permission card.
 */
@RunWith(RobolectricTestRunner.class)
public class SoloopCardWidgetProviderTest {
    private static final String CARD = "64&3&1"; // camera-choice card type 64, card 3, host 1

    @Test
    public void cardLoadsItsDataAfterTheStatementIsAccepted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(app, StatementActivity.class).putExtra(StatementActivity.KEY_START_TYPE, 1);
        Activity statement = Robolectric.buildActivity(StatementActivity.class, start).setup().get();
        statement.findViewById(R.id.statement_agree).performClick();
        ShadowLooper.idleMainLooper();

        // The authority is the package name followed by .cardwidget. call() picks the action by
        // method name and passes the card string as its argument.
        Uri provider = Uri.parse("content://" + app.getPackageName() + ".cardwidget");
        // Subscribing comes first and resuming second, the order in which the launcher calls them.
        app.getContentResolver().call(provider, "subscribed", CARD, null);
        app.getContentResolver().call(provider, "onResume", CARD, null);
        DesktopCardDao cards = DesktopCardHelper.getInstance().getDao();
        // Polls up to 50 times at 100 ms, about five seconds, idling the main looper each round.
        // The lookup (64, 3) is (cardType, cardId) taken from the card string.
        for (int i = 0; i < 50 && !"json/empty.json".equals(cards.getLayoutName(64, 3)); i++) {
            Thread.sleep(100); // the memories are read off the main thread
            ShadowLooper.idleMainLooper();
        }
        // Asserted again after the loop, because the loop also ends on timeout.
        assertEquals("json/empty.json", cards.getLayoutName(64, 3));
    }
}
