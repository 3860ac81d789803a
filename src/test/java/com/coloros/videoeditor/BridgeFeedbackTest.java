/*
 * Follows the feedback deep link through BridgeActivity after resetting the feedback SDK's static
 * state. Once the statement is accepted, the bridge sets network consent and the channel id on
 * FeedbackHelper, starts no activity itself and finishes. The same path without page_id still
 * opens the settings. Before the statement is accepted, the link only starts the statement and
 * leaves consent unset.
 */
package com.coloros.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.setting.ui.SettingActivity;
import com.customer.feedback.sdk.FeedbackHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The feedback deep link hands the feedback SDK the user's network consent and the channel id. */
@RunWith(RobolectricTestRunner.class)
public class BridgeFeedbackTest {

    /**
     * Same helper as in the deep-link tests: full setup with the link as data, then a looper drain
     * so the bridge's navigation has run.
     */
    private static BridgeActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return bridge;
    }

    /** With the statement accepted, /setting?page_id=feedback opens feedback; /setting alone opens the settings. */
    @Test
    public void feedbackLinkOpensFeedbackWithConsentAndChannel() {
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode(); // the statement was accepted
        // FeedbackHelper holds these values statically, so both are cleared first; a true consent
        // or a matching id afterwards can then only come from the bridge.
        FeedbackHelper.setNetworkUserAgree(false);
        FeedbackHelper.setId(null);

        BridgeActivity bridge = open("oaps://soloop/setting?page_id=feedback");
        assertTrue(FeedbackHelper.isNetworkUserAgree());
        assertEquals(AppUtil.getInstance().getAppGlobal().getChannelId(), FeedbackHelper.getId());
        // The bridge itself starts no activity for feedback; everything goes through
        // FeedbackHelper.
        assertNull(shadowOf(bridge).getNextStartedActivity());
        assertTrue(bridge.isFinishing());

        // Without page_id, the same path falls through to the ordinary settings page.
        BridgeActivity plain = open("oaps://soloop/setting");
        assertEquals(SettingActivity.class.getName(),
                shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
    }

    /** Before the statement is accepted the link goes to the statement, and feedback is not opened. */
    @Test
    public void feedbackLinkWaitsForTheStatement() {
        // Only consent is reset, and exitUserMode is not called, so in this test the statement
        // stays unaccepted.
        FeedbackHelper.setNetworkUserAgree(false);
        BridgeActivity bridge = open("oaps://soloop/setting?page_id=feedback");
        // Consent stays false, which shows the bridge did not reach the feedback branch before
        // asking for the statement.
        assertFalse(FeedbackHelper.isNetworkUserAgree());
        assertEquals(StatementActivity.class.getName(),
                shadowOf(bridge).getNextStartedActivity().getComponent().getClassName());
    }
}
