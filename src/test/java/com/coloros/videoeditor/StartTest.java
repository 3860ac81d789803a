package com.coloros.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The start: launcher, statement accepted with its own button, the guide, then the home screen with its two tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherLeadsThroughStatementAndGuideToHomeWithTwoTabs() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent statementIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(StatementActivity.class.getName(), statementIntent.getComponent().getClassName());
        ShadowActivity.IntentForResult forResult = shadowOf(splash).getNextStartedActivityForResult();
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class, statementIntent).setup().get();
        statement.findViewById(R.id.statement_agree).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(statement).getResultCode());
        shadowOf(splash).receiveResult(forResult.intent, Activity.RESULT_OK, null);

        Intent guideIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideTempActivity.class.getName(), guideIntent.getComponent().getClassName());
        GuideTempActivity guide = Robolectric.buildActivity(GuideTempActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.start_btn).performClick();

        Intent homeIntent = shadowOf(guide).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(Class.forName(homeIntent.getComponent().getClassName())
                .asSubclass(Activity.class), homeIntent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(home.findViewById(R.id.main_tab_layout).isShown());
        assertEquals(View.VISIBLE, home.findViewById(R.id.create_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mine_layout).getVisibility());
    }
}
